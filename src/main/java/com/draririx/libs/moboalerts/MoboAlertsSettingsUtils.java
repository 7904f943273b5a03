/*
 * Keeps the alert library's persistent state in one private SharedPreferences file: install time,
 * launch count, the server's last-update marker, the last server check time, the minimum gap
 * between alerts and when an alert was last shown. Each getter falls back to a default when its
 * key is absent. Each setter uses commit(), which writes synchronously, so the value is on disk
 * before the call returns. MoboAlertsVolleyRequest stamps the check time, sends the stored update
 * marker to the server, and replaces the marker and minimum gap from the server's reply.
 */
package com.draririx.libs.moboalerts;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

class MoboAlertsSettingsUtils {

    private static final String SHARED_PREFS = "mobo_alerts_prefs";
    private static final String INSTALLED_TIME_KEY = "installed_date";
    private static final String LAUNCHES_COUNT_KEY = "launches_count";
    private static final String LAST_UPDATE_KEY = "last_update";
    private static final String LAST_UPDATE_CHECK_TIME_KEY = "last_update_check_time";
    private static final String MIN_TIME_BETWEEN_ALERTS = "min_time_between_alerts";
    private static final String LAST_MOBO_ALERT_SHOWN = "last_mobo_update_shown";

    /**
     * Resolves the application context so that callers from any Activity or Service read and write
     * the same preferences file.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        final Context appContext = context.getApplicationContext();
        return appContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores the current time only when no install time exists yet. It returns true on that first
     * call, so a caller can detect a first run; later calls return false and keep the original
     * time.
     */
    static boolean tryToSetInstalledTime(Context context) {
        final SharedPreferences prefs = getSharedPreferences(context);
        if (!prefs.contains(INSTALLED_TIME_KEY)) {
            prefs.edit().putLong(INSTALLED_TIME_KEY, System.currentTimeMillis()).commit();
            return true;
        } else {
            return false;
        }
    }

    static long getInstalledTime(Context context) {
        final SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getLong(INSTALLED_TIME_KEY, 0);
    }

    static void incrementLaunchesCount(Context context) {
        final SharedPreferences prefs = getSharedPreferences(context);
        // A missing key counts as 0, so the first call stores 1.
        final int launches = prefs.getInt(LAUNCHES_COUNT_KEY, 0);
        prefs.edit().putInt(LAUNCHES_COUNT_KEY, launches + 1).commit();
    }

    static int getLaunchesCount(Context context) {
        final SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getInt(LAUNCHES_COUNT_KEY, 0);
    }

    static void setLastUpdate(Context context, String value) {
        final SharedPreferences prefs = getSharedPreferences(context);
        prefs.edit().putString(LAST_UPDATE_KEY, value).commit();
    }

    static String getLastUpdate(Context context) {
        final SharedPreferences prefs = getSharedPreferences(context);
        // Gives an empty string until a server response has been stored; this value is sent as the
        // last_updated request parameter.
        return prefs.getString(LAST_UPDATE_KEY, "");
    }

    static void setLastUpdateCheckTime(Context context) {
        final SharedPreferences prefs = getSharedPreferences(context);
        prefs.edit().putLong(LAST_UPDATE_CHECK_TIME_KEY, System.currentTimeMillis()).commit();
    }

    static long getLastUpdateCheckTime(Context context) {
        final SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getLong(LAST_UPDATE_CHECK_TIME_KEY, 0);
    }

    static void setMinTimeBetweenAlerts(Context context, long value) {
        final SharedPreferences prefs = getSharedPreferences(context);
        prefs.edit().putLong(MIN_TIME_BETWEEN_ALERTS, value).commit();
    }

    static long getMinTimeBetweenAlerts(Context context) {
        final SharedPreferences prefs = getSharedPreferences(context);
        // Defaults to 10 minutes (600000 ms) until a server response stores its own value.
        return prefs.getLong(MIN_TIME_BETWEEN_ALERTS, TimeUnit.MINUTES.toMillis(10));
    }

    static void setLastMoboAlertShown(Context context, long value) {
        final SharedPreferences prefs = getSharedPreferences(context);
        prefs.edit().putLong(LAST_MOBO_ALERT_SHOWN, value).commit();
    }

    static long getLastMoboAlertShown(Context context) {
        final SharedPreferences prefs = getSharedPreferences(context);
        // 0 means no alert has been recorded as shown.
        return prefs.getLong(LAST_MOBO_ALERT_SHOWN, 0);
    }


}
