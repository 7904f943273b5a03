/*
 * Enables or disables a talking item. changeTalkingItemBackgroundState updates the item in memory
 * on the calling thread, then hands it to an AsyncTask. The task saves the item in one database
 * transaction and brings alarms, audio, the ongoing notification, backup and the list refresh in
 * line with the new state. The inner task reads the context, DB helper, DAO and list reference
 * given to the outer constructor. Callers learn the outcome through two optional listeners: one
 * runs on the background thread after the transaction ends, the other receives the success flag on
 * the main thread.
 */
package com.draririx.talkingclock.util;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.ifc.RefreshableListIfc;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.MyTalkingReceiver;
import com.draririx.talkingclock.ui.fragment.generic.TalkingItemsListFragment;

import java.util.HashMap;
import java.util.Map;

public class TalkingItemsEditHelper {

    /**
     * Receives true only when insertOrUpdateById returned true and no step before the save threw.
     */
    public static interface OnOperationCompleteListener {
        public void onOperationCompleteListener(boolean success);
    }

    /**
     * Hook for extra work that must run off the main thread after the transaction has ended,
     * whether or not the save succeeded.
     */
    public static interface AdditionalBackgroundOperationListener {
        public void doAdditionalBackgroundOperation();
    }

    private class OnCheckedChangedTask extends AsyncTask<TalkingItem, Void, Boolean> {

        private OnOperationCompleteListener onOperationCompleteListener;
        private AdditionalBackgroundOperationListener additionalBackgroundOperationListener;

        public OnCheckedChangedTask(AdditionalBackgroundOperationListener additionalBackgroundOperationListener,
                OnOperationCompleteListener onOperationCompleteListener) {
            this.additionalBackgroundOperationListener = additionalBackgroundOperationListener;
            this.onOperationCompleteListener = onOperationCompleteListener;
        }

        @Override
        protected Boolean doInBackground(TalkingItem... params) {
            // Stays false if any step before the commit throws. Exceptions are caught here, so the
            // listener only receives this boolean.
            boolean success = false;

            SQLiteDatabase db = dbHelper.getDb();
            db.beginTransaction();
            try {
                // Only the first argument is used; any further items passed to execute are
                // ignored.
                TalkingItem talkingItem = params[0];

                // An item without a label gets a numbered default label. An existing item (id > 0)
                // uses its own id, and a new one uses the id the DAO expects for the next insert;
                // e.g. id 0 with next id 7 gives the default label formatted with 7.
                if (TextUtils.isEmpty(talkingItem.getLabel())) {
                    long itemId = (talkingItem.getId() > 0) ? talkingItem.getId() : talkingItemDao
                            .getNextIdForInsert(dbHelper);
                    talkingItem.setLabel(context.getString(R.string.talking_items_list_fragment_label_default,
                            itemId));
                }

                // The item's audio is stopped when the master switch is off or the item is
                // disabled; otherwise the receiver's record of the last talked minutes is cleared.
                boolean isMasterSwitchEnabled = PrefsUtils.isMasterSwitchEnabled(context);
                if (!isMasterSwitchEnabled || !talkingItem.isEnabledInBackground()) {
                    AudioHelper.stopTalkingItem(talkingItem);
                } else {
                    MyTalkingReceiver.clearLastClockTalkMinutes();
                }

                boolean saved = talkingItemDao.insertOrUpdateById(dbHelper, talkingItem);

                // Alarms are rescheduled inside the transaction, before it is marked successful,
                // so an exception here skips the commit.
                MyAlarmManager.resetAlarmManagerForItem(context, talkingItem, true);

                // Once this is set, endTransaction in finally commits even if a later step in this
                // block throws. success already holds the save result by then, so such a failure
                // does not change it.
                db.setTransactionSuccessful();
                success = saved;

                BackupManager bkpMgr = new BackupManager(context);
                bkpMgr.dataChanged();

                NotificationUtils.showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(context,
                        isMasterSwitchEnabled);

                Intent intent = new Intent("com.draririx.talkingclock.alarm.ALARM_DISMISS");
                context.sendBroadcast(intent);
                TalkingItemsListFragment.sendBroadcastForRefreshWithAvoid(context, talkingItem.isManual(),
                        refreshableListIfc);
            } catch (Exception e) {
            } finally {
                // endTransaction rolls back unless setTransactionSuccessful was reached; anything
                // it throws is caught so the listeners still run.
                try {
                    db.endTransaction();
                } catch (Throwable e) {
                }
            }

            // Runs after endTransaction, so it sees the committed or rolled-back state.
            if (additionalBackgroundOperationListener != null) {
                additionalBackgroundOperationListener.doAdditionalBackgroundOperation();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (onOperationCompleteListener != null) {
                onOperationCompleteListener.onOperationCompleteListener(result);
            }
        }
    }

    private Context context;
    private DbHelper dbHelper;
    private TalkingItemDao talkingItemDao;
    private RefreshableListIfc refreshableListIfc;

    public TalkingItemsEditHelper(Context context, DbHelper dbHelper, TalkingItemDao talkingItemDao,
            RefreshableListIfc refreshableListIfc) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.talkingItemDao = talkingItemDao;
        this.refreshableListIfc = refreshableListIfc;
    }

    /**
     * Returns true for any manual item, whether its clock was started or stopped, and false
     * otherwise. The save happens later on the task, so the return value says nothing about it.
     */
    public boolean changeTalkingItemBackgroundState(TalkingItem talkingItem, boolean isEnabled,
            AdditionalBackgroundOperationListener additionalBackgroundOperationListener,
            OnOperationCompleteListener onOperationCompleteListener) {
        boolean oldState = talkingItem.isEnabledInBackground();
        // Analytics are logged only on an actual change, so applying the same state again creates
        // no event.
        if (oldState != isEnabled) {
            Map<String, String> analyticsInfo = new HashMap<String, String>();
            analyticsInfo.put(GoogleAnalyticsUtils.PARAM_TALKING_ITEM_IS_ENABLED, String.valueOf(isEnabled));
            GoogleAnalyticsUtils.logEvent(context, GoogleAnalyticsUtils.TALKING_ITEM_ENABLE_CHANGED, analyticsInfo);
        }

        // Snooze is cleared and every period's talking start is set to -1 even when the enabled
        // state did not change.
        talkingItem.setEnabledInBackground(isEnabled);
        talkingItem.setElapsedSnoozedMillis(TalkingPeriod.ALARM_STATE_DISABLED);
        for (TalkingPeriod talkingPeriod : talkingItem.getTalkingPeriods()) {
            talkingPeriod.setTalkingStartMillis(-1);
        }

        boolean isStoppingManual = false;

        // if it is manual, start or stop its timer
        if (talkingItem.isManual()) {
            if (!isEnabled) {
                talkingItem.stopManualClock();
            } else {
                // Enabling restarts a manual clock at the current raw seconds since the start of
                // the day.
                talkingItem.startManualClockAt(ClockUtils.getRawSecondsFromDayStart().getTotalSeconds());
            }
            isStoppingManual = true;
        }

        // update the DB item
        new OnCheckedChangedTask(additionalBackgroundOperationListener, onOperationCompleteListener)
                .execute(talkingItem);

        return isStoppingManual;
    }
}
