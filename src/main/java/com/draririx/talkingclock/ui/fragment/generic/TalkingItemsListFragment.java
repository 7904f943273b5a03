/*
 * Abstract list fragment that shows the talking items stored in the database, either the manual
 * ones or the automatic ones depending on the subclass's isManual(), and supplies static helpers
 * for opening the editor, deleting an item and sending refresh broadcasts. onAttach builds the
 * database helper, DAO, adapter and an intent filter. onStart reloads the list and registers the
 * refresh receiver with LocalBroadcastManager, and onStop unregisters it. Deleting an item removes
 * its period files and database row, notifies the backup service, cancels its alarms, logs an
 * analytics event, optionally broadcasts a refresh and re-evaluates the ongoing notification.
 */
package com.draririx.talkingclock.ui.fragment.generic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;

import com.draririx.libs.ui.fragment.abc.ActionModeListFragment;
import com.draririx.libs.util.SpannableUtils;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.ifc.RefreshableListIfc;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.MyRefreshListBroadcastReceiver;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.ui.adapter.TalkingItemsAdapter;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.draririx.talkingclock.util.MyAlarmManager;
import com.draririx.talkingclock.util.NotificationUtils;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.TalkingPeriodFilesHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class TalkingItemsListFragment extends ActionModeListFragment<TalkingItem>
        implements RefreshableListIfc {

    /**
     * Extra key whose value is System.identityHashCode of the list that sent the refresh; it is
     * only added when a sender is given.
     */
    public static final String INTENT_SENDER_ID = "com.draririx.talkingclock.sender_id";
    /**
     * Every instance registers for the refresh-all action, so broadcasting it reaches manual and
     * automatic lists alike.
     */
    public static final String INTENT_ACTION_REFRESH_ALL = "com.draririx.talkingclock.refresh_all";
    public static final String INTENT_ACTION_REFRESH_AUTO = "com.draririx.talkingclock.refresh_auto";
    public static final String INTENT_ACTION_REFRESH_MANUAL = "com.draririx.talkingclock.refresh_manual";

    /**
     * Created in onAttach. onDetach sets dbHelper and adapter back to null.
     */
    private DbHelper dbHelper;
    private TalkingItemDao talkingItemDao;
    private TalkingItemsAdapter adapter;
    private IntentFilter intentFilter;
    private BroadcastReceiver receiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dbHelper = DbHelper.getDbHelper(activity);
        talkingItemDao = new TalkingItemDao();
        adapter = new TalkingItemsAdapter(this, activity, dbHelper, talkingItemDao);
        intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_ACTION_REFRESH_ALL);
        // Listens for refresh-all plus the action for this fragment's kind, e.g. a subclass whose
        // isManual() returns true gets REFRESH_ALL and REFRESH_MANUAL.
        intentFilter.addAction(getIntentActionForTalkingItem(isManual()));
        // The receiver is constructed with this fragment as the RefreshableListIfc it is tied to.
        receiver = new MyRefreshListBroadcastReceiver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dbHelper = null;
        adapter = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty-state text is built from a template string, the subclass's own text with a
        // 1.4x RelativeSizeSpan, and a second string with a bold StyleSpan.
        setEmptyText(SpannableUtils.formatWithSpans(
                getString(R.string.talking_items_list_empty),
                getString(getEmptyListTextResId()), new RelativeSizeSpan(1.4f),
                getString(R.string.talking_items_list_empty_plus), new StyleSpan(Typeface.BOLD)));

        setListAdapter(adapter);
        enableActionModeOrContextMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is reloaded before the receiver is registered, because broadcasts sent while
        // the fragment was stopped were not received.
        refreshList();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any failure while unregistering is swallowed so onStop always completes.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        } catch (Throwable e) {
            // ignore
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, TalkingItem item) {
        showAddTalkingItemActivity(getActivity(), item);
    }

    @Override
    public void refreshList() {
        // Closes any open action mode or context menu before the items are replaced.
        cancelActionModeOrContextMenu();
        // A refresh may arrive when the fragment is not added, and dbHelper and adapter are null
        // after onDetach, so loading only happens while added.
        if (isAdded()) {
            adapter.setItems(talkingItemDao.getObjectsFromDbByIsManual(dbHelper, isManual()));
        }
    }

    @Override
    protected int getActionModeOrContextMenuResId() {
        return R.menu.clocks_list_fragment_menu;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onActionModeItemsCheckedCountChanged(ActionMode mode, int itemCheckedCount) {
        // Edit is shown only when exactly one item is checked; with 0 or 2 checked it is hidden.
        mode.getMenu().findItem(R.id.editItem).setVisible(itemCheckedCount == 1);
        super.onActionModeItemsCheckedCountChanged(mode, itemCheckedCount);
    }

    @Override
    protected boolean onActionModeOrContextMenuItemClicked(int menuResId, TalkingItem item, int position, int checkedItemPosition, boolean hasCheckedItems) {
        if (menuResId == R.id.deleteItem) {
            // hasCheckedItems doubles as sendRefresh, so a refresh broadcast is sent only when it
            // is true.
            deleteTalkingItem(getActivity(), item, talkingItemDao, dbHelper, hasCheckedItems, isManual());
            return true;
        } else if (menuResId == R.id.editItem && hasCheckedItems) {
            // Edit is handled only when items are checked; otherwise the click falls through to
            // the superclass.
            showAddTalkingItemActivity(getActivity(), item);
            return true;
        } else {
            return super.onActionModeOrContextMenuItemClicked(menuResId, item, position, checkedItemPosition, hasCheckedItems);
        }
    }

    /******************************************** Generic Methods ************************************************************/

    public static void showAddTalkingItemActivity(Activity activity, TalkingItem item) {
        // Opens the add/edit activity with the item under the "talking_item" extra and request
        // code 0.
        Intent intent = new Intent(activity, MyApplication.ADD_TALKING_ITEM_ACTIVITY_CLASS);
        intent.putExtra("talking_item", item);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * The period files are removed before the database row. sendRefresh decides whether a
     * broadcast for isManual's kind goes out.
     */
    public static void deleteTalkingItem(Context context, TalkingItem item, TalkingItemDao talkingItemDao, DbHelper dbHelper, boolean sendRefresh, boolean isManual) {
        for (TalkingPeriod tp : item.getTalkingPeriods()) {
            TalkingPeriodFilesHelper.removeTalkingPeriodFiles(context, tp);
        }
        talkingItemDao.deleteById(dbHelper, item);
        BackupManager backupManager = new BackupManager(context);
        backupManager.dataChanged();
        MyAlarmManager.cancelAlarmManagerForItem(context, item);
        // Every value is sent as a string, e.g. an item with three periods gives PERIODS_COUNT "3"
        // and flags give "true" or "false".
        Map<String, String> params = new HashMap<String, String>();
        params.put("IS_MANUAL", String.valueOf(item.isManual()));
        params.put("IS_TITLE_EMPTY", String.valueOf(TextUtils.isEmpty(item.getLabel())));
        params.put("IS_ENABLED", String.valueOf(item.isEnabledInBackground()));
        params.put("IS_REPEAT", String.valueOf(item.getDaysOfWeek().isRepeatSet()));
        params.put("PERIODS_COUNT", String.valueOf(item.getTalkingPeriods().size()));
        GoogleAnalyticsUtils.logEvent(context, "TALKING_ITEM_REMOVED", params);
        if (sendRefresh) {
            sendBroadcastForRefresh(context, isManual);
        }
        // Runs last, so the ongoing notification is decided from the items that remain and the
        // master switch setting.
        NotificationUtils.showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(context, PrefsUtils.isMasterSwitchEnabled(context));
    }

    public static String getIntentActionForTalkingItem(TalkingItem item) {
        // A null item maps to REFRESH_ALL; otherwise the action follows the item's manual flag.
        return item != null ? getIntentActionForTalkingItem(item.isManual()) : INTENT_ACTION_REFRESH_ALL;
    }

    public static void sendBroadcastForRefresh(Context context, boolean isManual) {
        sendBroadcastForRefresh(context, getIntentActionForTalkingItem(isManual), null);
    }

    public static void sendBroadcastForRefreshWithAvoid(Context context, boolean isManual, RefreshableListIfc sender) {
        sendBroadcastForRefresh(context, getIntentActionForTalkingItem(isManual), sender);
    }

    public static void sendBroadcastForRefresh(Context context) {
        sendBroadcastForRefresh(context, getIntentActionForTalkingItem(null), null);
    }

    /**
     * All public overloads end here; a non-null sender is tagged by its identity hash under
     * INTENT_SENDER_ID.
     */
    private static void sendBroadcastForRefresh(Context context, String intentRefreshAction, RefreshableListIfc sender) {
        Intent i = new Intent(intentRefreshAction);
        if (sender != null) {
            i.putExtra(INTENT_SENDER_ID, System.identityHashCode(sender));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public static String getIntentActionForTalkingItem(boolean isManualClocks) {
        // true gives REFRESH_MANUAL and false gives REFRESH_AUTO.
        return isManualClocks ? INTENT_ACTION_REFRESH_MANUAL : INTENT_ACTION_REFRESH_AUTO;
    }

    /******************************************** Abstract Methods************************************************************/

    protected abstract int getEmptyListTextResId();

    /**
     * Selects both which items are loaded and which refresh action this fragment listens for.
     */
    protected abstract boolean isManual();
}
