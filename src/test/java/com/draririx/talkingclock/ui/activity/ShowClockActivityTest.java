/*
 * Robolectric tests of the clock screen, each using a database cleared in setUp with 24-hour time
 * and talking switched on. One test opens a stored item and checks its label, its period times and
 * the flip clock's digits. Another opens the screen without an item id and follows the quick clock
 * through its stored item, its scheduled MyTalkingReceiver alarm and its ongoing notification. It
 * then checks the leave confirmation and the cleanup on destroy. A third test drives window
 * brightness with a vertical swipe.
 */
package com.draririx.talkingclock.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.MyTalkingReceiver;
import com.draririx.talkingclock.util.MyAlarmManager;
import com.draririx.talkingclock.util.PrefsUtils;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShowClockActivityTest {

	/** NotificationUtils' id of the ongoing notification */
	private static final int NOTIFICATION_ONGOING = -100;

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// the database helper is a static singleton; each test starts with an empty database
		ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
		// Forces 24-hour format so the period prints as "0:00 - 0:00" and the clock digits compare
		// against HOUR_OF_DAY.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		PrefsUtils.setMasterSwitchEnabled(app, true);
	}

	@Test
	public void showsTheStoredItemsLabelTimesAndTheFlipClockAtTheCurrentTime() {
		TalkingItem item = new TalkingItem();
		item.setLabel("Workout");
		item.getDaysOfWeek().set(127);
		TalkingPeriod period = new TalkingPeriod(0, 24 * 3600);
		period.setEnabledInBackground(true);
		item.getTalkingPeriods().add(period);
		new TalkingItemDao().insertOrUpdateById(DbHelper.getDbHelper(app), item);
		// Arms the item's alarms before the screen opens, so it starts from the state of a stored,
		// enabled item.
		MyAlarmManager.resetAlarmManagerForItem(app, item, true);

		// The minute can change while the activity is built, so the shown time may match either
		// the time before or the time after; 09:59 and 10:00 both pass.
		Calendar before = Calendar.getInstance();
		ShowClockActivity activity = Robolectric.buildActivity(ShowClockActivity.class,
				new Intent(app, ShowClockActivity.class).putExtra("talking_item_id", item.getId())).setup().get();
		Calendar after = Calendar.getInstance();

		assertEquals("Workout", text(activity, R.id.labeliew));
		// The whole-day period from 0 to 86400 seconds starts and ends on midnight, so both ends
		// print as 0:00.
		assertEquals("0:00 - 0:00", text(activity, R.id.startEndView));
		// The flip clock is the first child of the fragment's root view. Its first two children
		// hold the hours and the minutes.
		ViewGroup clock = (ViewGroup) ((ViewGroup) activity.genericClockFragment.getView()).getChildAt(0);
		String shown = ((TextView) clock.getChildAt(0)).getText() + ":" + ((TextView) clock.getChildAt(1)).getText();
		assertTrue(shown, shown.equals(hoursMinutes(before)) || shown.equals(hoursMinutes(after)));
	}

	@Test
	public void quickClockIsSavedArmedAnnouncedAndAsksBeforeLeaving() {
		// Saved before the screen opens; the quick clock item's first period must then carry
		// frequency 60.
		PrefsUtils.saveQuickClockFrequency(app, 60);
		// Without a "talking_item_id" extra, the screen runs the quick clock.
		ActivityController<ShowClockActivity> controller = Robolectric.buildActivity(ShowClockActivity.class,
				new Intent(app, ShowClockActivity.class)).setup();

		TalkingItem quickClock = new TalkingItemDao().getQuickClockItem(DbHelper.getDbHelper(app));
		assertEquals(60, quickClock.getTalkingPeriods().get(0).getFrequency());
		assertTrue(quickClock.isEnabledInBackground());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(MyTalkingReceiver.class.getName(),
				shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification ongoing = notifications.getNotification(NOTIFICATION_ONGOING);
		assertEquals(ShowClockActivity.class.getName(),
				shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());

		ShowClockActivity activity = controller.get();
		// the first back closes the quick clock tutorial, the next one asks
		activity.onBackPressed();
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.show_clock_quick_clock_leave_warning), shadowOf(dialog).getMessage());
		// The warning dialog is shown, but the activity keeps running until the positive button
		// confirms.
		assertFalse(activity.isFinishing());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Destroying the finished activity must switch the quick clock item off in the background
		// and remove the ongoing notification.
		controller.pause().stop().destroy();
		assertFalse(new TalkingItemDao().getQuickClockItem(DbHelper.getDbHelper(app)).isEnabledInBackground());
		assertNull(notifications.getNotification(NOTIFICATION_ONGOING));
	}

	@Test
	public void verticalSwipeChangesBrightnessByTheDisplayHeight() {
		ShowClockActivity activity = Robolectric.buildActivity(ShowClockActivity.class).setup().get();
		// the first step only lifts the window default (-1) to the 0.1 minimum, the second adds 47 px of the height
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// Each move goes 47 px up (300, 253, 206). The expected brightness is 0.1 + 47 / height;
		// for a height of 800 that is 0.1 + 0.05875 = 0.15875.
		activity.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 253, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 206, 0));

		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		// A square display would let a result scaled by the width pass as well, so width and
		// height must differ for the height check to mean anything.
		assertTrue(size.x != size.y);
		assertEquals(0.1f + 47f / size.y, activity.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	private static String text(ShowClockActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String hoursMinutes(Calendar calendar) {
		// Two-digit hours and minutes, matching the flip clock's 24-hour digits.
		return String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}
}
