/*
 * Tracks a timed demo session through a static start timestamp taken on the elapsed-realtime
 * clock, and the session lasts thirty minutes from that start. When the alarm master switch turns
 * on, the start is recorded and a wakeup alarm is scheduled to broadcast the session-ended action
 * to a receiver; when the switch turns off, the start is cleared and that alarm is cancelled. The
 * same action string is set on the notification's tap intent, and when such an intent reaches
 * handleIntent it opens a non-cancelable dialog. The dialog's buy button opens the store listing,
 * or the web store if that launch fails. Most entry points first check MyApplication.isDemo and
 * skip their work outside the demo build.
 */
package com.draririx.talkingclock.demo.util;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.draririx.talkingclock.demo.receiver.DemoVersionSessionEndedReceiver;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.ui.activity.ShowClockActivity;
import com.draririx.talkingclock.util.NotificationUtils;

public class DemoVersionUtils {
	private static final String ACTION_SESSION_ENDED =
			"com.draririx.talkingclock.free.session_ended";
	private static final int FREE_VERSION_NOTIFICATION = -99;
	/**
	 * Static, so it lasts only as long as the process; 0 means no session. With 0,
	 * getSessionEndMillis is 1,800,000, so isSessionValid is true only during the first thirty
	 * minutes after boot.
	 */
	private static long sessionStartMillis = 0;
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms; the long literal 30l keeps the product in long arithmetic.
	 */
	private static final long SESSION_LENGTH_MILLIS = 30l * 60 * 1000;

	/**
	 * Returns true only when an alarm was scheduled. Cancelling before set leaves at most one
	 * pending session-end broadcast.
	 */
	private static boolean resetAlarmManagerForSessionEnd(Context context, boolean enable) {
		if (!MyApplication.isDemo(context))
			return false;
		AlarmManager alarmMan = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (enable) {
			PendingIntent pendingIntent = createPendingIntentForSessionEnd(context);
			alarmMan.cancel(pendingIntent);
			// This alarm type uses the same base as SystemClock.elapsedRealtime, so the end time
			// can be passed straight in, and it wakes the device to deliver the broadcast.
			alarmMan.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					DemoVersionUtils.getSessionEndMillis(), pendingIntent);
			return true;
		} else {
			alarmMan.cancel(createPendingIntentForSessionEnd(context));
			return false;
		}
	}

	private static PendingIntent createPendingIntentForSessionEnd(Context context) {
		Intent intent = new Intent(context, DemoVersionSessionEndedReceiver.class);
		intent.setAction(ACTION_SESSION_ENDED);
		// The same intent and request code produce a matching PendingIntent on every call, which
		// is what lets cancel find the alarm set earlier.
		return PendingIntent.getBroadcast(context, -98, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Show a notification to remind users of their current purchase state
	 */
	public static void showFreeVersionNotification(Context context, boolean showNotification) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (showNotification && MyApplication.isDemo(context)) {
			// Cancelling first makes the post below a fresh notification rather than an update to
			// one already showing.
			nm.cancel(FREE_VERSION_NOTIFICATION);

			NotificationCompat.Builder b = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_notification)
					.setContentTitle(context.getString(R.string.notification_demo_expired_title))
					.setContentText(
							(context.getString(R.string.notification_demo_expired_text)))
					.setTicker(context.getString(R.string.notification_demo_expired_title))
					.setAutoCancel(true).setOnlyAlertOnce(true)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

			Class<?> onClickActivity;
			// Tapping opens the clock screen if it is active, otherwise the launcher activity; the
			// action set below lets handleIntent there show the session-ended dialog.
			onClickActivity = NotificationUtils.isShowClockActive ? ShowClockActivity.class
					: MyApplication.DOCOMO_LAUNCHER_ACTIVITY_CLASS;
			Intent demoIntent = new Intent(context, onClickActivity);
			demoIntent.setAction(DemoVersionUtils.ACTION_SESSION_ENDED);
			demoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 and no flags, so an existing matching PendingIntent is reused as it
			// stands.
			b.setContentIntent(PendingIntent.getActivity(context, 0, demoIntent, 0));

			nm.notify(FREE_VERSION_NOTIFICATION, b.build());
		} else {
			nm.cancel(FREE_VERSION_NOTIFICATION);
		}
	}

	public static void updateSessionStartMillisIfMasterSwitchStateChanged(
			Context context, boolean oldValue, boolean newValue) {
		if (!MyApplication.isDemo(context)) {
			return;
		}

		if (!newValue) {
			// The user has turned off the alarm master switch, so we need to reset the
			// session
			sessionStartMillis = 0;
			resetAlarmManagerForSessionEnd(context, false);
		} else if (!oldValue && newValue) {
			// The user has turned on the alarm master switch, so we need to reset the demo
			// session timer
			updateSessionStartMillis();
			resetAlarmManagerForSessionEnd(context, true);
		}
	}

	public static void updateSessionStartMillis() {
		sessionStartMillis = SystemClock.elapsedRealtime();
	}

	public static int getSessionSecondsRemaining() {
		// Example: ten minutes in, (1,800,000 - 600,000) / 1000 = 1200 seconds; after the end, the
		// negative value clamps to 0.
		return (int) Math.max(
				(SESSION_LENGTH_MILLIS - (SystemClock.elapsedRealtime() - sessionStartMillis)) / 1000,
				0);
	}

	public static long getSessionEndMillis() {
		return sessionStartMillis + SESSION_LENGTH_MILLIS;
	}

	public static boolean isSessionValid() {
		// Strict comparison, so the session is already invalid at the exact end millisecond.
		return SystemClock.elapsedRealtime() < getSessionEndMillis();
	}

	public static boolean handleIntent(Context context, Intent intent,
			DialogInterface.OnDismissListener onDemoExpireDismissListener) {
		// Returns true when the intent carried the session-ended action, so the caller knows the
		// intent was consumed, even if the dialog then skips itself outside the demo build.
		if (intent != null && ACTION_SESSION_ENDED.equals(intent.getAction())) {
			showSessionEndedAlertDialog(context, onDemoExpireDismissListener);
			return true;
		}
		return false;
	}

	public static void showSessionEndedAlertDialog(final Context context,
			DialogInterface.OnDismissListener onDemoExpireDismissListener) {
		if (!MyApplication.isDemo(context)) {
			return;
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// Not cancelable, so only the two buttons close it, and the dismiss listener runs after
		// either one.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(R.string.demo_alert_title);
		alertDialogBuilder.setMessage(R.string.demo_alert_text);
		alertDialogBuilder.setNegativeButton(R.string.demo_alert_understand, null);
		alertDialogBuilder.setPositiveButton(R.string.demo_alert_buy_full,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						goToGooglePlayStoreToBuyFullVersion(context);
					}
				});
		AlertDialog demoAlertDialog = alertDialogBuilder.create();
		demoAlertDialog.setOnDismissListener(onDemoExpireDismissListener);
		demoAlertDialog.show();
	}

	public static void goToGooglePlayStoreToBuyFullVersion(final Context context) {
		// Any failure of the store launch, such as no app able to open the URL, falls through to
		// the web URL; a second failure is swallowed, so the button then does nothing.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(MyApplication.APP_FULL_VERSION_URL)));
		} catch (Throwable th) {
			// Fall back to the web version of the store
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(MyApplication.APP_FULL_VERSION_URL_GOOGLE_WEB)));
			} catch (Throwable th2) {
			}
		}
	}
}
