/*
 * Shows or removes the single ongoing notification that signals the clock is active. Both public
 * entry points lead into showNotificationOngoing. The refresh uses only the master switch
 * preference and cancels first. The other also needs at least one enabled talking period in the
 * database. The notification is built with NotificationCompat at the user's priority preference,
 * with a custom layout and a disable button on ICE_CREAM_SANDWICH and newer. Tapping it opens
 * ShowClockActivity while isShowClockActive is set, otherwise MyApplication's launcher class.
 */
package com.draririx.talkingclock.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.demo.util.DemoVersionUtils;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.NotificationAndWidgetReceiver;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.ui.activity.ShowClockActivity;

public class NotificationUtils {

    /**
     * Read only when the notification is built. A change takes effect on the next show or refresh.
     */
    public static boolean isShowClockActive;
    /**
     * A fixed id, so notify replaces and cancel removes the same notification.
     */
    private static final int NOTIFICATION_ONGOING = -100;

    public static void refreshNotificationOngoing(Context context) {
        showNotificationOngoing(context,
                PrefsUtils.isMasterSwitchEnabled(context), true);
    }

    /**
     * The database count runs only when the switch is on, and is 0 otherwise. With the switch on
     * but no enabled periods, the ongoing notification is removed and the free-version
     * notification is shown instead.
     */
    public static void showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(
            Context context, boolean isMasterSwitchEnabled) {

        int enabledPeriodsCount;
        if (isMasterSwitchEnabled) {
            DbHelper dbHelper = DbHelper.getDbHelper(context);
            TalkingPeriodDao talkingPeriodDao = new TalkingPeriodDao();
            enabledPeriodsCount = talkingPeriodDao
                    .getEnabledTalkingPeriodsCount(dbHelper);
        } else {
            enabledPeriodsCount = 0;
        }

        if (isMasterSwitchEnabled && (enabledPeriodsCount <= 0)) {
            DemoVersionUtils.showFreeVersionNotification(context, false);
        }

        showNotificationOngoing(context, isMasterSwitchEnabled
                && (enabledPeriodsCount > 0), false);
    }

    private static void showNotificationOngoing(Context context,
            boolean isMasterSwitchEnabled, boolean cancelNotificationFirst) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        int notificationPriority = PrefsUtils
                .getNotificationPriority(context);
        // a priority of -3 or lower hides the ongoing notification
        if (!isMasterSwitchEnabled
                || (notificationPriority <= PrefsUtils.PREFERENCES_NOTIFICATION_PRIO_OFF)) {
            notificationManager.cancel(NOTIFICATION_ONGOING);
            return;
        }

        // Cancelling first makes the system post the notification anew rather than update the
        // visible one in place.
        if (cancelNotificationFirst) {
            notificationManager.cancel(NOTIFICATION_ONGOING);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context).setSmallIcon(R.drawable.ic_notification).setContentTitle(
                context.getString(R.string.notification_ongoing_title))
                .setContentText(
                        context.getString(R.string.notification_ongoing_text))
                .setTicker(context.getString(R.string.notification_ongoing_title))
                .setOngoing(true).setAutoCancel(false).setOnlyAlertOnce(true)
                .setPriority(notificationPriority);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            RemoteViews notificationView = new RemoteViews(
                    context.getPackageName(), R.layout.notification_ongoing);
            // setInt calls setBackgroundResource on the icon view by name. If that throws, the
            // icon keeps its layout background and the rest of the view is still built.
            try {
                notificationView
                        .setInt(
                                R.id.iconView,
                                "setBackgroundResource",
                                (notificationPriority < 0) ? R.drawable.notification_template_icon_low_bg
                                        : R.drawable.notification_template_icon_bg);
            } catch (Exception exc) {
            }

            notificationView.setTextViewText(R.id.notificationTitle, context
                    .getString(R.string.notification_ongoing_title));
            notificationView.setTextViewText(R.id.notificationText, context
                    .getString(R.string.notification_ongoing_text));
            // Request code 0 with FLAG_UPDATE_CURRENT keeps a single shared PendingIntent for the
            // disable broadcast.
            PendingIntent switchPendingIntent = PendingIntent
                    .getBroadcast(
                            context,
                            0,
                            new Intent(
                                    NotificationAndWidgetReceiver.ACTION_NOTIFICATION_DISABLE,
                                    null, context,
                                    NotificationAndWidgetReceiver.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
            notificationView.setOnClickPendingIntent(R.id.switchView,
                    switchPendingIntent);
            builder.setContent(notificationView);
        }

        // ACTION_MAIN with the launcher category makes the tap behave like starting the app from
        // the launcher.
        Intent launchIntent = new Intent(context,
                isShowClockActive ? ShowClockActivity.class
                        : MyApplication.DOCOMO_LAUNCHER_ACTIVITY_CLASS);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        builder.setContentIntent(PendingIntent.getActivity(context, 0,
                launchIntent, 0));

        notificationManager.notify(NOTIFICATION_ONGOING, builder.build());
        // Runs after every successful post. The hide branch above returns before reaching it.
        DemoVersionUtils.showFreeVersionNotification(context, false);
    }
}
