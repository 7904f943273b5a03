/*
 * Drives AddTalkingItemActivity and TalkingTypeActivity as Robolectric activities, each started
 * with a serialized TalkingItem or TalkingPeriod. The app's own dialogs are worked through small
 * helpers, and the result is read back through TalkingItemDao or the result intent. Every helper
 * idles the main looper after its click, so posted dialog and fragment work finishes before the
 * next step. Set-up resets the DbHelper singleton and runs AsyncTasks inline; tear-down closes and
 * resets it again. The last cases test TalkingPeriodsFlowLayout on its own and the time chart's
 * pinch and double tap.
 */
package com.draririx.talkingclock.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.dialog.ColorPickerDialog;
import com.draririx.talkingclock.ui.fragment.AddTalkingPeriodFragment;
import com.draririx.talkingclock.ui.view.TalkingPeriodsFlowLayout;
import com.draririx.talkingclock.util.TalkingPeriodFilesHelper;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AddTalkingItemActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final TalkingItemDao dao = new TalkingItemDao();

	@Before
	public void setUp() {
		// Clearing the static instance makes getDbHelper build a new helper for this case.
		ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
		// AsyncTasks run on the calling thread, so work they start finishes inside the click that
		// started it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The device reports a microphone, which the recording case records with.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
	}

	@After
	public void tearDown() {
		// The old helper is closed before it is dropped, so its connection does not stay open into
		// the next case.
		db().close();
		ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
	}

	@Test
	public void newAutomaticItemWithTwoPeriodsIsSavedListedAndArmed() {
		AddTalkingItemActivity activity = start(new TalkingItem());
		// a new item asks for its colour while the default colour mode is "ask"
		assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
		// 8:00 to 10:00 every 0:15 is stored as start 28800, duration 7200 and frequency 900.
		setTime(activity, R.id.startSecondsContainer, 8, 0);
		setTime(activity, R.id.endSecondsContainer, 10, 0);
		setTime(activity, R.id.frequencySecondsContainer, 0, 15);
		chooseTalkingType(activity, TalkingPeriod.TalkingType.STOPWATCH);
		ViewGroup flow = (ViewGroup) activity.findViewById(R.id.talkingPeriodsFlowLayout);
		TextView firstBox = (TextView) flow.getChildAt(0).findViewById(R.id.frequencyView);
		// The stopwatch type shows the elapsed-time icon as the left drawable of the first
		// period's box.
		assertEquals(R.drawable.ic_time_elapsed, shadowOf(firstBox.getCompoundDrawables()[0]).getCreatedFromResId());
		// the box after the first period adds the second one
		flow.getChildAt(1).performClick();
		setTime(activity, R.id.startSecondsContainer, 20, 0);
		setTime(activity, R.id.endSecondsContainer, 21, 30);
		// Rows 0 and 4 of the days dialog set bits 0 and 4, so the stored code is 1 | 1 << 4 = 17.
		activity.findViewById(R.id.daysOfWeekView).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		save(activity);

		// what the automatic list loads
		List<TalkingItem> auto = dao.getObjectsFromDbByIsManual(db(), false);
		assertEquals(1, auto.size());
		TalkingItem stored = auto.get(0);
		assertEquals(1 | 1 << 4, stored.getDaysOfWeek().getCoded());
		assertTrue(stored.isEnabledInBackground());
		TalkingPeriod first = stored.getTalkingPeriods().get(0);
		TalkingPeriod second = stored.getTalkingPeriods().get(1);
		assertEquals(8 * 3600, first.getStartSeconds());
		// 10:00 − 8:00 is 7200 s. For the second period, 21:30 − 20:00 is 5400 s.
		assertEquals(2 * 3600, first.getDurationSeconds());
		assertEquals(900, first.getFrequency());
		assertEquals(TalkingPeriod.TalkingType.STOPWATCH, first.getTalkingType());
		assertEquals(20 * 3600, second.getStartSeconds());
		assertEquals(5400, second.getDurationSeconds());
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// each period's next talk and its end
		assertEquals(4, shadowOf(alarmManager).getScheduledAlarms().size());
		// A successful save returns RESULT_OK and closes the screen.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void editingAnItemChangesItsStoredPeriod() {
		TalkingItem item = new TalkingItem();
		item.getTalkingPeriods().add(new TalkingPeriod(8 * 3600, 3600));
		dao.insertOrUpdateById(db(), item);
		// The item is loaded back from the DAO, so it carries its stored id and the save updates
		// it. The single row afterwards shows nothing was inserted.
		AddTalkingItemActivity activity = start(dao.getObjectsFromDb(db(), null).get(0));
		// A new end of 11:00 after the 8:00 start gives 3 h, that is 10800 s.
		setTime(activity, R.id.endSecondsContainer, 11, 0);
		save(activity);

		List<TalkingItem> items = dao.getObjectsFromDb(db(), null);
		assertEquals(1, items.size());
		assertEquals(3 * 3600, items.get(0).getTalkingPeriods().get(0).getDurationSeconds());
	}

	@Test
	public void manualItemIsSavedWithOffsetAndDuration() {
		TalkingItem item = new TalkingItem();
		item.setManual(true);
		AddTalkingItemActivity activity = start(item);
		// A manual item hides the days picker.
		assertEquals(View.GONE, activity.findViewById(R.id.daysOfWeekView).getVisibility());
		// An offset of 0:05 is stored as 300 s and a duration of 1:30 as 5400 s. A manual item is
		// saved as not enabled in background.
		setTime(activity, R.id.offsetSecondsContainer, 0, 5);
		setTime(activity, R.id.durationSecondsContainer, 1, 30);
		save(activity);

		List<TalkingItem> manual = dao.getObjectsFromDbByIsManual(db(), true);
		assertEquals(1, manual.size());
		TalkingPeriod period = manual.get(0).getTalkingPeriods().get(0);
		assertEquals(300, period.getOffsetSeconds());
		assertEquals(5400, period.getDurationSeconds());
		assertFalse(manual.get(0).isEnabledInBackground());
	}

	@Test
	public void recordingBecomesThePeriodsEndSound() throws Exception {
		AddTalkingItemActivity activity = start(new TalkingItem());
		// Picking CUSTOM as the end event opens the record dialog, which is found by its fragment
		// tag.
		pick(activity, R.id.endEventSpinner, TalkingPeriod.EndEvent.CUSTOM.ordinal());
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
				.findFragmentByTag("RecordPlayAudioDialogFragment")).getDialog();
		// The first click starts recording and shows the stop label; the second click stops it.
		dialog.findViewById(R.id.recordButtonWrapper).performClick();
		assertEquals(app.getString(R.string.record_play_audio_dialog_rec_stop),
				((TextView) dialog.findViewById(R.id.recordButton)).getText().toString());
		dialog.findViewById(R.id.recordButtonWrapper).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// the recorder of a real device leaves the file, which saving keeps as it is in use
		AddTalkingPeriodFragment fragment = (AddTalkingPeriodFragment) activity.getFragmentManager()
				.findFragmentById(R.id.addTalkingPeriodFragment);
		File recording = new File(fragment.getSavedTalkingPeriod().getEndEventAudioFilePath());
		// The path the dialog gave the period lies in the custom sounds folder.
		assertEquals(TalkingPeriodFilesHelper.getCustomSoundsFolderPath(app), recording.getParent());
		assertTrue(recording.createNewFile());
		save(activity);

		TalkingPeriod period = dao.getObjectsFromDb(db(), null).get(0).getTalkingPeriods().get(0);
		assertEquals(TalkingPeriod.EndEvent.CUSTOM, period.getEndEvent());
		assertEquals(recording.getPath(), period.getEndEventAudioFilePath());
		// After saving, the CUSTOM end event, the path and the file itself all remain.
		assertTrue(recording.exists());
	}

	@Test
	public void cancelledCustomVolumeUnchecksTheBoxAndSwitchingPeriodsAsksNothing() {
		TalkingItem item = new TalkingItem();
		item.getTalkingPeriods().add(new TalkingPeriod(0, 3600));
		item.getTalkingPeriods().add(new TalkingPeriod(3600, 3600));
		// Only the second period stores a volume, 50, so the first shows the box unchecked.
		item.getTalkingPeriods().get(1).setCustomVolume(50);
		AddTalkingItemActivity activity = start(item);
		CheckBox box = (CheckBox) activity.findViewById(R.id.customVolumeCheckBox);
		// Checking the box opens the volume dialog. Cancelling it must uncheck the box and hide
		// the value.
		box.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(box.isChecked());
		assertEquals(View.GONE, activity.findViewById(R.id.customVolumeValue).getVisibility());
		// the second period's stored volume checks the box without opening the dialog
		((ViewGroup) activity.findViewById(R.id.talkingPeriodsFlowLayout)).getChildAt(1).performClick();
		idle();
		assertTrue(box.isChecked());
		// The dialog is the same object as before, so no new dialog was shown.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void talkingTypeWithNothingChosenIsRefused() {
		TalkingTypeActivity activity = startTalkingType(new TalkingPeriod());
		// Saving with NOTHING picked keeps the activity open and shows the refusal message.
		pick(activity, R.id.talkingTypeSpinner, TalkingPeriod.TalkingType.NOTHING.ordinal());
		shadowOf(activity).clickMenuItem(R.id.saveItem);

		assertFalse(activity.isFinishing());
		assertEquals(app.getString(R.string.talking_type_dialog_choose_at_least_one_type),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void pickingAPreNotificationSoundLeavesTheEndEventAlone() throws Exception {
		// The end-event recording and the alarm URI set up here must survive picking a
		// pre-notification sound.
		File endRecording = new File(app.getFilesDir(), "end");
		assertTrue(endRecording.createNewFile());
		TalkingPeriod period = new TalkingPeriod();
		period.setEndEvent(TalkingPeriod.EndEvent.CUSTOM);
		period.setEndEventAudioFilePath(endRecording.getPath());
		period.setAlarmUri("content://alarm");
		TalkingTypeActivity activity = startTalkingType(period);
		activity.findViewById(R.id.addPreTalkingTypeClickableTextView).performClick();
		// Picking a sound must not delete the end recording. Next, an OK result with a null URI is
		// tried.
		pickPreNotificationSound(activity, Uri.parse("content://sound"));
		assertTrue(endRecording.exists());
		pickPreNotificationSound(activity, null);
		// a cancelled picker sets no pre-notification either
		pick(activity, R.id.preTalkingTypeSpinner, TalkingPeriod.PreTalkingType.FILE.ordinal());
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		shadowOf(activity).clickMenuItem(R.id.saveItem);

		TalkingPeriod result = (TalkingPeriod) shadowOf(activity).getResultIntent()
				.getSerializableExtra(TalkingTypeActivity.EXTRA_TALKING_PERIOD);
		// After the null pick and the cancel, the pre-notification is NOTHING with no URI, and the
		// alarm URI is unchanged.
		assertEquals(TalkingPeriod.PreTalkingType.NOTHING, result.getPreTalkingType());
		assertNull(result.getPreTalkingTypeFileUri());
		assertEquals("content://alarm", result.getAlarmUri());
	}

	@Test
	public void flowLayoutKeepsOneViewPerPeriodAndOneAddBox() {
		TalkingItem item = new TalkingItem();
		for (int i = 0; i < 3; i++) {
			item.getTalkingPeriods().add(new TalkingPeriod(i * 3600, 3600));
		}
		TalkingPeriodsFlowLayout flow = new TalkingPeriodsFlowLayout(app);
		flow.setTalkingItem(item);
		// Three periods plus the add box make four children, with the add box at index 3.
		flow.refreshTalkingPeriods();
		View addBox = flow.getChildAt(3);
		// Removing two periods and refreshing leaves one period view and the same add box object,
		// now at index 1.
		item.getTalkingPeriods().subList(1, 3).clear();
		flow.refreshTalkingPeriods();

		assertEquals(2, flow.getChildCount());
		assertSame(addBox, flow.getChildAt(1));
		// setting the item again keeps the one add box
		flow.setTalkingItem(item);
		flow.refreshTalkingPeriods();
		assertEquals(2, flow.getChildCount());
	}

	@Test
	public void doubleTapOnAZoomedScrolledChartZoomsToTheTappedDay() {
		TalkingItem item = new TalkingItem();
		item.setManual(true);
		// A manual period of 20 days less an hour, so the chart spans 20 days.
		item.getTalkingPeriods().add(new TalkingPeriod(0, 20 * 86400 - 3600));
		AddTalkingItemActivity activity = start(item);
		// showing the period again lays the chart out at the screen's width
		((ViewGroup) activity.findViewById(R.id.talkingPeriodsFlowLayout)).getChildAt(0).performClick();
		idle();
		ViewGroup chart = (ViewGroup) activity.findViewById(R.id.timeChartScrollView);
		// pinch out to 1.5 times, which scrolls to keep the fingers' centre in place
		chart.onTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 60));
		// 1 << 8 puts pointer index 1 into the action's index bits. The fingers start 200 apart
		// and end 360 apart, centred on x 160 throughout.
		chart.onTouchEvent(touch(0, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 60, 260));
		for (int i = 1; i < 5; i++) {
			chart.onTouchEvent(touch(i, MotionEvent.ACTION_MOVE, 60 - 20 * i, 260 + 20 * i));
		}
		chart.onTouchEvent(touch(5, MotionEvent.ACTION_POINTER_UP | 1 << 8, -20, 340));
		chart.onTouchEvent(touch(6, MotionEvent.ACTION_UP, -20));
		idle();
		// The tapped point as a fraction of the content width: x 50 plus the current scroll.
		float tapped = (50f + chart.getScrollX()) / chart.getChildAt(0).getWidth();
		// Times 100 and 200 are downs and 110 and 210 are ups: two 10 ms taps, 100 ms apart.
		for (int t : new int[] {100, 110, 200, 210}) { // double tap at x 50
			chart.onTouchEvent(touch(t, t % 20 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 50));
		}
		// Idling for one second runs the delayed work the double tap posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// the chart spans 20 days and now shows the tapped one in its middle
		float centre = (chart.getScrollX() + chart.getWidth() / 2f) / chart.getChildAt(0).getWidth();
		// The tolerance of 1/20 is one day of the 20.
		assertEquals(tapped, centre, 1f / 20);
	}

	/**
	 * Builds an event at the given time with one pointer per x. Pointer ids run from 0 upward and
	 * every pointer sits at y 10.
	 */
	private static MotionEvent touch(long time, int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 10;
		}
		return MotionEvent.obtain(0, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private void pickPreNotificationSound(TalkingTypeActivity activity, Uri sound) {
		pick(activity, R.id.preTalkingTypeSpinner, TalkingPeriod.PreTalkingType.FILE.ordinal());
		// Returns an OK picker result carrying the given URI, which may be null.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
	}

	private TalkingTypeActivity startTalkingType(TalkingPeriod period) {
		Intent intent = new Intent(app, TalkingTypeActivity.class).putExtra(TalkingTypeActivity.EXTRA_TALKING_PERIOD, period);
		return Robolectric.buildActivity(TalkingTypeActivity.class, intent).setup().get();
	}

	private AddTalkingItemActivity start(TalkingItem item) {
		// "talking_item" is the extra the item travels in.
		Intent intent = new Intent(app, AddTalkingItemActivity.class).putExtra("talking_item", item);
		return Robolectric.buildActivity(AddTalkingItemActivity.class, intent).setup().get();
	}

	private DbHelper db() {
		return DbHelper.getDbHelper(app);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets a time in the period's picker opened by the given box. */
	private static void setTime(Activity activity, int boxId, int hour, int minute) {
		activity.findViewById(boxId).performClick();
		idle();
		// The time picker is found by the fragment tag "TimePickerDialogFragment".
		TimePickerDialog dialog = (TimePickerDialog) ((DialogFragment) activity.getFragmentManager()
				.findFragmentByTag("TimePickerDialogFragment")).getDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks a row of an AddTalkinPeriodCustomSpinner's dialog. */
	private static void pick(Activity activity, int spinnerId, int row) {
		activity.findViewById(spinnerId).performClick();
		// Callers pass an enum ordinal as the row, so the dialog rows follow enum order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		idle();
	}

	private static void chooseTalkingType(Activity activity, TalkingPeriod.TalkingType type) {
		activity.findViewById(R.id.talkingTypeSpinner).performClick();
		// Starts TalkingTypeActivity from the intent the spinner launched for a result, picks the
		// type there and saves. Its result is then handed back through receiveResult, as the
		// system would deliver it.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		TalkingTypeActivity talkingTypeActivity = Robolectric.buildActivity(TalkingTypeActivity.class, request).setup().get();
		pick(talkingTypeActivity, R.id.talkingTypeSpinner, type.ordinal());
		shadowOf(talkingTypeActivity).clickMenuItem(R.id.saveItem);
		shadowOf(activity).receiveResult(request, shadowOf(talkingTypeActivity).getResultCode(),
				shadowOf(talkingTypeActivity).getResultIntent());
		idle();
	}

	private static void save(Activity activity) {
		// Saving goes through the menu item, and the idle lets the save's posted work finish.
		shadowOf(activity).clickMenuItem(R.id.saveItem);
		idle();
	}
}
