/*
 * Robolectric tests of the main screen. Items are written straight to the database, MainActivity
 * is started, and the tests read its three list fragments, the action bar subtitle and the custom
 * switch view. They then follow the effects into AlarmManager, NotificationManager, the home
 * screen widget and preferences. Before each test the database is recreated and one widget is
 * added. WidgetProviderTest's AppWidgetManager shadow makes provider-wide widget updates reach
 * that widget. Views are found by walking the hierarchy for their texts rather than by id.
 */
package com.draririx.talkingclock.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Looper;
import android.preference.ListPreference;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.time.Duration;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.fragment.ActiveItemsListFragment;
import com.draririx.talkingclock.ui.fragment.AutoListFragment;
import com.draririx.talkingclock.ui.fragment.ManualListFragment;
import com.draririx.talkingclock.ui.widget.WidgetProvider;
import com.draririx.talkingclock.ui.widget.WidgetProviderTest;
import com.draririx.talkingclock.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetProviderTest.ShadowProviderAppWidgetManager.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final DbHelper db = DbHelper.getDbHelper(context);
	private int widgetId;

	@Before
	public void emptyDatabaseAndAddAWidget() {
		// Recreates the database before every test, so the lists show only the items that test
		// stores.
		db.recreateDb();
		// createWidget runs the provider for a widget with this layout. widgetSwitch reads that
		// widget's current view by the returned id.
		widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(WidgetProvider.class, R.layout.widget);
	}

	private void store(String label, boolean manual, boolean enabled) {
		TalkingItem item = new TalkingItem();
		item.setLabel(label);
		item.setManual(manual);
		// 127 sets the seven low bits of the days-of-week set.
		item.getDaysOfWeek().set(127);
		// 0 to 24 * 3600 = 86400 spans the whole day, so the period covers whatever time the test
		// runs at.
		TalkingPeriod period = new TalkingPeriod(0, 24 * 3600);
		period.setEnabledInBackground(enabled);
		item.getTalkingPeriods().add(period);
		new TalkingItemDao().insertOrUpdateById(db, item);
	}

	private MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		// idleFor advances the main looper clock by 100 ms and runs tasks due within it, so short
		// delayed posts run as well, not only those due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	private int notifications() {
		// The number of notifications currently posted.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	private <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) return type.cast(fragment);
		}
		// Fails with the type's simple name when no attached fragment is an instance of it.
		throw new AssertionError(type.getSimpleName());
	}

	/**
	 * Collects each TextView's text followed by "|", depth first in child order. Other leaves add
	 * nothing. For example, an empty TextView followed by one saying "Morning" gives "|Morning|",
	 * which is the prefix the list tests check.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) return ((TextView) view).getText() + "|";
		StringBuilder texts = new StringBuilder();
		// Checking instanceof in the loop condition makes a plain View contribute an empty string.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	/**
	 * Returns the first view, depth first, whose text equals text, or null if none does.
	 * contentEquals compares the CharSequence content, so styled text also matches.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The widget's switch text, as WidgetProvider's last update sets it. */
	private String widgetSwitch() {
		// The view the shadow keeps for this widget id after the provider's latest update.
		View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
		return ((TextView) widget.findViewById(R.id.switchView)).getText().toString();
	}

	@Test
	public void listsShowStoredItemsAndTheActiveListTheNearestTalks() {
		store("Morning", false, true);
		store("Tea", true, false);
		// Switches talking on before the activity is created, so its lists and subtitle start in
		// the on state.
		MainActivity.onMasterSwitchCheckChangedRemotely(context, false, true, true, true);
		MainActivity activity = start();

		assertTrue(texts(fragment(activity, AutoListFragment.class).getListView()).startsWith("|Morning|"));
		assertTrue(texts(fragment(activity, ManualListFragment.class).getListView()).startsWith("|Tea|"));
		String active = texts(fragment(activity, ActiveItemsListFragment.class).getListView());
		assertTrue(active, active.startsWith("Nearest talks|Morning|"));
		assertTrue(active, active.contains("Next talk in "));
		// The count in the subtitle is "1" because only Morning's period is enabled; Tea is stored
		// disabled.
		assertEquals(context.getString(R.string.main_subtitle_on, "1"), activity.getActionBar().getSubtitle());
	}

	@Test
	public void masterSwitchArmsAndCancelsAlarmsAndUpdatesNotificationAndWidget() {
		store("Morning", false, true);
		MainActivity activity = start();
		CompoundButton masterSwitch = (CompoundButton) activity.getActionBar().getCustomView();
		// The master switch starts off, so storing the item alone schedules nothing.
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		masterSwitch.performClick();
		idle();
		assertTrue(PrefsUtils.isMasterSwitchEnabled(context));
		// Switching on schedules two alarms for the one enabled item. The test fixes that count
		// and also checks the ongoing notification and the widget.
		assertEquals(2, alarms().getScheduledAlarms().size());
		assertEquals(1, notifications());
		assertEquals(context.getString(R.string.generic_on), widgetSwitch());
		assertEquals(context.getString(R.string.main_subtitle_on, "1"), activity.getActionBar().getSubtitle());

		masterSwitch.performClick();
		idle();
		assertFalse(PrefsUtils.isMasterSwitchEnabled(context));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(0, notifications());
		assertEquals(context.getString(R.string.generic_off), widgetSwitch());
		assertEquals(context.getString(R.string.main_subtitle_off), activity.getActionBar().getSubtitle());
	}

	@Test
	public void deletingAnItemFromTheListRemovesItAndItsAlarms() {
		store("Morning", false, true);
		MainActivity.onMasterSwitchCheckChangedRemotely(context, false, true, true, true);
		MainActivity activity = start();
		ListFragment autoList = fragment(activity, AutoListFragment.class);
		assertEquals(2, alarms().getScheduledAlarms().size());

		autoList.getListView().setItemChecked(0, true); // what a long press does: opens the action mode
		idle();
		// Finds the action mode's delete entry by its title anywhere under the decor view.
		// withText returns null when it is absent, so performClick would then throw.
		withText(activity.getWindow().getDecorView(), context.getString(R.string.talking_items_list_menu_delete)).performClick();
		idle();

		// Deleting must clear the stored item, its scheduled alarms and the list adapter, and all
		// three are checked.
		assertTrue(new TalkingItemDao().getObjectsFromDb(db, null).isEmpty());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(0, autoList.getListAdapter().getCount());
	}

	@Test
	public void settingsOpenAndAChangedLanguageIsReadBack() {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.settingsItem);
		// The menu item opens settings for a result, so the intent is read from the for-result
		// queue.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();

		@SuppressWarnings("deprecation")
		ListPreference language = (ListPreference) settings.findPreference(context.getString(R.string.settings_language_key));
		// Clicking the ListPreference opens its choice dialog. Position 5 of that dialog's list is
		// then clicked.
		language.performClick(settings.getPreferenceScreen());
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
		idle();

		assertEquals(5, PrefsUtils.getLanguageId(context));
		// Choosing position 5 stores language id 5, and the summary shows entry 5.
		assertEquals(language.getEntries()[5], language.getSummary());
		// Russian has its own ways to say the time
		assertNotNull(settings.getPreferenceScreen().findPreference(context.getString(R.string.settings_talking_format_time_key)));
	}
}
