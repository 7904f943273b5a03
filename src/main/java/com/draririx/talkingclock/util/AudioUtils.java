package com.draririx.talkingclock.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.widget.CheckBox;

import com.draririx.libs.util.DoNotShowAgaimDialogHelper;
import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.lib.R;

/**
 * Audio utility class.
 */
public class AudioUtils {

    private static final int VOLUME_LEVEL_CONSIDERED_AS_MUTED = 0;

    /* Stream volume level at or below which the media stream is considered muted */
    private static final int MUSIC_STREAM_VOLUME_LEVEL_CONSIDERED_AS_MUTED = 0;

    /* Keep track of "Media volume alert" dialog to prevent possible duplicates */
    private static boolean mediaVolumeAlertDialogIsShowing;

    /**
     * One shared listener clears the flag on any dismissal (OK, back or outside tap), so a later
     * call can show the dialog again.
     */
    private static final DialogInterface.OnDismissListener ON_DISMISS_LISTENER = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mediaVolumeAlertDialogIsShowing = false;
        }
    };

    /**
     * Show "Your device is in muted mode" alert dialog if media volume/stream in current device is muted.
     * Does nothing if dialog is already showing.
     */
    public static void showMediaVolumeAlertIfMuted(final Context context) {
        if (PrefsUtils.isMasterSwitchEnabled(context) && isMutedAndMediaVolumeAlertEnabled(context)) {
            showMediaVolumeAlertDialog(context);
        }
    }

    /**
     * Show "Your device is in muted mode" alert dialog if media volume/stream in current device is muted AND
     * there is at least one talking period active in database.
     * Does nothing if dialog is already showing or master switch is disabled.
     */
    public static void showMediaVolumeAlertIfMutedAndAnythingIsTalking(final Context context) {
        showMediaVolumeAlertIfMutedAndAnythingIsTalking(context, PrefsUtils.isMasterSwitchEnabled(context));
    }

    /**
     * Show "Your device is in muted mode" alert dialog if media volume/stream in current device is muted AND
     * there is at least one talking period active in database.
     * Does nothing if dialog is already showing or withEnabledMasterSwitch is false.
     */
    public static void showMediaVolumeAlertIfMutedAndAnythingIsTalking(final Context context, boolean withEnabledMasterSwitch) {
        if (withEnabledMasterSwitch && isMutedAndMediaVolumeAlertEnabled(context)) {
            // Database query; it only runs after the cheaper mute and preference checks pass.
            boolean talkingPeriodEnabled = (new TalkingPeriodDao()).getEnabledTalkingPeriodsCount(DbHelper.getDbHelper(context)) > 0 ;
            if (talkingPeriodEnabled) {
                showMediaVolumeAlertDialog(context);
            }
        }
    }


    /**
     * Check if media volume/stream is muted in current
     * device (or the app's own volume is muted) and media volume
     * alert is not "disabled by user".
     * This is considered as muted and user can't hear clock functionality.
     */
    private static boolean isMutedAndMediaVolumeAlertEnabled(final Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Counts as muted when the system stream is at 0, or when the app uses its own volume and
        // that volume is 0.
        boolean mediaStreamIsMuted = (am.getStreamVolume(AudioHelper.STREAM_TYPE) <= MUSIC_STREAM_VOLUME_LEVEL_CONSIDERED_AS_MUTED
                || (!PrefsUtils.getUseSystemVolume(context) && PrefsUtils.getVolumeInt(context) <= VOLUME_LEVEL_CONSIDERED_AS_MUTED));

        return mediaStreamIsMuted && PrefsUtils.isMediaVolumeAlertEnabled(context);
    }

    /**
     * Show standard "Your device is in muted mode" alert dialog.
     * Does nothing if dialog is already showing or playInSilentVibrateMode is true.
     */
    private static void showMediaVolumeAlertDialog(final Context context) {
        // With the app's own volume above 0, a muted system stream alone does not show the dialog.
        // Playing in silent/vibrate mode also suppresses it.
        if (mediaVolumeAlertDialogIsShowing ||
                (!PrefsUtils.getUseSystemVolume(context) && PrefsUtils.getVolumeInt(context) > VOLUME_LEVEL_CONSIDERED_AS_MUTED)
                || PrefsUtils.getPlayInSilentVibrateMode(context)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.media_volume_alert_dialog_title);
        builder.setMessage(R.string.media_volume_alert_dialog_text);
        final AlertDialog dialog = builder.create();
        // The checkbox is captured before the button is set, so the OK handler can read its state.
        final CheckBox dontShowAgainCheckBox = DoNotShowAgaimDialogHelper.addToAlertDialog(dialog);
        dialog.setOnDismissListener(ON_DISMISS_LISTENER);
        dialog.setVolumeControlStream(AudioHelper.STREAM_TYPE);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only OK with the box ticked disables future alerts. Any other dismissal leaves
                // them enabled.
                if (dontShowAgainCheckBox.isChecked()) {
                    PrefsUtils.setMediaVolumeAlertEnabled(context, false);
                }
            }
        });
        dialog.show();
        // The flag is static and process-wide, so at most one alert shows across all contexts
        // until it is dismissed.
        mediaVolumeAlertDialogIsShowing = true;
        GoogleAnalyticsUtils.logEvent(context, GoogleAnalyticsUtils.ENTER_APP_MUTED_DIALOG);
    }
}
