/*
 * Drives the app under Robolectric: each test builds MainActivity, SettingsActivity or
 * SensorService, acts on it through widgets, sensor events, broadcasts or the utility classes, and
 * then checks the preferences, the services started or stopped, the dialogs and the clips the
 * player last spoke. setUp resets the process-wide player and clears its static audioSpokenEntity
 * field by reflection, so spoken() sees only speech from the current test. If nothing was spoken,
 * spoken() ends in a NullPointerException. Preference keys are read from string resources through
 * key(), so the tests use the same keys as the app.
 */
package com.draririx.timeinthedark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.draririx.nightclockbase.R;
import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.AudioSpokenEntityPart;
import com.draririx.talkingclock.entity.DaysOfWeek;
import com.draririx.timeinthedark.audio.PlayerSingleton;
import com.draririx.timeinthedark.service.SensorService;
import com.draririx.timeinthedark.ui.activity.MainActivity;
import com.draririx.timeinthedark.ui.activity.SettingsActivity;
import com.draririx.timeinthedark.utils.AlarmManagerHelper;
import com.draririx.timeinthedark.utils.MyUtils;
import com.draririx.timeinthedark.utils.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class TimeInTheDarkTest {

	private Application app;
	private SharedPreferences prefs;
	/**
	 * Reflective handle on PlayerSingleton's audioSpokenEntity; get(null) and set(null, null) work
	 * only because that field is static.
	 */
	private Field spokenField;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The player is a process-wide singleton: forget what an earlier test spoke.
		PlayerSingleton.getInstance(app).setIsPlayerPlaying(false);
		spokenField = PlayerSingleton.class.getDeclaredField("audioSpokenEntity");
		spokenField.setAccessible(true);
		// With the field nulled, a test that expects speech fails in spoken() instead of passing
		// on clips left over from an earlier test.
		spokenField.set(null, null);
	}

	/** The raw clip names of the last time the player spoke, e.g. [en_14, en_05]. */
	private List<String> spoken() throws Exception {
		List<String> names = new ArrayList<String>();
		for (AudioSpokenEntityPart part : ((AudioSpokenEntity) spokenField.get(null)).getSpokenEntityParts()) {
			names.add(part.getContent());
		}
		return names;
	}

	private String key(int resId) {
		return app.getString(resId);
	}

	@Test
	public void switchStartsTheServiceWhoseNearReadingSpeaksTheTimeAndSwitchingOffStopsIt() throws Exception {
		// English with the 24-hour mode makes the first clip the bare hour, for example en_14 or
		// en_14o at 14:xx, which the check below builds from HOUR_OF_DAY.
		prefs.edit().putInt(key(R.string.settings_language_key), AudioHelper.LANGUAGE_EN)
				.putInt(key(R.string.settings_time_display_modes_list_key), MyUtils.TIME_FORMAT_24H).commit();
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The service needs a proximity sensor to find; the maximum range is 5, so the reading of
		// 0 sent below is well inside it, which the test treats as near.
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(proximity).setMaximumRange(5f);
		shadowOf(sensorManager).addSensor(proximity);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.switchButton);

		toggle.performClick();
		// Robolectric only records the start request, so the test creates the service itself from
		// this intent and then gives it start id 1.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SensorService.class.getName(), started.getComponent().getClassName());

		Robolectric.buildService(SensorService.class, started).create().startCommand(0, 1);
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(proximity).setValues(new float[] {0f}).setTimestamp(1).build());
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		String first = spoken().get(0);
		// The message argument shows the actual clip if neither form matches.
		assertTrue(first, first.equals("en_" + hour) || first.equals("en_" + hour + "o"));
		// While the screen is on the service asks the activity for its tip dialog.
		ShadowLooper.idleMainLooper();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogCheckbox));

		// Drains the stop requests already recorded, so the lookup after the second click returns
		// the stop that the click caused.
		while (shadowOf(app).getNextStoppedService() != null) {
			// stops asked for while the activity started with the switch off
		}
		toggle.performClick();
		assertEquals(SensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The default of true makes a missing key fail the check instead of passing it.
		assertFalse(prefs.getBoolean(key(R.string.sensor_working_key), true));
	}

	@Test
	public void volumeBarStoresItsValueAndAtZeroTheSwitchWarnsInsteadOfStarting() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SeekBar volume = (SeekBar) activity.findViewById(R.id.volBar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(volume).getOnSeekBarChangeListener();

		volume.setProgress(70);
		// setProgress does not call onStopTrackingTouch, so the test calls the listener itself;
		// this is where the app stores the volume and plays a sample, as the non-empty spoken list
		// shows.
		listener.onStopTrackingTouch(volume);
		assertEquals(70, prefs.getInt(key(R.string.settings_volume_key), -1));
		assertFalse(spoken().isEmpty());

		volume.setProgress(0);
		listener.onStopTrackingTouch(volume);
		ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.switchButton);
		// At volume 0 the click is refused: the switch stays unchecked, the working flag stays
		// false, no service is started, and a dialog shows vol_warning_text.
		toggle.performClick();
		assertFalse(toggle.isChecked());
		assertFalse(prefs.getBoolean(key(R.string.sensor_working_key), true));
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(activity.getString(R.string.vol_warning_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void leavingTheScreensAndTheServiceLetsGoOfWhatTheyHeld() {
		// Pausing must release the screen wake lock; getLatestWakeLock is the last lock the app
		// created.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		main.stop().destroy();
		// After destroy, no receiver for the close-sensor action may remain registered.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.timeinthedark.close.sensor")).isEmpty());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Back finishes the settings screen and returns to an activity with CLEAR_TOP, so no
		// second copy is stacked.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		assertTrue((shadowOf(settings).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		SensorService service = Robolectric.buildService(SensorService.class).create().startCommand(0, 1).get();
		// Removing the task with a null intent must make the service stop itself.
		service.onTaskRemoved(null);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void withNoWeekdayNothingStartsAndAnEndedPeriodMovesToTheNextDay() {
		PrefsUtils.setIsMasterSwitchEnabled(app, true);
		// The master switch is on but no weekday is chosen yet, so resetting the periods starts no
		// service.
		AlarmManagerHelper.resetTalkingPeriods(app);
		assertNull(shadowOf(app).getNextStartedService());

		PrefsUtils.setDaysOfWeek(app, DaysOfWeek.EVERY_DAY);
		// The hours are minutes after midnight: 60 to 120 is 01:00–02:00.
		PrefsUtils.setStartHour(app, 60);
		PrefsUtils.setEndHour(app, 120);
		Calendar time = Calendar.getInstance();
		time.set(2026, Calendar.MARCH, 4, 3, 0, 0);
		// Milliseconds are zeroed so the expected value can match to the millisecond; the second
		// set below keeps them at 0.
		time.set(Calendar.MILLISECOND, 0);
		long start = AlarmManagerHelper.calculateTalkingPeriodStartMillis(app, time.getTimeInMillis());
		time.set(2026, Calendar.MARCH, 5, 1, 0, 0);
		// At 03:00 the 01:00–02:00 period has already ended, so the next start is 01:00 on the
		// following day.
		assertEquals(time.getTimeInMillis(), start);
	}

	@Test
	public void settingsStoreTheLanguageAndTalkingFormatThatTheNextSpokenTimeFollows() throws Exception {
		// Russian keeps the talking format on the screen; the user then picks Polish.
		prefs.edit().putInt(key(R.string.settings_language_key), AudioHelper.LANGUAGE_RU).commit();
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The preference fragment sits in android.R.id.content, so it is looked up there.
		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

		((ListPreference) fragment.findPreference(key(R.string.settings_language_key))).setValue("0");
		((ListPreference) fragment.findPreference(key(R.string.settings_talking_format_time_key))).setValue("3");
		((ListPreference) fragment.findPreference(key(R.string.settings_time_display_modes_list_key))).setValue("2");
		// ListPreference values are strings, but the app stores them as ints; "0" is stored as
		// LANGUAGE_PL.
		assertEquals(AudioHelper.LANGUAGE_PL, prefs.getInt(key(R.string.settings_language_key), -1));
		assertEquals(3, prefs.getInt(key(R.string.settings_talking_format_time_key), -1));

		PlayerSingleton player = PlayerSingleton.getInstance(app);
		player.setContext(app);
		// The player is given the application context before speaking.
		player.playTime();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		assertEquals("pl_jest_godzina", spoken().get(0));
		// In format 3 the hour comes after the Polish lead clip with an h suffix, and midnight is
		// said as 24, e.g. pl_24h at 00:xx or pl_9h at 09:xx.
		assertEquals("pl_" + (hour == 0 ? 24 : hour) + "h", spoken().get(1));

		// Other languages have no talking formats: the choice leaves the screen.
		((ListPreference) fragment.findPreference(key(R.string.settings_language_key))).setValue("1");
		// Picking language "1" must remove the talking-format entry from the fragment.
		assertNull(fragment.findPreference(key(R.string.settings_talking_format_time_key)));
	}

	@Test
	public void chargerStartsTheServiceOnlyWithTheSettingOn() {
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		// Idling the main looper lets the receiver handle the broadcast before the check; with the
		// plug setting at its default, no service starts.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedService());

		prefs.edit().putBoolean(key(R.string.settings_enable_on_plug_key), true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		ShadowLooper.idleMainLooper();
		// After the setting is stored, the same broadcast starts the service.
		assertEquals(SensorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
