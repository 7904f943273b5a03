/*
 * Static getters and setters over the app's default shared preferences, which come from
 * getDefaultPreferences in the parent PrefsUtils. Most keys are looked up at call time with
 * context.getString, so a getter only sees what a setter wrote when both use the same key id. The
 * master switch uses the literal key "master_switch", and the dialog time uses a private constant.
 * Every write uses commit(), which writes to disk on the calling thread. The master switch and
 * notification setters also act on the running app: they stop audio or refresh the ongoing
 * notification, then tell BackupManager that data changed.
 */
package com.draririx.talkingclock.util;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;

import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.lib.R;

public class PrefsUtils extends com.draririx.libs.util.PrefsUtils {

    /**
     * Stored priorities for the ongoing notification; getNotificationPriority returns SHOW (1)
     * when nothing has been stored.
     */
    public static final int PREFERENCES_NOTIFICATION_PRIO_OFF = -3;
    public static final int PREFERENCES_NOTIFICATION_PRIO_SHOW = 1;

    /**
     * These values are compared against getTalkingStandardMode(). 24H (3) is returned when
     * nothing has been stored.
     */
    public static final int TALKING_STANDARD_AM_PM = 1;
    public static final int TALKING_STANDARD_12H = 2;
    public static final int TALKING_STANDARD_24H = 3;

    /**
     * Values for a talking item's default color mode. Only RANDOM changes what
     * getTalkingItemDefaultColorByMode returns, and ASK (2) is what the getter returns when
     * nothing is stored.
     */
    public static final int TALKING_ITEM_DEFAULT_COLOR_MODE_COLOR = 0;
    public static final int TALKING_ITEM_DEFAULT_COLOR_MODE_RANDOM = 1;
    public static final int TALKING_ITEM_DEFAULT_COLOR_MODE_ASK = 2;

    /**
     * Returns 0 when no time was ever saved; the key is the private constant declared at the end
     * of the class, not a string from context.getString.
     */
    public static long getLastOtherAppsDialogShowTime(Context context) {
        return getDefaultPreferences(context).getLong(LAST_OTHER_APP_DIALOG_SHOW_TIME, 0);
    }

    /**
     * commit() writes synchronously, so the time is on disk when this returns.
     */
    public static void setLastOtherAppsDialogShowTime(Context context, long millis) {
        getDefaultPreferences(context).edit().putLong(LAST_OTHER_APP_DIALOG_SHOW_TIME, millis).commit();

    }

    /**
     * Volume defaults to 90 when the user has not set one.
     */
    public static int getVolumeInt(Context context) {
        return getDefaultPreferences(context).getInt(context.getString(R.string.settings_volume_key), 90);
    }

    /**
     * This flag and the audio flags after it all default to false, so each behaviour stays off
     * until the user turns it on.
     */
    public static boolean getUseSystemVolume(Context context) {
        return getDefaultPreferences(context).getBoolean(context.getString(R.string.settings_volume_use_system_volume_key), false);
    }

    public static boolean getPlayInSilentVibrateMode(Context context) {
        return getDefaultPreferences(context).getBoolean(context.getString(R.string.settings_volume_play_in_silent_vibrate_mode_key), false);
    }

    public static boolean getAlwaysPlayInSpeaker(Context context) {
        return getDefaultPreferences(context).getBoolean(context.getString(R.string.settings_play_loud_when_headphones_connected_key), false);
    }

    public static boolean shouldMixWithBackgroundMusic(Context context) {
        return getDefaultPreferences(context).getBoolean(context.getString(R.string.settings_mix_with_background_music_key), false);
    }

    /**
     * Disabling first broadcasts the alarm dismiss action and stops all audio, and only then
     * stores false, so playback is halted before the write. Enabling only stores true. In both
     * cases BackupManager.dataChanged() is called afterwards so the new value goes into the next
     * backup.
     */
    public static void setMasterSwitchEnabled(Context context, boolean isEnabled) {
        if (!isEnabled) {
            Intent intent = new Intent("com.draririx.talkingclock.alarm.ALARM_DISMISS");
            context.sendBroadcast(intent);
            AudioHelper.stopAll();
        }
        getDefaultPreferences(context).edit().putBoolean("master_switch", isEnabled).commit();

        BackupManager bkpMgr = new BackupManager(context);
        bkpMgr.dataChanged();
    }

    /**
     * Defaults to false, so on a fresh install the switch reads as off until
     * setMasterSwitchEnabled(context, true) is called.
     */
    public static boolean isMasterSwitchEnabled(Context context) {
        return getDefaultPreferences(context).getBoolean("master_switch", false);
    }

    /**
     * The priority is committed before refreshNotificationOngoing runs, so any read of this
     * preference during the refresh sees the new value. PREFERENCES_NOTIFICATION_PRIO_OFF (-3) is
     * stored like any other number.
     */
    public static void setNotificationPriorityAndRefreshNotification(Context context, int priority) {
        getDefaultPreferences(context).edit().putInt(context.getString(R.string.settings_notification_key), priority).commit();
        NotificationUtils.refreshNotificationOngoing(context);

        BackupManager bkpMgr = new BackupManager(context);
        bkpMgr.dataChanged();
    }

    public static int getNotificationPriority(Context context) {
        return getDefaultPreferences(context).getInt(context.getString(R.string.settings_notification_key), PREFERENCES_NOTIFICATION_PRIO_SHOW);
    }

    /**
     * Returns one fixed light style id; the context argument has no effect on the result.
     */
    public static int getBetterPickerDialogTheme(Context context) {
        return R.style.BetterPickersDialogFragment_Light;
    }

    public static void setMediaVolumeAlertEnabled(Context context, boolean isEnabled) {
        getDefaultPreferences(context).edit().putBoolean(context.getString(R.string.settings_media_volume_alert_key), isEnabled).commit();
    }

    /**
     * Defaults to true, unlike most flags in this class.
     */
    public static boolean isMediaVolumeAlertEnabled(Context context) {
        return getDefaultPreferences(context).getBoolean(context.getString(R.string.settings_media_volume_alert_key), true);
    }

    /**
     * When nothing is stored, the fallback id is read from an integer resource, so it can differ
     * by resource configuration.
     */
    public static int getLanguageId(Context context) {
        return getDefaultPreferences(context).getInt(context.getString(R.string.settings_language_key), context.getResources().getInteger(R.integer.language_audio_default));
    }

    /**
     * Returns 0 when no format has been chosen.
     */
    public static int getTalkingFormatType(Context context) {
        return getDefaultPreferences(context).getInt(context.getString(R.string.settings_talking_format_time_key), 0);
    }

    public static void saveQuickClockFrequency(Context context, int frequencyInSeconds) {
        getDefaultPreferences(context).edit().putInt(context.getString(R.string.settings_quick_clock_frequency_key), frequencyInSeconds).commit();
    }

    /**
     * The value is in seconds; the default is 5 * 60 = 300 seconds, five minutes.
     */
    public static int getQuickClockFrequency(Context context) {
        return getDefaultPreferences(context).getInt(context.getString(R.string.settings_quick_clock_frequency_key), 5 * 60);
    }

    public static void setQuickClockLeaveAlert(Context context, boolean shouldLeaveAlert) {
        getDefaultPreferences(context).edit().putBoolean(context.getString(R.string.settings_quick_clock_leave_alert_key), shouldLeaveAlert).commit();
    }

    /**
     * Defaults to true until false is stored.
     */
    public static boolean getQuickClockLeaveAlert(Context context) {
        return getDefaultPreferences(context).getBoolean(context.getString(R.string.settings_quick_clock_leave_alert_key), true);
    }

    public static void setTalkingItemDefaultColor(Context context, int colorIntValue) {
        getDefaultPreferences(context).edit().putInt(context.getString(R.string.settings_talking_item_default_color_key), colorIntValue).commit();
    }

    /**
     * Returns 0 when no default color has been set; getTalkingItemDefaultColorByMode returns this
     * value for every mode except RANDOM.
     */
    public static int getTalkingItemDefaultColor(Context context) {
        return getDefaultPreferences(context).getInt(context.getString(R.string.settings_talking_item_default_color_key), 0);
    }

    public static void setTalkingItemDefaultColorModeFirstTime(Context context, boolean firstTimeSetup) {
        getDefaultPreferences(context).edit().putBoolean(context.getString(R.string.settings_talking_item_default_color_mode_first_time_key), firstTimeSetup).commit();
    }

    /**
     * Defaults to true until setTalkingItemDefaultColorModeFirstTime stores false.
     */
    public static boolean getTalkingItemDefaultColorModeFirstTime(Context context) {
        return getDefaultPreferences(context).getBoolean(context.getString(R.string.settings_talking_item_default_color_mode_first_time_key), true);
    }

    public static boolean getWasFreeAppInBg(Context context) {
        return getDefaultPreferences(context).getBoolean(context.getString(R.string.free_app_goes_to_bg_key), false);
    }

    public static void setIsFreeAppInBg(Context context, boolean isFreeAppInBg) {
        getDefaultPreferences(context).edit().putBoolean(context.getString(R.string.free_app_goes_to_bg_key), isFreeAppInBg).commit();
    }

    /**
     * Reads with a default of -1 and stores the pre-incremented value, so on an empty store the
     * first call writes 0 and the second writes 1. getumberOfFreeAppOpenings uses the same -1
     * default, so it returns -1 before any call.
     */
    public static void incrementNumberOfFreeAppOpenings(Context context) {
        int numberOfFreeAppOpenings = getDefaultPreferences(context).getInt(context.getString(R.string.number_of_app_openings_key), -1);
        getDefaultPreferences(context).edit().putInt(context.getString(R.string.number_of_app_openings_key), ++numberOfFreeAppOpenings).commit();
    }

    /**
     * Stores 0, the same value the first increment writes on an empty store.
     */
    public static void resetNumberOfFreeAppOpenings(Context context) {
        getDefaultPreferences(context).edit().putInt(context.getString(R.string.number_of_app_openings_key), 0).commit();
    }

    public static int getumberOfFreeAppOpenings(Context context) {
        return getDefaultPreferences(context).getInt(context.getString(R.string.number_of_app_openings_key), -1);
    }

    public static void setFreeMainActivityStartedTime(Context context, long markTimeValue) {
        getDefaultPreferences(context).edit().putLong(context.getString(R.string.free_main_activity_started_time_key), markTimeValue).commit();
    }

    /**
     * Returns -2 when no start time has been saved.
     */
    public static long getFreeMainActivityStartedTime(Context context) {
        return getDefaultPreferences(context).getLong(context.getString(R.string.free_main_activity_started_time_key), -2);
    }

    public static void resetNumberOfFreeMainActivityOpened(Context context) {
        getDefaultPreferences(context).edit().putInt(context.getString(R.string.free_number_of_main_activity_opened_key), 0).commit();
    }

    /**
     * Unlike the app-openings counter, this one defaults to 0, so the first call on an empty store
     * writes 1.
     */
    public static void incrementNumberOfFreeMainActivityOpened(Context context) {
        int numberOfFreeMainActivityOpened = getDefaultPreferences(context).getInt(context.getString(R.string.free_number_of_main_activity_opened_key), 0);
        getDefaultPreferences(context).edit().putInt(context.getString(R.string.free_number_of_main_activity_opened_key), ++numberOfFreeMainActivityOpened).commit();
    }

    public static int getNumberOfFreeMainctivityOpened(Context context) {
        return getDefaultPreferences(context).getInt(context.getString(R.string.free_number_of_main_activity_opened_key), 0);
    }

    public static void resetNumberOfFreeAddItemActivityOpened(Context context) {
        getDefaultPreferences(context).edit().putInt(context.getString(R.string.free_number_of_add_item_activity_opened_key), 0).commit();
    }

    /**
     * Same read-then-store pattern as the main activity counter, under the add-item key; the first
     * call on an empty store writes 1.
     */
    public static void incrementNumberOfFreeAddItemActivityOpened(Context context) {
        int numberOfFreeMainActivityOpened = getDefaultPreferences(context).getInt(context.getString(R.string.free_number_of_add_item_activity_opened_key), 0);
        getDefaultPreferences(context).edit().putInt(context.getString(R.string.free_number_of_add_item_activity_opened_key), ++numberOfFreeMainActivityOpened).commit();
    }

    public static int getNumberOfFreeAddItemActivityOpened(Context context) {
        return getDefaultPreferences(context).getInt(context.getString(R.string.free_number_of_add_item_activity_opened_key), 0);
    }

    public static void resetNumberOfSettingsActivityOpened(Context context) {
        getDefaultPreferences(context).edit().putInt(context.getString(R.string.number_of_settings_activity_opened_key), 0).commit();
    }

    /**
     * Same pattern under the settings key; it starts from 0, so the first call writes 1.
     */
    public static void incrementNumberOfSettingsActivityOpened(Context context) {
        int numberOfFreeMainActivityOpened = getDefaultPreferences(context).getInt(context.getString(R.string.number_of_settings_activity_opened_key), 0);
        getDefaultPreferences(context).edit().putInt(context.getString(R.string.number_of_settings_activity_opened_key), ++numberOfFreeMainActivityOpened).commit();
    }

    public static int getNumberOfSettingsActivityOpened(Context context) {
        return getDefaultPreferences(context).getInt(context.getString(R.string.number_of_settings_activity_opened_key), 0);
    }

    public static boolean getIsPrivacyPolicyAccepted(Context context) {
        return getDefaultPreferences(context).getBoolean(context.getString(R.string.docomo_privacy_policy_accepted_key), false);
    }

    /**
     * Always stores true and returns the result of commit(), which is false when the write to disk
     * failed; no setter in this class stores false under this key.
     */
    public static boolean setPrivacyPolicyAccepted(Context context) {
        return getDefaultPreferences(context).edit().putBoolean(context.getString(R.string.docomo_privacy_policy_accepted_key), true).commit();
    }

    /**
     * True only when the stored string equals itemSku exactly, so a purchase recorded under one
     * SKU does not count for another.
     */
    public static boolean getIsAddFreeBought(Context context, String itemSku) {
        if (getDefaultPreferences(context).getString(context.getString(R.string.free_is_add_free_bought_key), "").equals(itemSku)) {
            return true;
        }
        return false;
    }

    /**
     * Recording a purchase stores the SKU itself; clearing overwrites it with an empty string
     * rather than removing the key.
     */
    public static void setIsAddFreeBought(Context context, boolean isAddFreeBought, String itemSku) {
        if (isAddFreeBought) {
            getDefaultPreferences(context).edit().putString(context.getString(R.string.free_is_add_free_bought_key), itemSku).commit();
        } else {
            getDefaultPreferences(context).edit().putString(context.getString(R.string.free_is_add_free_bought_key), "").commit();
        }
    }

    public static void setShouldShowStarAppSplash(Context context, boolean shouldShowStarAppSplash) {
        getDefaultPreferences(context).edit().putBoolean(context.getString(R.string.free_should_show_appstar_splash_key), shouldShowStarAppSplash).commit();
    }

    /**
     * Defaults to false until true is stored.
     */
    public static boolean getShouldShowStarAppSplash(Context context) {
        return getDefaultPreferences(context).getBoolean(context.getString(R.string.free_should_show_appstar_splash_key), false);
    }

    public static void setTalkingItemDefaultColorMode(Context context, int modeNumber) {
        getDefaultPreferences(context).edit().putInt(context.getString(R.string.settings_talking_item_default_color_mode_key), modeNumber).commit();
    }

    public static int getTalkingItemDefaultColorMode(Context context) {
        return getDefaultPreferences(context).getInt(context.getString(R.string.settings_talking_item_default_color_mode_key), TALKING_ITEM_DEFAULT_COLOR_MODE_ASK);
    }

    /**
     * Any mode other than RANDOM returns the stored default color, including COLOR, ASK and any
     * unknown stored value. RANDOM returns the current time in milliseconds modulo the colors
     * count, e.g. 1700000000007 % 10 = 7, so the result runs from 0 to count - 1.
     */
    public static int getTalkingItemDefaultColorByMode(Context context) {
        int mode = getTalkingItemDefaultColorMode(context);
        if (mode != TALKING_ITEM_DEFAULT_COLOR_MODE_RANDOM) {
            return getTalkingItemDefaultColor(context);
        }
        return (int) (System.currentTimeMillis() % ColorUtils.getColorsCount(context));
    }

    public static int getTalkingStandardMode(Context context) {
        return getDefaultPreferences(context).getInt(context.getString(R.string.settings_time_display_modes_list_key), TALKING_STANDARD_24H);
    }

    /**
     * Plain literal key, unlike the keys above that are looked up with context.getString.
     */
    private static final String LAST_OTHER_APP_DIALOG_SHOW_TIME = "LAST_OTHER_APP_DIALOG_SHOW_TIME";
}
