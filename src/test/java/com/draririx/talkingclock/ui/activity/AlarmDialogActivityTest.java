/*
 * Robolectric tests of the alarm screen. Each test begins from an alarm period that setUp stores
 * and fires through MyTalkingReceiver.notifyAlarm. setUp then builds an AlarmKlaxon service from
 * the start intent that firing leaves behind. The notification's full screen intent opens
 * AlarmDialogActivity, and its snooze and dismiss buttons are checked against the stored period,
 * the posted notification and the scheduled alarms. The period and klaxon fields hold state shared
 * by the helpers and tests, and setUp must run first.
 */
package com.draririx.talkingclock.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.draririx.talkingclock.alarm.AlarmKlaxon;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.MyTalkingReceiver;
import com.draririx.talkingclock.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmDialogActivityTest {

	/** AlarmReceiver's id of the alarm notification */
	private static final int ALARM_NOTIFICATION = 876;

	private final Application app = RuntimeEnvironment.getApplication();
	private TalkingPeriod period;
	private ServiceController<AlarmKlaxon> klaxon;

	@Before
	public void setUp() {
		// Setting the static singleton to null makes the next getDbHelper call build a new helper
		// for this test's application instead of reusing one from an earlier test.
		ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
		PrefsUtils.setMasterSwitchEnabled(app, true);
		period = ring("Wake up", false);
		// getNextStartedService takes the intent the fired alarm used to start the klaxon, so the
		// built service sees the same extras. startCommand(0, 1) runs it with start id 1; later
		// starts in the tests use id 2.
		klaxon = Robolectric.buildService(AlarmKlaxon.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	/** Stores an item with one alarm period and fires its alarm. */
	private TalkingPeriod ring(String label, boolean disableAfterwards) {
		TalkingItem item = new TalkingItem();
		item.setLabel(label);
		TalkingPeriod period = new TalkingPeriod(0, 3600);
		// The ALARM end event and the background flag set up the period for the alarm path that
		// notifyAlarm is driven through below.
		period.setEndEvent(TalkingPeriod.EndEvent.ALARM);
		period.setEnabledInBackground(true);
		item.getTalkingPeriods().add(period);
		// Storing the item first gives the period the id that storedPeriod and the klaxon's
		// "talking_period_id" extra later refer to.
		new TalkingItemDao().insertOrUpdateById(DbHelper.getDbHelper(app), item);
		MyTalkingReceiver.notifyAlarm(app, item, period, disableAfterwards);
		// Runs the work queued on the main looper, so the notification and the service start exist
		// when ring returns.
		shadowOf(Looper.getMainLooper()).idle();
		return period;
	}

	/** Fires the alarm notification's full screen intent and opens the screen it starts. */
	private AlarmDialogActivity openFullScreenIntent() throws PendingIntent.CanceledException {
		NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sends the full screen PendingIntent as the system would when it shows the notification,
		// then reads back the activity intent it started.
		shadowOf(notificationManager).getNotification(ALARM_NOTIFICATION).fullScreenIntent.send();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmDialogActivity.class.getName(), started.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so the label is filled
		// before it is read. The label must be "Wake up" because setUp rang that item.
		AlarmDialogActivity activity = Robolectric.buildActivity(AlarmDialogActivity.class, started).setup().get();
		assertEquals("Wake up", ((TextView) activity.findViewById(R.id.alarmDialogLabel)).getText().toString());
		return activity;
	}

	/** Presses a button of the alarm screen; either one closes the screen and stops the klaxon. */
	private void press(int buttonId) throws PendingIntent.CanceledException {
		AlarmDialogActivity activity = openFullScreenIntent();
		activity.findViewById(buttonId).performClick();
		// Idling lets the click's queued work, finishing the screen and stopping the klaxon, run
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(klaxon.get()).isStoppedBySelf());
	}

	/**
	 * Reads the period back by id, so tests see what the buttons wrote to the database rather than
	 * the in-memory object from setUp.
	 */
	private TalkingPeriod storedPeriod() {
		return new TalkingPeriodDao().getById(DbHelper.getDbHelper(app), period.getId());
	}

	private Notification alarmNotification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(ALARM_NOTIFICATION);
	}

	@Test
	public void snoozeStopsTheKlaxonAndRearmsItAfterTheSnoozeLength() throws Exception {
		long before = SystemClock.elapsedRealtime();
		press(R.id.alarmDialogSnooze);
		long snoozedUntil = storedPeriod().getElapsedSnoozedMillis();
		// The snooze end is an elapsed-realtime time that must fall between the clock before the
		// press plus the default snooze length and the clock after it plus that length. For
		// example, with before = 1000 and length D, the value must be at least 1000 + D.
		assertTrue(snoozedUntil >= before + SettingsActivity.DEFAULT_SNOOZE_DURATION_MILLIS);
		assertTrue(snoozedUntil <= SystemClock.elapsedRealtime() + SettingsActivity.DEFAULT_SNOOZE_DURATION_MILLIS);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		boolean rearmed = false;
		// The OR across every scheduled alarm passes if at least one ELAPSED_REALTIME_WAKEUP alarm
		// fires exactly at the stored snooze end.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			rearmed |= alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP && alarm.triggerAtTime == snoozedUntil;
		}
		assertTrue(rearmed);
	}

	@Test
	public void dismissStopsTheKlaxon() throws Exception {
		press(R.id.alarmDialogDismiss);
		// After dismiss, the stored snooze time stays at -1, whereas snooze sets it to a future
		// elapsed time.
		assertEquals(-1, storedPeriod().getElapsedSnoozedMillis());
		assertNull(alarmNotification());
	}

	@Test
	public void aSecondAlarmKeepsItsPeriodAndNotification() {
		// The second item is rung with disableAfterwards true. Its period must still be enabled in
		// the background after the klaxon handles the second start.
		TalkingPeriod second = ring("Second", true);
		// Delivers the second start intent to the already running klaxon with start id 2, as a
		// second alarm arriving while the first still rings.
		klaxon.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new TalkingPeriodDao().getById(DbHelper.getDbHelper(app), second.getId()).isEnabledInBackground());
		assertEquals("Second", alarmNotification().extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void ringsWhenStartedDuringACall() {
		// Puts the phone into the off-hook state. The klaxon built below with only the period id
		// extra must not stop itself.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Intent intent = new Intent(app, AlarmKlaxon.class).putExtra("talking_period_id", period.getId());
		assertFalse(shadowOf(Robolectric.buildService(AlarmKlaxon.class, intent).create().startCommand(0, 2).get()).isStoppedBySelf());
	}

	@Test
	public void closesWhenTheAlarmEnds() throws Exception {
		AlarmDialogActivity activity = openFullScreenIntent();
		// Destroying the klaxon ends the alarm. After idling, the screen that is already open has
		// to be finishing.
		klaxon.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
