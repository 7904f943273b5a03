/*
 * Robolectric test of the home screen widget. With talking switched on and one enabled period
 * stored, the widget shows the on subtitle with count 1 and the on switch text. Clicking its
 * switch turns the master switch off and refreshes both texts. The nested shadow makes
 * provider-wide updates reach each widget id of that provider, and MainActivityTest uses it too.
 */
package com.draririx.talkingclock.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetProviderTest.ShadowProviderAppWidgetManager.class)
public class WidgetProviderTest {

	/** Robolectric leaves updateAppWidget(ComponentName, ...), the form WidgetProvider calls, undelivered. */
	@Implements(AppWidgetManager.class)
	public static class ShadowProviderAppWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards the views to the id-array form for every id getAppWidgetIds returns for the
			// provider. If the provider has no widgets, nothing is updated.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void showsOnWithTheItemCountAndItsSwitchTurnsTalkingOff() {
		// No recreation of the database happens here, so clearing the singleton makes getDbHelper
		// build a new helper for this application.
		ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
		PrefsUtils.setMasterSwitchEnabled(app, true);
		TalkingItem item = new TalkingItem();
		TalkingPeriod period = new TalkingPeriod(0, 3600);
		period.setEnabledInBackground(true);
		item.getTalkingPeriods().add(period);
		new TalkingItemDao().insertOrUpdateById(DbHelper.getDbHelper(app), item);

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Creating the widget runs the provider, so its view already shows the on state before any
		// click.
		int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		View widget = widgets.getViewFor(widgetId);
		assertEquals(app.getString(R.string.main_subtitle_on, "1"), text(widget, R.id.subtitle));
		assertEquals(app.getString(R.string.generic_on), text(widget, R.id.switchView));

		widget.findViewById(R.id.switchView).performClick();
		// Runs the work the click queued, which turns the master switch off and updates the
		// widget.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(PrefsUtils.isMasterSwitchEnabled(app));
		// Fetches the current view for the id again, so the asserts see the texts set by the
		// update that followed the click.
		widget = widgets.getViewFor(widgetId);
		assertEquals(app.getString(R.string.main_subtitle_off), text(widget, R.id.subtitle));
		assertEquals(app.getString(R.string.generic_off), text(widget, R.id.switchView));
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}
}
