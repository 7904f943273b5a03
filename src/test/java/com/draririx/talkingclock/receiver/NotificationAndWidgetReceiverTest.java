/*
 * Shows the ongoing notification for one enabled background item, inflates its RemoteViews to read
 * the title, and clicks the switch inside it. Afterwards the master switch must be off and
 * notification -100 cancelled.
 */
package com.draririx.talkingclock.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.util.NotificationUtils;
import com.draririx.talkingclock.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationAndWidgetReceiverTest {

	@Test
	public void ongoingNotificationShowsTheStateAndItsSwitchTurnsTalkingOff() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PrefsUtils.setMasterSwitchEnabled(app, true);
		TalkingItem item = new TalkingItem();
		item.getTalkingPeriods().add(new TalkingPeriod());
		item.setEnabledInBackground(true);
		new TalkingItemDao().insert(DbHelper.getDbHelper(app), item);

		// The ongoing notification is posted under id -100.
		NotificationUtils.showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(app, true);
		// apply inflates contentView into a view tree in the app's context, so its children can be
		// found and clicked.
		View view = shadowOf(nm).getNotification(-100).contentView.apply(app, new FrameLayout(app));
		assertEquals(app.getString(R.string.notification_ongoing_title), ((TextView) view.findViewById(R.id.notificationTitle)).getText());

		// Idling the main looper lets the work started by the click run before the asserts.
		view.findViewById(R.id.switchView).performClick();
		shadowOf(app.getMainLooper()).idle();

		assertFalse(PrefsUtils.isMasterSwitchEnabled(app));
		assertNull(shadowOf(nm).getNotification(-100));
	}
}
