/*
 * Schedules AlarmManager broadcasts to MyTalkingReceiver for each TalkingPeriod of a TalkingItem.
 * There are three alarms: repeating talk alarms on the wall clock, an end-of-period alarm, and a
 * snoozed-end alarm on the elapsed-realtime clock. resetAlarmManagerForPeriod is the core. It
 * recomputes the period's next start from its start seconds and the item's days of week, stores
 * it, arms the talk and end alarms, persists the period and refreshes the widget. Callers reach it
 * per item, for all items inside one database transaction, or after a period's work ends. The
 * static Calendar is shared and is only used while holding its own lock.
 */
package com.draririx.talkingclock.util;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.receiver.MyTalkingReceiver;
import com.draririx.talkingclock.ui.fragment.generic.TalkingItemsListFragment;
import com.draririx.talkingclock.ui.widget.WidgetProvider;

import java.util.Calendar;

public class MyAlarmManager {

    /**
     * The period id is appended to each prefix. All three alarm kinds use the same request code
     * (the id), so only the action keeps the talk, end and snoozed-end PendingIntents apart.
     */
    private static final String ACTION_CLOCK = "com.draririx.talkingclock.clock_";
    private static final String ACTION_CLOCK_END_EVENT = "com.draririx.talkingclock.clock_end_event_";
    private static final String ACTION_CLOCK_SNOOZED_END_EVENT = "com.draririx.talkingclock.clock_snoozed_end_event_";

    /**
     * Scratch calendar reused by every start calculation. It is read and written only inside
     * synchronized(calendar), including through getDaysDistance.
     */
    private static Calendar calendar = Calendar.getInstance();

    /**
     * Cancels all three alarm kinds for every period of the item. It passes 0 as the start because
     * PendingIntent matching ignores extras: a rebuilt intent with the same action, component and
     * request code cancels the armed one. Stored period state is not changed here.
     */
    public static void cancelAlarmManagerForItem(Context context,
            TalkingItem talkingItem) {

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        TalkingPeriod talkingPeriod;
        for (int i = 0; i < talkingItem.getTalkingPeriods().size(); i++) {
            talkingPeriod = talkingItem.getTalkingPeriods().get(i);
            alarmManager.cancel(createPendingIntentForPeriod(context,
                    talkingPeriod, 0));
            alarmManager.cancel(createPendingIntentForPeriodEndEvent(context,
                    talkingPeriod, 0));
            alarmManager.cancel(createPendingIntentForPeriodSnoozedEndEvent(
                    context, talkingPeriod));
            DebugLog.logPeriodEnabled(context, talkingItem, talkingPeriod,
                    false);
        }
        WidgetProvider.refreshWidget(context);
    }

    /**
     * Manual and non-repeating items are disabled once their work is
     * finished.
     */
    public static boolean shouldBeDisabledAfterWorkIsFinished(
            TalkingItem talkingItem) {
        return talkingItem.isManual()
                || !talkingItem.getDaysOfWeek().isRepeatSet();
    }

    /**
     * Runs when a period's work is done. Manual or non-repeating items get their period marked
     * disabled first, through the ALARM_STATE_DISABLED snooze value and the enabled flag. The
     * re-arm then takes the cancelling branch for them, while repeating items get their next
     * start.
     */
    public static void endAlarmManagerForPeriodAndSetNextInSomeTime(
            Context context, DbHelper dbHelper, TalkingItem talkingItem,
            TalkingPeriodDao talkingPeriodDao, TalkingPeriod talkingPeriod,
            boolean isSetTalkingPeriodState) {

        if (isSetTalkingPeriodState) {
            if (shouldBeDisabledAfterWorkIsFinished(talkingItem)) {
                talkingPeriod.setElapsedSnoozedMillis(TalkingPeriod.ALARM_STATE_DISABLED);
                talkingPeriod.setEnabledInBackground(false);
            }
        }

        // cancelSnoozed is false, so a snoozed-end alarm that is already armed stays in place.
        resetAlarmManagerForPeriod(context, talkingItem, talkingPeriod, false);
        TalkingItemsListFragment.sendBroadcastForRefresh(context,
                talkingItem.isManual());
        WidgetProvider.refreshWidget(context);
    }

    /**
     * Loads every item (null filter) and resets each with cancelSnoozed true. The transaction is
     * marked successful only after the loop finishes without throwing.
     */
    public static void resetAlarmManagerForAllItems(Context context) {

        DebugLog.log(context, "resetAlarmManagerForAllItems");

        DbHelper dbHelper = DbHelper.getDbHelper(context);
        SQLiteDatabase db = dbHelper.getDb();
        db.beginTransaction();
        try {
            TalkingItemDao talkingItemDao = new TalkingItemDao();
            for (TalkingItem talkingItem : talkingItemDao
                    .getObjectsFromDb(dbHelper, null)) {
                resetAlarmManagerForItem(context, talkingItem, true);
            }
            db.setTransactionSuccessful();
        } catch (Exception exc) {
        } finally {
            try {
                db.endTransaction();
            } catch (Throwable e2) {
            }
        }
    }

    /**
     * Resets each period in list order. cancelSnoozed is passed through unchanged.
     */
    public static void resetAlarmManagerForItem(Context context,
            TalkingItem talkingItem, boolean cancelSnoozed) {

        DebugLog.log(context, "resetAlarmManagerForItem");

        TalkingPeriod talkingPeriod;
        for (int i = 0; i < talkingItem.getTalkingPeriods().size(); i++) {
            talkingPeriod = talkingItem.getTalkingPeriods().get(i);

            resetAlarmManagerForPeriod(context, talkingItem, talkingPeriod,
                    cancelSnoozed);
        }
    }

    private static void resetAlarmManagerForPeriod(Context context,
            TalkingItem talkingItem, TalkingPeriod talkingPeriod,
            boolean cancelSnoozed) {

        AlarmManager alarmManager = (AlarmManager) context
                .getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // && binds tighter than ||. The test is therefore: enabled, and either (automatic with
        // repeat days) or not currently snoozed or ringing. An enabled, manual, snoozed period
        // fails it and has its alarms cancelled, leaving the snooze in charge. A repeating
        // automatic item is re-armed even while snoozed.
        if (talkingPeriod.isEnabledInBackground()
                && (!talkingItem.isManual()
                && talkingItem.getDaysOfWeek().isRepeatSet()
                || !talkingPeriod.isAlarmSnoozedOrRinging())) {

            long talkingPeriodTalkingStartMillis = talkingPeriod
                    .getTalkingStartMillis();
            long realTalkingStartMillis = calculateTalkingPeriodStartMillis(
                    talkingItem, talkingPeriod);
            boolean isUpdate;
            // A changed start is stored, and isUpdate becomes true. That makes
            // setNextAlarmManagerForPeriod fire exactly at the new start instead of aligning to
            // the frequency grid.
            if (talkingPeriodTalkingStartMillis != realTalkingStartMillis) {
                talkingPeriodTalkingStartMillis = realTalkingStartMillis;
                talkingPeriod.setTalkingStartMillis(realTalkingStartMillis);
                isUpdate = true;
            } else {
                isUpdate = false;
            }

            setNextAlarmManagerForPeriod(context, talkingItem, talkingPeriod,
                    alarmManager, talkingPeriodTalkingStartMillis, isUpdate);

            PendingIntent endPendingIntent = createPendingIntentForPeriodEndEvent(
                    context.getApplicationContext(), talkingPeriod,
                    talkingPeriodTalkingStartMillis);
            alarmManager.cancel(endPendingIntent);
            // The end alarm fires at start plus duration. For example, start 08:00 with 3600
            // duration seconds gives 09:00.
            alarmManagetSetExact(
                    alarmManager,
                    AlarmManager.RTC_WAKEUP,
                    talkingPeriodTalkingStartMillis
                            + ClockUtils.getMillisFromSeconds(talkingPeriod
                                    .getDurationSeconds()), endPendingIntent);

            DebugLog.logPeriodEnabled(context, talkingItem, talkingPeriod,
                    true);
        } else {
            // -1 marks the period as not scheduled. Start 0 is enough for the cancels because
            // extras are ignored when matching.
            talkingPeriod.setTalkingStartMillis(-1);
            alarmManager.cancel(createPendingIntentForPeriod(
                    context.getApplicationContext(), talkingPeriod, 0));
            alarmManager.cancel(createPendingIntentForPeriodEndEvent(
                    context.getApplicationContext(), talkingPeriod, 0));

            DebugLog.logPeriodEnabled(context, talkingItem, talkingPeriod,
                    false);
        }

        if (cancelSnoozed) {
            alarmManager.cancel(createPendingIntentForPeriodSnoozedEndEvent(
                    context.getApplicationContext(), talkingPeriod));
        }
        // Persists the new start or -1 for the period. It then refreshes the widget and tells
        // BackupManager that backed-up data changed.
        talkingPeriod.update(context);
        WidgetProvider.refreshWidget(context);
        new BackupManager(context).dataChanged();

    }

    /**
     * @param timeMillis
     *            - either startMillis or nextAlarmMillis
     */
    public static void setNextAlarmManagerForPeriod(Context context,
            TalkingItem talkingItem, TalkingPeriod talkingPeriod, long timeMillis) {

        AlarmManager alarmManager = (AlarmManager) context
                .getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        setNextAlarmManagerForPeriod(context, talkingItem, talkingPeriod,
                alarmManager, timeMillis, false);

    }

    /**
     * We should bind next alarm to
     * talkingPeriod.getTalkingStartMillis()+ frequency * Ni.
     */
    private static void setNextAlarmManagerForPeriod(Context context,
            TalkingItem talkingItem, TalkingPeriod talkingPeriod,
            AlarmManager alarmManager, long forceStartMillis,
            boolean forceStartMillisHasBeenUpdated) {

        DebugLog.log(context, "setNextAlarmManagerForPeriod");

        long nowTimeMillis = System.currentTimeMillis();
        long frequencyMillis = ClockUtils.getMillisFromSeconds(talkingPeriod
                .getFrequency());

        // A start that was just recomputed counts as "in future" even if it lies in the past. This
        // happens, for example, with yesterday's start for an overnight period.
        boolean isStartInFuture = forceStartMillisHasBeenUpdated
                || forceStartMillis > nowTimeMillis;
        long lastTalkMillis;
        if (isStartInFuture) {
            lastTalkMillis = forceStartMillis;
        } else {
            // Snaps to the latest multiple of the frequency since start. Start 08:00, frequency 15
            // min and now 08:37 give 37 mod 15 = 7, so lastTalk is 08:30.
            lastTalkMillis = nowTimeMillis
                    - ((nowTimeMillis - forceStartMillis) % frequencyMillis);
        }

        long durationMillis = ClockUtils.getMillisFromSeconds(talkingPeriod
                .getDurationSeconds());

        DebugLog.log(
                context,
                String.format(
                        "nowTimeMillis=%1$s, frequencyMillis=%2$s, lastTalkMillis=%3$s, durationMillis=%4$s, forceStartMillis=%5$s, isStartInFuture=%6$s",
                        nowTimeMillis, frequencyMillis, lastTalkMillis,
                        durationMillis, forceStartMillisHasBeenUpdated, isStartInFuture));

        // A future start is armed as is. Otherwise the next grid point must not pass start plus
        // duration. With start 08:00, 15 min frequency and 60 min duration, now 08:50 arms 09:00,
        // since 09:00 <= 09:00. Now 09:02 arms nothing, because 09:15 > 09:00.
        if (isStartInFuture
                || lastTalkMillis + frequencyMillis <= forceStartMillis
                        + durationMillis) {

            long nextAlarmTimeMillis;
            if (isStartInFuture) {
                nextAlarmTimeMillis = lastTalkMillis;
            } else {
                nextAlarmTimeMillis = lastTalkMillis + frequencyMillis;
            }

            DebugLog.log(context,
                    String.format("nextTalkMillis=%1$s", nextAlarmTimeMillis));

            // The intent carries the period's start, not the next talk time. The receiver gets
            // start and end of the window, and FLAG_UPDATE_CURRENT refreshes those extras on the
            // existing PendingIntent.
            PendingIntent pendingIntent = createPendingIntentForPeriod(
                    context.getApplicationContext(), talkingPeriod,
                    forceStartMillis);
            alarmManager.cancel(pendingIntent);
            alarmManagetSetExact(alarmManager, AlarmManager.RTC_WAKEUP,
                    nextAlarmTimeMillis, pendingIntent);

        }

    }

    /**
     * Returns whether the snoozed-end alarm is armed. It is cancelled, and false returned, if the
     * period is disabled, not snoozed, or the master switch is off. Otherwise it is re-armed.
     */
    public static boolean resetAlarmManagerForPeriodSnoozedEndEvent(
            Context context, TalkingPeriod talkingPeriod) {

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        if (!talkingPeriod.isEnabledInBackground()
                || !talkingPeriod.isAlarmSnoozed()
                || !PrefsUtils.isMasterSwitchEnabled(context)) {

            alarmManager
                    .cancel(createPendingIntentForPeriodSnoozedEndEvent(
                            context, talkingPeriod));
            return false;
        } else {
            PendingIntent pendingIntent = createPendingIntentForPeriodSnoozedEndEvent(
                    context, talkingPeriod);
            alarmManager.cancel(pendingIntent);
            // ELAPSED_REALTIME_WAKEUP reads getElapsedSnoozedMillis in the elapsedRealtime time
            // base. Wall-clock or time zone changes do not move it.
            alarmManagetSetExact(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    talkingPeriod.getElapsedSnoozedMillis(), pendingIntent);
            return true;

        }
    }

    /**
     * From KITKAT on, set() may be deferred and batched, so setExact keeps talk times precise.
     * Before KITKAT, set() is exact.
     */
    @TargetApi(19)
    private static void alarmManagetSetExact(AlarmManager alarmManager,
            int alarmManagerType, long startMillis, PendingIntent pendingIntent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(alarmManagerType, startMillis, pendingIntent);
        } else {
            alarmManager.set(alarmManagerType, startMillis, pendingIntent);
        }
    }

    /**
     * The period id, cast to int, is the request code. The start and end extras describe the
     * talking window that the receiver works in.
     */
    private static PendingIntent createPendingIntentForPeriod(Context context,
            TalkingPeriod talkingPeriod, long forceStartMillis) {

        Intent intent = new Intent(context, MyTalkingReceiver.class);
        intent.setAction(ACTION_CLOCK + talkingPeriod.getId());
        intent.putExtra("id", talkingPeriod
                .getId());
        intent.putExtra("is_end_event", false);
        intent.putExtra("start_time_millis",
                forceStartMillis);
        intent.putExtra(
                "end_time_millis",
                forceStartMillis
                        + ClockUtils.getMillisFromSeconds(talkingPeriod
                                .getDurationSeconds()));
        return PendingIntent.getBroadcast(context,
                (int) talkingPeriod.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Built the same way as the talk intent but with its own action prefix and is_end_event true.
     * That keeps it a separate PendingIntent under the same request code.
     */
    private static PendingIntent createPendingIntentForPeriodEndEvent(
            Context context, TalkingPeriod talkingPeriod, long forceStartMillis) {

        Intent intent = new Intent(context, MyTalkingReceiver.class);
        intent.setAction(ACTION_CLOCK_END_EVENT + talkingPeriod.getId());
        intent.putExtra("id",
                talkingPeriod.getId());
        intent.putExtra("is_end_event", true);
        intent.putExtra("start_time_millis",
                forceStartMillis);
        intent.putExtra(
                "end_time_millis",
                forceStartMillis
                        + ClockUtils.getMillisFromSeconds(talkingPeriod
                                .getDurationSeconds()));
        return PendingIntent.getBroadcast(context,
                (int) talkingPeriod.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * No start or end extras. The receiver gets only the id and the end flag.
     */
    private static PendingIntent createPendingIntentForPeriodSnoozedEndEvent(
            Context context, TalkingPeriod talkingPeriod) {

        Intent intent = new Intent(context, MyTalkingReceiver.class);
        intent.setAction(ACTION_CLOCK_SNOOZED_END_EVENT + talkingPeriod.getId());
        intent.putExtra("id",
                talkingPeriod.getId());
        intent.putExtra("is_end_event", true);
        return PendingIntent.getBroadcast(context,
                (int) talkingPeriod.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static long calculateTalkingPeriodStartMillis(
            TalkingItem talkingItem, TalkingPeriod talkingPeriod) {
        return calculateTalkingPeriodStartMillis(talkingItem, talkingPeriod,
                System.currentTimeMillis());
    }

    /**
     * Keeps today's date and sets the time of day to the period's start seconds with 0 ms. It then
     * shifts by the day offset from getDaysDistance. For example, at Tuesday 10:00 with start
     * 08:00 and an offset of 1, the result is Wednesday 08:00.
     */
    public static long calculateTalkingPeriodStartMillis(
            TalkingItem talkingItem, TalkingPeriod talkingPeriod,
            long currentTimeMillis) {
        synchronized (calendar) {
            calendar.setTimeInMillis(currentTimeMillis);
            int todayHour = calendar.get(Calendar.HOUR_OF_DAY);
            int todayMinute = calendar.get(Calendar.MINUTE);
            int todaySecond = calendar.get(Calendar.SECOND);
            HoursMinutes talkingPeriodStartHoursMinutes = new HoursMinutes(
                    talkingPeriod.getStartSeconds());

            calendar.set(Calendar.HOUR_OF_DAY,
                    talkingPeriodStartHoursMinutes.hours);
            calendar.set(Calendar.MINUTE,
                    talkingPeriodStartHoursMinutes.minutes);
            calendar.set(Calendar.SECOND,
                    talkingPeriodStartHoursMinutes.seconds);
            calendar.set(Calendar.MILLISECOND, 0);

            int daysDistance = getDaysDistance(talkingItem, talkingPeriod,
                    todayHour, todayMinute, todaySecond);
            // Adding to DAY_OF_WEEK adds whole days, rolling into the next month or year as
            // needed. A negative offset moves back.
            calendar.add(Calendar.DAY_OF_WEEK, daysDistance);
            return calendar.getTimeInMillis();
        }
    }

    /**
     * Returns vector distance to next day of week for which alarm should be
     * set. Can be negative.
     */
    private static int getDaysDistance(TalkingItem talkingItem,
            TalkingPeriod talkingPeriod, int todayHour, int todayMinute,
            int todaySecond) {

        // The calendar's date is still today because only time fields were set. DAY_OF_WEEK below
        // is therefore today's. This relies on running under the calendar lock held by the caller.
        int todaySeconds = ClockUtils.getTotalSeconds(todayHour, todayMinute,
                todaySecond);

        // True when an automatic period crosses midnight (end beyond a day) and now is still in
        // yesterday's tail. For example, start 79200 (22:00) and end 93600 (02:00 next day) at
        // 3600 (01:00): 93600 > 90000 and 79200 > 3600.
        boolean isPrevNightToday = !talkingItem.isManual()
                && talkingPeriod.getEndSeconds() > todaySeconds
                        + (24 * 60 * 60)
                && talkingPeriod.getStartSeconds() > todaySeconds;

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Sunday (1) wraps to Saturday (7). Any other day steps back by one.
        int prevDayOfWeek = dayOfWeek > Calendar.SUNDAY ? (dayOfWeek - 1) : Calendar.SATURDAY;
        if (isPrevNightToday
                && (!talkingItem.getDaysOfWeek().isRepeatSet() || talkingItem
                        .getDaysOfWeek().getSetDays().contains(prevDayOfWeek))) {
            // The period that is still running began yesterday. That applies when the item does
            // not repeat or yesterday is one of its set days.
            return -1;
        }

        // Once today's window has ended, the search starts from the following day. The extra day
        // is added back into the result below.
        boolean isPeriodEnded = talkingPeriod.getEndSeconds() <= todaySeconds;
        if (isPeriodEnded) {
            dayOfWeek = (dayOfWeek + 1) % 7;
        }

        int nextAlarm = talkingItem.getDaysOfWeek().getNextAlarm(dayOfWeek);
        // A positive result from getNextAlarm is added to the 0 or 1 shift. Otherwise only the
        // shift is used, so the start is today or tomorrow.
        return (nextAlarm > 0) ? ((isPeriodEnded ? 1 : 0) + nextAlarm) : (isPeriodEnded ? 1
                : 0);
    }
}
