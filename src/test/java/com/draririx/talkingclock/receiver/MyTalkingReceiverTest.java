/*
 * Each case swaps the app-wide audio queue for one that records parts instead of playing them. It
 * then saves an item through TalkingItemDao, arms it with MyAlarmManager and fires the matching
 * alarm from the shadow AlarmManager. The talk cases compare the queued parts with the time read
 * just before firing. The alarm case follows the started service and its notification through to a
 * snooze. Set-up also clears the receiver's remembered last talk minutes between cases.
 */
package com.draririx.talkingclock.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.talkingclock.alarm.AlarmKlaxon;
import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.audio.AudioQueuePlayer;
import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.AudioSpokenEntityPart;
import com.draririx.talkingclock.audio.AudioSpokenEntityTTS;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.entity.DaysOfWeek;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.MyAlarmManager;
import com.draririx.talkingclock.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;

/**
 * A period saved through the DAOs and armed by MyAlarmManager; its alarm is fired and what reaches
 * the audio queue (or the alarm service) is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTalkingReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Parts captured from every play call, in the order they were queued.
	 */
	private final List<AudioSpokenEntityPart> queued = new ArrayList<>();

	@Before
	public void setUp() {
		// The static player is replaced by a subclass whose play only collects parts and never
		// plays.
		MyApplication.AUDIO_QUEUE_PLAYER = new AudioQueuePlayer(app) {
			@Override
			public void play(Context context, AudioSpokenEntity audioSpokenEntity) {
				queued.addAll(audioSpokenEntity.getSpokenEntityParts());
			}
		};
		// The master switch is on, as for a user with talking enabled.
		PrefsUtils.setMasterSwitchEnabled(app, true);
		MyTalkingReceiver.clearLastClockTalkMinutes();
		// offline: no start ping (the host has no Apache HTTP classes for Volley)
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void talkAlarmQueuesTheClipsOfTheTimeInTheChosenLanguage() throws Exception {
		// The hour clip is pl_<h>h, with 24 for hour 0. A minute of 0 adds no minute clip; any
		// other minute adds one. Every content must also name a packaged raw resource.
		HoursMinutes now = fire(newClockPeriod(), AudioHelper.LANGUAGE_PL, "com.draririx.talkingclock.clock_");

		assertEquals("pl_" + (now.hours == 0 ? 24 : now.hours) + "h", queued.get(0).getContent());
		assertEquals(now.minutes == 0 ? 1 : 2, queued.size());
		for (AudioSpokenEntityPart part : queued) {
			assertNotEquals(0, app.getResources().getIdentifier(part.getContent(), "raw", app.getPackageName()));
		}
	}

	@Test
	public void talkAlarmQueuesTtsTextsWhenTtsIsChosen() throws Exception {
		// The period spans the whole day with a 60-second frequency, so an alarm is armed whatever
		// the time.
		TalkingPeriod period = newClockPeriod();
		period.setTalkingTypeTTS(true);
		period.setAdditionalTalkingType(TalkingPeriod.AdditionalTalkingType.TTS);
		period.setAdditionalTalkingTypeTTS("Drink some water");
		HoursMinutes now = fire(period, AudioHelper.LANGUAGE_EN, "com.draririx.talkingclock.clock_");

		// The expected English text is "H o'clock" on the hour and H:MM otherwise, with the hour
		// unpadded: at 9:05 it is "9:05".
		String time = now.minutes == 0 ? now.hours + " o'clock" : String.format("%d:%02d", now.hours, now.minutes);
		// The queue holds two parts: the spoken time, then the additional text.
		assertEquals(2, queued.size());
		assertTrue(queued.get(0) instanceof AudioSpokenEntityTTS);
		assertEquals(time, queued.get(0).getContent());
		assertEquals("Drink some water", queued.get(1).getContent());
	}

	@Test
	public void alarmEndEventStartsTheKlaxonWithItsNotificationAndSnoozes() throws Exception {
		TalkingPeriod period = newClockPeriod();
		period.setEndEvent(TalkingPeriod.EndEvent.ALARM);
		// The end-event alarm is found by its own action prefix followed by the period's id.
		fire(period, AudioHelper.LANGUAGE_EN, "com.draririx.talkingclock.clock_end_event_");

		// Firing must start AlarmKlaxon with the period's id and post notification 876, whose
		// first action is titled from alarm_dialog_desc_left.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AlarmKlaxon.class.getName(), service.getComponent().getClassName());
		assertEquals(period.getId(), service.getLongExtra("talking_period_id", -1));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(876);
		assertEquals(app.getString(R.string.alarm_dialog_desc_left), notification.actions[0].title);

		// The service is run by hand with the intent it was started with. The snooze broadcast
		// must then remove notification 876 and mark the stored period snoozed.
		Robolectric.buildService(AlarmKlaxon.class, service).create().startCommand(0, 1);
		app.sendBroadcast(new Intent("com.draririx.talkingclock.alarm.ALARM_SNOOZE"));
		shadowOf(app.getMainLooper()).idle();

		assertNull(shadowOf(nm).getNotification(876));
		assertTrue(new TalkingPeriodDao().getById(DbHelper.getDbHelper(app), period.getId()).isAlarmSnoozed());
	}

	private static TalkingPeriod newClockPeriod() {
		// Starts at 0 and lasts 86400 seconds, a whole day.
		TalkingPeriod period = new TalkingPeriod(0, 24 * 3600);
		period.setFrequency(60);
		period.setEnabledInBackground(true);
		return period;
	}

	/**
	 * Saves an every-day item holding the period, arms it, fires the armed alarm whose action starts
	 * with actionPrefix and returns the time of day it fired at.
	 */
	private HoursMinutes fire(TalkingPeriod period, int language, String actionPrefix) throws InterruptedException {
		// commit writes the language synchronously, so it is stored before the alarm fires.
		PrefsUtils.getDefaultPreferences(app).edit().putInt(app.getString(R.string.settings_language_key), language).commit();
		TalkingItem item = new TalkingItem();
		item.setDaysOfWeek(new DaysOfWeek(DaysOfWeek.EVERY_DAY));
		item.getTalkingPeriods().add(period);
		new TalkingItemDao().insert(DbHelper.getDbHelper(app), item);
		// The alarms' actions end with the period's id, which is known once insert has stored the
		// item.
		MyAlarmManager.resetAlarmManagerForItem(app, item, true);

		// keep the firing and the expectation in the same minute
		while (ClockUtils.getRawSecondsFromDayStart().seconds > 57) {
			Thread.sleep(200);
		}
		HoursMinutes now = ClockUtils.getRawSecondsFromDayStart();
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Only the first alarm with the exact action fires. The looper is then idled so the
		// receiver finishes, and no match fails the test.
		for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(actionPrefix + period.getId())) {
				shadowOf(alarmManager).fireAlarm(alarm);
				shadowOf(app.getMainLooper()).idle();
				return now;
			}
		}
		throw new AssertionError("no alarm " + actionPrefix);
	}
}
