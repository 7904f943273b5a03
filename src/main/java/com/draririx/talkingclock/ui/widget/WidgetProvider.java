/*
 * Builds and pushes the home-screen widget's views: a body that opens the app and a toggle that
 * broadcasts an enable or disable action to NotificationAndWidgetReceiver. refreshWidget reads the
 * master switch preference and the quick clock item from the database, then chooses which subtitle
 * line to show and what it says. It is static and updates every instance of this provider by
 * component name, so all widgets get the same views. onUpdate calls it, and the other callbacks
 * defer to the superclass.
 */
package com.draririx.talkingclock.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.NotificationAndWidgetReceiver;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.ui.activity.ShowClockActivity;
import com.draririx.talkingclock.util.NotificationUtils;
import com.draririx.talkingclock.util.PrefsUtils;

public class WidgetProvider extends AppWidgetProvider {
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        // refreshWidget runs once per widget id, though each run already updates every instance.
        for (int i : widgetIds)
            refreshWidget(context);
    }

    public static final void refreshWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        final boolean switchChecked = PrefsUtils.isMasterSwitchEnabled(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        // The tap target follows NotificationUtils.isShowClockActive as it is at refresh time; a
        // later change shows only after the next refresh.
        Intent shortcutIntent = new Intent(
                context,
                (NotificationUtils.isShowClockActive) ? ShowClockActivity.class
                        : MyApplication.DOCOMO_LAUNCHER_ACTIVITY_CLASS);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent shortcutPendingIntent = PendingIntent.getActivity(context,
                0, shortcutIntent, 0);
        views.setOnClickPendingIntent(R.id.widget, shortcutPendingIntent);

        TalkingItem quickClockItem = new TalkingItemDao().getQuickClockItem(DbHelper.getDbHelper(context));

        // The quick clock counts as on only when the item exists, is enabled in the background and
        // the master switch is on; this picks which of the two subtitle views is visible.
        boolean isClockEnabled = quickClockItem != null
                && quickClockItem.isEnabledInBackground()
                && switchChecked;
        views.setViewVisibility(R.id.subtitle, isClockEnabled ? View.GONE
                : View.VISIBLE);
        views.setViewVisibility(R.id.subtitleQuickClock,
                isClockEnabled ? View.VISIBLE : View.GONE);

        // With the switch on, the subtitle shows the enabled item count, in subtitleQuickClock
        // when the quick clock is on: an empty count when no items are enabled, otherwise the
        // count followed by " + ". For example, 3 items with the quick clock on give the
        // main_subtitle_on text with 3, then " + ".
        if (switchChecked) {
            int enabledTalkingItems = TalkingItemDao.getEnabledTalkingItemsCount(DbHelper.getDbHelper(context));
            String subtitle;
            if (isClockEnabled && enabledTalkingItems == 0) {
                subtitle = context.getString(R.string.main_subtitle_on, "");
            } else {
                subtitle = context.getString(R.string.main_subtitle_on, String.valueOf(enabledTalkingItems));
                if (isClockEnabled)
                    subtitle = subtitle + " + ";
            }

            views.setTextViewText(isClockEnabled ? R.id.subtitleQuickClock : R.id.subtitle, subtitle);
        } else
            views.setTextViewText(R.id.subtitle, context.getString(R.string.main_subtitle_off));
        // Color, label, background and broadcast action all follow switchChecked, so the toggle
        // shows the current state and a tap requests the opposite one.
        final int textColor = context.getResources().getColor(switchChecked ? R.color.main_color : R.color.toggle_button_on_off);
        views.setTextColor(R.id.switchView, textColor);
        views.setTextViewText(R.id.switchView, context.getString(switchChecked ? R.string.generic_on : R.string.generic_off));
        views.setInt(R.id.switchView, "setBackgroundResource", switchChecked ? R.drawable.toggle_button_on : R.drawable.toggle_button_on_off);
        views.setViewVisibility(R.id.switchView, View.VISIBLE);
        // A tap sends the disable action while on and the enable action while off, addressed
        // explicitly to NotificationAndWidgetReceiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                new Intent(switchChecked ? "com.draririx.talkingclock.receiver.action.notification_disable"
                        : "com.draririx.talkingclock.receiver.action.notification_enable", null, context, NotificationAndWidgetReceiver.class),
                0);
        views.setOnClickPendingIntent(R.id.switchView, pendingIntent);
        appWidgetManager.updateAppWidget(thisWidget, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
