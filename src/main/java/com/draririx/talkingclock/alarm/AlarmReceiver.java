/*
 * Handles the alarm broadcasts. ALARM_ALERT starts AlarmKlaxon for a talking period and posts an
 * ongoing notification with snooze and dismiss actions and a full-screen AlarmDialogActivity.
 * ALARM_SNOOZE, ALARM_DISMISS, ALARM_DONE and any alarm_killed that is not a replacement remove
 * that notification. onReceive runs handleIntent under a partial wake lock.
 */
package com.draririx.talkingclock.alarm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.AlarmDialogActivity;
import com.draririx.talkingclock.util.ClockUtils;

/**
 * Starts the AlarmKlaxon service and shows the alarm notification for a talking period.
 */
public class AlarmReceiver extends BroadcastReceiver {
   /**
    * Same id as AlarmKlaxon's ALARM_NOTIFICATION, which cancels it from the service side; one
    * fixed id means a new alarm's notification replaces an older one.
    */
   private static final int ALARM_NOTIFICATION = 876;

   @Override
   @SuppressLint("Wakelock")
   public void onReceive(Context context, Intent intent) {
      // Held only for the synchronous handleIntent call; the CPU wake lock taken before starting
      // the service keeps the device up afterwards, and AlarmKlaxon calls
      // AlarmAlertWakeLock.releaseCpuLock in onDestroy.
      PowerManager.WakeLock wl = AlarmAlertWakeLock.createPartialWakeLock(context);
      wl.acquire();
      handleIntent(context, intent);

      wl.release();
   }

   @TargetApi(9)
   public void handleIntent(Context context, Intent intent) {
      if ("com.draririx.talkingclock.alarm.ALARM_SNOOZE".equals(intent.getAction())
            || "com.draririx.talkingclock.alarm.ALARM_DISMISS".equals(intent.getAction())
            || "com.draririx.talkingclock.alarm.ALARM_DONE".equals(intent.getAction())) {

         cancelAlarmNotification(context);

      } else if ("alarm_killed".equals(intent.getAction())) {

         boolean fromTheSameServiceKilled = intent.getBooleanExtra("alarm_replaced", false);
         // A replaced alarm is left alone here: its notification id already holds the new
         // alarm's notification.
         if (!fromTheSameServiceKilled) {
            // only when the alarm ended
            cancelAlarmNotification(context);
         }

      } else {
         // Any other action falls through to here; only ALARM_ALERT goes on.
         if (!"com.draririx.talkingclock.alarm.ALARM_ALERT".equals(intent.getAction())) {
            // if this an unknown intent we don't handle 
            return;
         }

         TalkingPeriod talkingPeriod = (TalkingPeriod) intent.getSerializableExtra("talking_period");
         // A missing id gives -1, which fails the check below, as does a missing talking_period
         // extra; both are needed, the object only for the notification's time range and the id
         // for everything else.
         long talkingPeriodId = intent.getLongExtra("talking_period_id", -1);
         boolean shouldBeDisabledAfterWorkIsFinished = intent.getBooleanExtra("should_be_disabled_after_work_is_finished", false);
         String talkingItemLabel = intent.getStringExtra("talking_item_label");

         if (talkingPeriod != null && talkingPeriodId >= 0) {

            AlarmAlertWakeLock.acquireCpuWakeLock(context);

            // Close system dialogs
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            // An explicit intent with the same action that stopAlarmService uses; the service
            // loads the period by id, and an alert while it rings replaces the current period.
            Intent serviceIntent = new Intent("com.draririx.talkingclock.alarm.ALARM_ALERT", null, context, AlarmKlaxon.class);

            // start the AlarmKlaxon service for this talking period
            serviceIntent.putExtra("talking_period_id", talkingPeriodId);
            serviceIntent.putExtra("should_be_disabled_after_work_is_finished", shouldBeDisabledAfterWorkIsFinished);
            context.startService(serviceIntent);


            Intent openAlarmDialogActivityIntent = new Intent(context, AlarmDialogActivity.class);
            openAlarmDialogActivityIntent.putExtra("talking_period_id", talkingPeriodId);
            openAlarmDialogActivityIntent.putExtra("talking_item_label", talkingItemLabel);
            // The id, cut to its low 32 bits, is the request code for every PendingIntent here,
            // keeping each period's intents apart; for example 4294967297 becomes 1.
            int tpId = (int) talkingPeriodId;
            // With flags 0, an existing PendingIntent for an equal intent and this request code is
            // reused with its earlier extras.
            PendingIntent openAlarmDialogActivityPendingIntent = PendingIntent.getActivity(context, tpId, openAlarmDialogActivityIntent, 0);

            // Snooze and dismiss carry no period id; AlarmKlaxon applies them to whichever period
            // it is ringing.
            Intent snoozeForAlarmIntent = new Intent("com.draririx.talkingclock.alarm.ALARM_SNOOZE");
            PendingIntent pendingSnoozeForAlarm = PendingIntent.getBroadcast(context, tpId, snoozeForAlarmIntent, 0);

            Intent dismissForAlarmIntent = new Intent("com.draririx.talkingclock.alarm.ALARM_DISMISS");
            PendingIntent pendingDismissForAlarm = PendingIntent.getBroadcast(context, tpId, dismissForAlarmIntent, 0);

            // Ongoing and not auto-cancelled, so it stays until cancelAlarmNotification runs in
            // this receiver or in AlarmKlaxon.
            Notification alarmNotification = new NotificationCompat.Builder(context)
                  .setContentTitle(talkingItemLabel)
                  .setContentText(
                        ClockUtils.formatTimeFromSeconds(context, talkingPeriod.getStartSeconds()) + " - " + ClockUtils.formatTimeFromSeconds(context, talkingPeriod.getEndSeconds())
                  )
                  .setSmallIcon(R.drawable.ic_notification_small)
                  .setOngoing(true) // ongoing notification
                  .setAutoCancel(false) //cant be dismissed when clicked on it
                  .setPriority(NotificationCompat.PRIORITY_MAX)
                  .setDefaults(Notification.DEFAULT_LIGHTS)
                  .setWhen(System.currentTimeMillis())
                  .addAction(R.drawable.ic_notification_small_snooze, context.getString(R.string.alarm_dialog_desc_left),
                        pendingSnoozeForAlarm)
                  .addAction(R.drawable.ic_notification_small_close, context.getResources().getString(R.string.alarm_dialog_desc_right),
                        pendingDismissForAlarm)
                  .setContentIntent(openAlarmDialogActivityPendingIntent).build();

            // launch AlarmDialog - stored in the notification
            Intent alarmAlertActivity = new Intent(context, AlarmDialogActivity.class);
            alarmAlertActivity.putExtra("talking_period_id", talkingPeriodId);
            alarmAlertActivity.putExtra("talking_item_label", talkingItemLabel);
            alarmAlertActivity.putExtra("should_be_disabled_after_work_is_finished", shouldBeDisabledAfterWorkIsFinished);


            // NEW_TASK is required to start an activity from a receiver context.
            alarmAlertActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

            // The full-screen intent field is used from API 9; older versions open the dialog at
            // once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
               // This intent matches the content intent's component and request code, so
               // FLAG_UPDATE_CURRENT also gives the content intent these extras, including
               // should_be_disabled_after_work_is_finished.
               alarmNotification.fullScreenIntent = PendingIntent.getActivity(context, tpId, alarmAlertActivity, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
               context.startActivity(alarmAlertActivity);
            }

            getNotificationManager(context).notify(ALARM_NOTIFICATION, alarmNotification);

         }
      }
   }

   private static NotificationManager getNotificationManager(Context context) {
      return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
   }
   private static void cancelAlarmNotification(Context context) {
      getNotificationManager(context).cancel(ALARM_NOTIFICATION);
   }
}
