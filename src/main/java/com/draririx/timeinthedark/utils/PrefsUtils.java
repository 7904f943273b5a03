/*
 * Reads and writes the app's settings in the default SharedPreferences of the application context.
 * These cover the launch counter, the master switch, the weekday mask and the talking period's
 * start and end, each stored as minutes since midnight. Writes use commit, so they are stored by
 * the time the setter returns, and unset values read as 0 or false.
 */
package com.draririx.timeinthedark.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.draririx.nightclockbase.R;

public class PrefsUtils {
	public static final String APP_LAUNCH_COUNT = "APP_LAUNCH_COUNT";
	public static final int APP_LAUNCH_COUNTS_BETWEEN_RATE_BANNER = 5;
	public static final int APP_LAUNCH_COUNTS_BEFORE_REDIRECTION_BANNER = 4;

	public static final String ARG_START_HOUR = "ARG_START_HOUR";
	public static final String ARG_END_HOUR = "ARG_END_HOUR";
	public static final String ARG_DAYS_OF_WEEK = "ARG_DAYS_OF_WEEK";
	
	private static String KEY_IS_MASTER_SWITCH_ENABLED = "KEY_IS_MASTER_SWITCH_ENABLED";
	private static final String LAST_OTHER_APP_DIALOG_SHOW_TIME = "LAST_OTHER_APP_DIALOG_SHOW_TIME";

	public static final SharedPreferences getDefaultSharedPrefs(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}
	
	
	/**
	 * True whenever the stored count is a multiple of 4, including 0 before the first increment:
	 * counts 0, 4 and 8 give true, while 1, 2 and 3 give false.
	 */
	public static boolean getShouldDisplayRedirectBanner(Context context) {
		int appLaunchCount = getDefaultSharedPrefs(context).getInt(APP_LAUNCH_COUNT, 0);
		return ((appLaunchCount % APP_LAUNCH_COUNTS_BEFORE_REDIRECTION_BANNER) == 0);
	}

	/**
	 * The count starts from 0 when the key is absent, so the first call stores 1.
	 */
	public static void incrementAppLaunchCount(Context context) {
		final int appLaunchCurrentCount = getDefaultSharedPrefs(context).getInt(APP_LAUNCH_COUNT, 0);
		getDefaultSharedPrefs(context).edit().putInt(APP_LAUNCH_COUNT, appLaunchCurrentCount + 1).commit();
	}

	public static boolean getShouldDisplayRateDialog(Context context) {
		final int appLaunchCurrentCount = getDefaultSharedPrefs(context).getInt(APP_LAUNCH_COUNT, 0);
		return false;
	}

	public static boolean getShouldTurnOnWhilePluggedIn(Context context) {
		return getDefaultSharedPrefs(context).getBoolean(context.getString(R.string.settings_enable_on_plug_key), false);
	}

	/**
	 * Held only in memory, not in SharedPreferences, so it falls back to false whenever the
	 * process restarts.
	 */
	static boolean savedAlarmToggle = false;
	public static void setSaveAlarmToggle(boolean isOn){
		savedAlarmToggle = isOn;
	}
	
	public static boolean getSaveAlarmToggle(){
		return savedAlarmToggle;
	}
	

	/**
	 * Uses the same mode preference as MyUtils.getActualTime; a stored value outside the three
	 * constants gives false (12-hour).
	 */
	public static boolean getIs24hMode(Context context) {
		int timeDisplayMode = getDefaultSharedPrefs(context).getInt(context.getString(R.string.settings_time_display_modes_list_key), MyUtils.TIME_FORMAT_DEFAULT);
		boolean result = false;

		if (timeDisplayMode == MyUtils.TIME_FORMAT_12H) {
			result = false;
		}
		else if (timeDisplayMode == MyUtils.TIME_FORMAT_24H) {
			result = true;
		}
		else if (timeDisplayMode == MyUtils.TIME_FORMAT_DEFAULT) {
			result = DateFormat.is24HourFormat(context);
		}

		return result;
	}
	
	public static void setIsMasterSwitchEnabled(Context context, boolean isSwitchOn) {
		SharedPreferences.Editor editor = PrefsUtils.getDefaultSharedPrefs(context).edit();
		editor.putBoolean(KEY_IS_MASTER_SWITCH_ENABLED, isSwitchOn);
		editor.commit();
	}

	/**
	 * Defaults to false, so AlarmManagerHelper schedules nothing until the switch has been turned
	 * on once.
	 */
	public static boolean getIsMasterSwitchEnabled(Context context) {
		SharedPreferences sp = PrefsUtils.getDefaultSharedPrefs(context);
		return sp.getBoolean(KEY_IS_MASTER_SWITCH_ENABLED, false);
	}

	public static void setDaysOfWeek(Context context, int days) {
		PrefsUtils.getDefaultSharedPrefs(context).edit().putInt(ARG_DAYS_OF_WEEK, days).commit();
	}

	/**
	 * Defaults to 0, which AlarmManagerHelper treats as no weekday selected, answering with -1
	 * times.
	 */
	public static int getDaysOfWeek(Context context) {
		return PrefsUtils.getDefaultSharedPrefs(context).getInt(ARG_DAYS_OF_WEEK, 0);
	}

	public static void setStartHour(Context context, int startHourTotalMinutes) {
		PrefsUtils.getDefaultSharedPrefs(context).edit().putInt(ARG_START_HOUR, startHourTotalMinutes).commit();
	}
	
	public static void setEndHour(Context context, int endHourTotalMinutes) {
		PrefsUtils.getDefaultSharedPrefs(context).edit().putInt(ARG_END_HOUR, endHourTotalMinutes).commit();
	}

	/**
	 * Minutes since midnight, e.g. 22:30 is 1350; both start and end default to 0, which is
	 * midnight.
	 */
	public static int getStartHourTotalMinutes(Context context) {
		return PrefsUtils.getDefaultSharedPrefs(context).getInt(ARG_START_HOUR, 0);
	}

	public static int getEndHourTotalMinutes(Context context) {
		return PrefsUtils.getDefaultSharedPrefs(context).getInt(ARG_END_HOUR, 0);
	}
	
	/**
	 * Returns 0 when the dialog time was never stored.
	 */
	public static long getLastOtherAppsDialogShowTime(Context context){
		return getDefaultSharedPrefs(context).getLong(LAST_OTHER_APP_DIALOG_SHOW_TIME, 0);
	}
	
	public static void setLastOtherAppsDialogShowTime(Context context, long time){
		getDefaultSharedPrefs(context).edit().putLong(LAST_OTHER_APP_DIALOG_SHOW_TIME, time).commit();
	}
}
