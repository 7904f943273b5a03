/*
 * Drives the alerts library end to end. Most tests write the JSON answer into the file named by
 * the moboalerts.file system property, start the main activity or a sync, and poll the main
 * looper. They wait until the fetched alerts reach the database, the shared preferences, a started
 * activity or a notification. setUp shares the application and its alerts preferences with every
 * test. closeDatabase resets the singleton database helper and deletes the answer file, so each
 * test starts empty. One test calls the response parser directly to check that a bad answer
 * changes no stored state.
 */
package com.draririx.libs.moboalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.draririx.talkingclock.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs against the stand-in server (stubs/moboalerts_server.py) that the build starts. */
@RunWith(RobolectricTestRunner.class)
public class MoboAlertsTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The waits below read the last update values from this preferences file.
		prefs = app.getSharedPreferences("mobo_alerts_prefs", Context.MODE_PRIVATE);
	}

	@After
	public void closeDatabase() throws Exception {
		// The helper is a process-wide singleton; each test has a fresh database.
		Field instance = MoboAlertsDbHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		((MoboAlertsDbHelper) instance.get(null)).close();
		// Clearing the field lets the next test get a new helper instead of the closed one.
		instance.set(null, null);
		// Removes the answer file so no test sees the previous test's alerts.
		new File(System.getProperty("moboalerts.file")).delete();
	}

	// Shown from the ninth launch on, so the fetch tests open no dialog.
	private static final String LATER = "\"firstShowDelayLaunches\":9";

	/**
	 * Builds one alert's JSON in the device language, with a url-type positive button and a
	 * one-day repeat period of 86400000 ms. The more argument is spliced in as further fields,
	 * such as LATER or a deleted flag.
	 */
	private static String alert(long id, String updated, String more) {
		return "{\"app_package\":\"com.draririx.talkingclock\",\"store\":\"Google\",\"lang\":\""
				+ Locale.getDefault().getLanguage() + "\",\"updated\":\"" + updated + "\",\"id\":" + id
				+ ",\"title\":\"Alert " + id + "\",\"msg\":\"Text " + id + "\",\"type\":\"url\",\"buttonPositiveText\":\"Open\","
				+ "\"buttonPositiveExtra\":\"http://example.com/" + id + "\",\"repeatPeriodType\":\"time\",\"repeatPeriod\":86400000,"
				+ more + "}";
	}

	/**
	 * Wraps the alerts in an alerts array and overwrites the file, so each call replaces what was
	 * served before.
	 */
	private static void serve(String... alerts) throws Exception {
		try (FileOutputStream out = new FileOutputStream(System.getProperty("moboalerts.file"))) {
			out.write(("{\"alerts\":[" + String.join(",", alerts) + "]}").getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 200 times with 50 ms sleeps, about ten seconds in all, and idles the main
		// looper each round so posted results run; the final assert fails the test on timeout.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private void launchAndWaitForUpdate(String updated) throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The fetch counts as done once last_update holds the expected updated value.
		waitFor(() -> updated.equals(prefs.getString("last_update", null)));
	}

	private MoboAlert stored(long id) {
		return new MoboAlertDao().getById(MoboAlertsDbHelper.getDbHelper(app), id);
	}

	@Test
	public void mainActivityStartStoresTheServedAlerts() throws Exception {
		serve(alert(5, "2024-05-01 10:00:00", LATER), alert(7, "2024-05-01 09:00:00", LATER));
		// Waits for the later of the two served updated values, not for the last one in the list.
		launchAndWaitForUpdate("2024-05-01 10:00:00");
		assertEquals("Alert 5", stored(5).title);
		assertEquals("Text 7", stored(7).msg);
		assertEquals(86400000L, stored(7).repeatPeriod);
		assertEquals(9, stored(7).firstShowDelayLaunches);
	}

	@Test
	public void aLaterFetchAppliesTheServedDeleteList() throws Exception {
		serve(alert(5, "2024-05-01 10:00:00", LATER), alert(7, "2024-05-01 10:00:00", LATER));
		launchAndWaitForUpdate("2024-05-01 10:00:00");
		// Alert 7 comes back with deleted set to true and a newer updated value, and alert 9 is
		// new.
		serve(alert(5, "2024-05-01 10:00:00", LATER), alert(7, "2024-05-02 10:00:00", "\"deleted\":true"),
				alert(9, "2024-05-02 10:00:00", LATER));
		// The last check was 13 hours ago, so the next start asks again.
		prefs.edit().putLong("last_update_check_time", System.currentTimeMillis() - 13 * 3600 * 1000L).commit();
		launchAndWaitForUpdate("2024-05-02 10:00:00");
		// The deleted flag removed alert 7, while alert 5, served unchanged, stays.
		assertNull(stored(7));
		assertEquals("Alert 5", stored(5).title);
		assertEquals("Alert 9", stored(9).title);
	}

	@Test
	public void aDueAlertOpensTheDialogActivityWithItsTitleAndText() throws Exception {
		// A first-show delay of 1 makes the alert due on this very launch, so the dialog activity
		// is started.
		serve(alert(5, "2024-05-01 10:00:00", "\"firstShowDelayLaunches\":1"));
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MoboAlertDialogActivity.class.getName(), intent.getComponent().getClassName());

		// Robolectric only records started activities, so the captured intent is replayed into an
		// activity build here.
		Robolectric.buildActivity(MoboAlertDialogActivity.class, intent).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Alert 5", shadowOf(dialog).getTitle().toString());
		// The dialog's custom view is a scroll view whose first child row holds the message as its
		// second child.
		ViewGroup row = (ViewGroup) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
		assertEquals("Text 5", ((TextView) row.getChildAt(1)).getText().toString());
		// Showing the dialog counts as one show in the stored alert.
		assertEquals(1, stored(5).shownCount);

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button of a url alert sends a view intent with the alert's extra as data,
		// and marks the alert done.
		assertEquals("http://example.com/5", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(stored(5).isDone);
	}

	@Test
	public void aMalformedAnswerChangesNothingStored() throws Exception {
		// This anonymous subclass has no listeners, so parseNetworkResponse can be called directly
		// without a network round trip.
		MoboAlertsVolleyRequest request = new MoboAlertsVolleyRequest(app, "http://127.0.0.1/", new HashMap<>(), null, null) {};
		// This well-formed answer stores alert 5 and sets last_update to A, the baseline for the
		// checks below.
		assertTrue(request.parseNetworkResponse(answer("{\"delete\":[],\"alerts\":[{\"id\":5,\"title\":\"Five\"}],\"updated\":\"A\"}")).isSuccess());

		// A value of the wrong type fails the parse.
		assertFalse(request.parseNetworkResponse(answer("{\"delete\":[5],\"alerts\":[{\"id\":6,\"shownCount\":\"x\"}],\"updated\":\"B\"}")).isSuccess());
		// The failed parse did not apply its delete of 5, did not store 6 and kept last_update at
		// A.
		assertEquals("Five", stored(5).title);
		assertNull(stored(6));
		assertEquals("A", prefs.getString("last_update", null));
		// An answer without a delete list still stores its alerts.
		assertTrue(request.parseNetworkResponse(answer("{\"alerts\":[{\"id\":6,\"title\":\"Six\"}],\"updated\":\"C\"}")).isSuccess());
		assertEquals("Six", stored(6).title);
		assertEquals("C", prefs.getString("last_update", null));
	}

	@Test
	public void eachAlertShownAsANotificationOpensItself() throws Exception {
		serve(alert(5, "2024-05-01 10:00:00", "\"repeatPriority\":0"));
		MoboAlertsManager.startSyncAsync(app, "Google", false, false, true, android.R.drawable.star_on);
		waitFor(() -> notifiedAlert() == 5);
		serve(alert(5, "2024-05-01 10:00:00", "\"repeatPriority\":0"), alert(9, "2024-05-02 10:00:00", "\"repeatPriority\":1"));
		MoboAlertsManager.startSyncAsync(app, "Google", false, false, true, android.R.drawable.star_on);
		// The second sync serves a new alert with a higher repeatPriority, so notification id 666
		// now opens alert 9; each notification's intent carries its own alert id.
		waitFor(() -> notifiedAlert() == 9);
	}

	private long notifiedAlert() {
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(666);
		// Reads the alert id from the content intent's extra, or 0 while no notification with id
		// 666 is posted.
		return notification == null ? 0 : shadowOf(notification.contentIntent).getSavedIntent().getLongExtra("mobo_alert_id", 0);
	}

	private static NetworkResponse answer(String json) {
		return new NetworkResponse(json.getBytes(StandardCharsets.UTF_8));
	}
}
