/*
 * Sends screen views, events and exceptions to an analytics Tracker that MyApplication supplies.
 * Each kind of hit has its own MyApplication flag and also needs GINGERBREAD or newer. When the
 * flag is off, the API level is lower, or no tracker comes back, every method returns without
 * sending, so callers need no checks of their own. Callers pass one of the action constants below,
 * and the map overload takes PARAM_ constants as keys. Every event uses the single category
 * CATEGORY_EVENTS_1.
 */
package com.draririx.talkingclock.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draririx.talkingclock.ui.activity.MyApplication;

import java.util.Map;

public class GoogleAnalyticsUtils {

    /**
     * Both conditions must hold. A true flag on a device below GINGERBREAD still disables the hit,
     * so the analytics library is never touched there.
     */
    private static boolean isEnabled(final boolean flag) {
        return flag
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD);
    }

    /**
     * Records a screen view named after the activity's simple class name, so ShowClockActivity
     * reports as "ShowClockActivity". It takes an Activity, not any Context, because the name
     * comes from the caller's class.
     */
    public static final void initGoogleAnalytics(Activity context) {
        if (!isEnabled(MyApplication.USE_GOOGLE_ANALYTICS)) {
            return;
        }

        Tracker tracker = MyApplication.getTracker(context);
        if (tracker != null) {
            // The screen name is stored on the tracker rather than on this single hit. Later hits
            // from the same tracker carry it until another screen sets its own.
            tracker.setScreenName(context.getClass().getSimpleName());
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Sends an event with only category and action, and no label or value. The action is normally
     * one of the constants declared at the end of this class.
     */
    public final static void logEvent(Context context, String action) {

        if (!isEnabled(MyApplication.USE_GOOGLE_ANALYTICS_EVENTS)) {
            return;
        }

        Tracker tracker = MyApplication.getTracker(context);
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CATEGORY_EVENTS_1).setAction(action).build());
        }
    }

    /**
     * Same as the two-argument form, but setAll copies every map entry into the hit after category
     * and action are set. Keys are expected to be the PARAM_ constants, e.g.
     * PARAM_ACTIVE_ITEMS_COUNT with a count as its string value.
     */
    public final static void logEvent(Context context, String action,
            Map<String, String> params) {

        if (!isEnabled(MyApplication.USE_GOOGLE_ANALYTICS_EVENTS)) {
            return;
        }

        Tracker tracker = MyApplication.getTracker(context);
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CATEGORY_EVENTS_1).setAction(action)
                    .setAll(params).build());
        }
    }

    /**
     * Uses its own flag, so exceptions can be reported while ordinary events are off.
     */
    public final static void logException(Context context, String message,
            Throwable exc) {

        if (!isEnabled(MyApplication.USE_GOOGLE_ANALYTICS_EXCEPTIONS)) {
            return;
        }

        Tracker tracker = MyApplication.getTracker(context);
        if (tracker != null) {
            // The description is the message, a newline, then the full stack trace text from Log.
            // Every report is flagged fatal, whether or not the app went on running.
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(
                    message + "\n" + Log.getStackTraceString(exc)).setFatal(
                    true).build());
        }
    }

    /**
     * Shared by every event this class sends. The constants below are action names; those prefixed
     * PARAM_ are keys for the parameter map of the matching action.
     */
    public static final String CATEGORY_EVENTS_1 = "EVENTS_1";

    public static final String MAIN_ACTIVE_ITEMS_COUNT = "MAIN_ACTIVE_ITEMS_COUNT";
    public static final String MASTER_SWITCH_CHANGED = "MASTER_SWITCH_CHANGED";
    public static final String PARAM_ACTIVE_ITEMS_COUNT = "ACTIVE_ITEMS_COUNT";

    public static final String SETTINGS_LANGUAGE_CHANGED = "SETTINGS_LANGUAGE_CHANGED";
    public static final String PARAM_SETTINGS_LANGUAGE_CODE = "LANGUAGE_CODE";

    public static final String SETTINGS_NOTIFICATION_CHANGED = "SETTINGS_NOTIFICATION_CHANGED";
    public static final String PARAM_SETTINGS_NOTIFICATION_PRIORITY = "NOTIFICATION_PRIORITY";

    public static final String ENTER_APP_MUTED_DIALOG = "ENTER_APP_MUTED_DIALOG";

    public static final String ENTER_ACTIVITY_MAIN = "ENTER_MAIN";
    public static final String ENTER_FRAGMENT_ACTIVE_LIST = "ENTER_ACTIVE_LIST";
    public static final String ENTER_ACTIVITY_SETTINGS = "ENTER_SETTINGS";
    public static final String ENTER_ACTIVITY_CLOCK = "ENTER_CLOCK";
    public static final String ENTER_ACTIVITY_ADD_TALKING_PERIOD = "ENTER_ADD_TALKING_PERIOD";
    public static final String ENTER_ACTIVITY_ADD_TALKING_ITEM = "ENTER_ADD_TALKING_ITEM";

    /**
     * The constant is named with a _TYPE suffix, but its value is the plain action string.
     */
    public static final String TALKING_ITEM_ALARM_DISMISSED_TYPE = "TALKING_ITEM_ALARM_DISMISSED";
    public static final String TALKING_ITEM_ENABLE_CHANGED = "TALKING_ITEM_ENABLE_CHANGED";
    public static final String PARAM_TALKING_ITEM_IS_ENABLED = "IS_ENABLED";
    public static final String TALKING_ITEM_ADDED = "TALKING_ITEM_ADDED";
    public static final String PARAM_TALKING_ITEM_PERIODS_COUNT = "PERIODS_COUNT";
    public static final String PARAM_TALKING_ITEM_ALARM_SNOOZE = "ALARM_SNOOZE";
    public static final String PARAM_TALKING_ITEM_IS_MANUAL = "IS_MANUAL";
    public static final String PARAM_TALKING_ITEM_IS_REPEAT = "IS_REPEAT";
    public static final String PARAM_TALKING_ITEM_IS_TITLE_EMPTY = "IS_TITLE_EMPTY";
    public static final String TALKING_ITEM_EDITED = "TALKING_ITEM_EDITED";
    public static final String TALKING_ITEM_REMOVED = "TALKING_ITEM_REMOVED";
    public static final String TALKING_PERIOD_SAVED = "TALKING_PERIOD_SAVED";
    public static final String PARAM_TALKING_PERIOD_START = "START";
    public static final String PARAM_TALKING_PERIOD_END_EVENT = "END_EVENT";
    public static final String PARAM_TALKING_PERIOD_OFFSET = "OFFSET";
    public static final String PARAM_TALKING_PERIOD_DURATION = "DURATION";
    public static final String PARAM_TALKING_PERIOD_TALKING_TYPE = "TALKING_TYPE";

    public static final String TTS_ENGINE_EXCEPTION_START_ACTIVITY = "TTS_ENGINE_EXCEPTION_START_ACTIVITY";
    public static final String TTS_ENGINE_EXCEPTION_INIT = "TTS_ENGINE_EXCEPTION_INIT";

    public static final String FULL_VERSION_BOUGHT = "FULL_VERSION_BOUGHT";
    public static final String FULL_VERSION_BUY_CLICKED = "FULL_VERSION_BUY_CLICKED";

    public static final String TTS_ENGINE_EXCEPTION_SPEAK_AFTER_INIT = "TTS_ENGINE_EXCEPTION_SPEAK_AFTER_INIT";

    public static final String TIME_GRAPH_VIEW_DOUBLE_TAP = "TIME_GRAPH_VIEW_DOUBLE_TAP";

    public static final String PROMOCODE_STELAPP = "PROMOCODE_STELAPP";

}
