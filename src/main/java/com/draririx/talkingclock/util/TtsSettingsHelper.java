/*
 * Checks, once the shared speech engine has started, whether it can speak the chosen clock
 * language, and shows a dialog when support appears, is missing, or the engine's default language
 * has shifted. The public entry point passes a callback to the application's shared audio player.
 * The callback compares the live result with two stored preferences, the last seen engine name and
 * the last unsupported engine language, and then rewrites both, so these values carry state
 * between checks and decide which dialog appears.
 */
package com.draririx.talkingclock.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.audio.AudioQueuePlayer;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.MyApplication;

import java.util.Locale;

public class TtsSettingsHelper {
    /**
     * Does nothing when the language code maps to no language logic; otherwise the work runs later
     * in the callback, and forceWarning makes the incompatible-engine dialog appear even when this
     * mismatch was already recorded for the same engine.
     */
    public static void chceckTts(final Context context, int language, final boolean forceWarning) {
        final LanguageLogic logic = AudioHelper.getLanguageLogic(language);
        if (logic != null) {
            MyApplication.AUDIO_QUEUE_PLAYER.initTtsIfNeeded(new AudioQueuePlayer.OnTtsInitListener() {
                @Override
                public void onTtsInit(TextToSpeech ttsInstance, String engineName, Locale ttsLanguage) {
                    Locale language = logic.getLanguageLocale();
                    // Support needs a live engine, a locale from the language logic and a positive
                    // check by the player; failing any of these counts as incompatible.
                    if (ttsInstance != null && language != null &&
                            MyApplication.AUDIO_QUEUE_PLAYER != null &&
                            MyApplication.AUDIO_QUEUE_PLAYER.isLanguageSupported(ttsInstance, language)) {
                        // TTS supports language
                        if (getDifferentTtsLanguageToUse(context) != null) {
                            // Previously TTS was incompatible, inform user that now it is compatible
                            showYourTtsEngineNowSupportsLanguageDialog(context, logic);
                            // Clearing the stored language makes later supported checks skip this
                            // dialog, so it appears once per recovery.
                            setDifferentTtsLanguageToUse(context, null);
                        }
                    } else {
                        // TTS engine is incompatible
                        if (ttsLanguage != null) {
                            // The stored engine name here still comes from the previous check,
                            // because it is only overwritten at the end of the callback. For
                            // example, the first mismatch finds no stored language and warns,
                            // while a later check on the same engine with "de_DE" stored and no
                            // forceWarning falls through to the next test.
                            if ((engineName != null && !engineName.equals(getTtsEngine(context))) || getDifferentTtsLanguageToUse(context) == null ||  forceWarning) {
                                showTtsIncompatibleEngineDialog(context, logic, ttsInstance, ttsLanguage);
                            } else if (getDifferentTtsLanguageToUse(context) != null && !getDifferentTtsLanguageToUse(context).equals(ttsLanguage.toString())) {
                                // Reached when the same engine is still incompatible but its
                                // locale string differs from the stored one, for example "de_DE"
                                // stored and "fr_FR" now.
                                showDefaultSystemTtsLanguageChangedDialog(context, ttsInstance, logic, ttsLanguage);
                            }
                        }
                        // Records the engine locale as text even when no dialog was shown, so an
                        // unchanged mismatch stays quiet next time; a null locale clears the
                        // record.
                        setDifferentTtsLanguageToUse(context, ttsLanguage != null ? ttsLanguage.toString() : null);
                    }

                    // Saved after all comparisons so the next check compares against this engine.
                    if (engineName != null) {
                        setTtsEngine(context, engineName);
                    }
                }

                @Override
                public void onTtsInitFailed() {
                    // Do nothing
                }
            });
        }
    }

    /**
     * The message names the clock language through its string resource; the negative button opens
     * the system speech settings and the positive one only closes the dialog.
     */
    private static void showTtsIncompatibleEngineDialog(final Context context, LanguageLogic logic, TextToSpeech ttsInstance, Locale ttsLanguage) {
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.tts_settings_tts_engine_incompatible_title))
                .setNegativeButton(context.getString(R.string.tts_settings_tts_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction("com.android.settings.TTS_SETTINGS");
                        // The new-task flag lets startActivity run from a context that is not an
                        // Activity.
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(settingsIntent);
                        dialog.cancel();
                    }
                })
                .setMessage(String.format(context.getString(R.string.tts_settings_tts_engine_incompatible), context.getString(logic.getLanguageNameResId())))
                .setPositiveButton(context.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Same two-button layout as the incompatible-engine dialog, with a message that the engine's
     * default language changed.
     */
    private static void showDefaultSystemTtsLanguageChangedDialog(final Context context, TextToSpeech ttsInstance, LanguageLogic logic, Locale ttsLanguage) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.tts_settings_tts_default_language_changed_title))
                .setMessage(String.format(context.getString(R.string.tts_settings_tts_default_language_changed), context.getString(logic.getLanguageNameResId())))
                .setNegativeButton(context.getString(R.string.tts_settings_tts_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction("com.android.settings.TTS_SETTINGS");
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(settingsIntent);
                        dialog.cancel();
                    }
                })
                .setPositiveButton(context.getString(R.string.tts_settings_ok_understand), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    private static void showYourTtsEngineNowSupportsLanguageDialog(final Context context, LanguageLogic logic) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.tts_settings_tts_engine_supports_language_title))
                .setMessage(String.format(context.getString(R.string.tts_settings_tts_engine_supports_language), context.getString(logic.getLanguageNameResId())))
                .setPositiveButton(context.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    private static void setTtsEngine(Context context, String engineName) {
        // commit writes synchronously, so the value is already stored when a later read happens.
        PrefsUtils.getDefaultPreferences(context).edit().putString(context.getString(R.string.tts_settings_tts_engine_key), engineName).commit();
    }

    private static String getTtsEngine(Context context) {
        return PrefsUtils.getDefaultPreferences(context).getString(context.getString(R.string.tts_settings_tts_engine_key), null);
    }

    private static void setDifferentTtsLanguageToUse(Context context, String language) {
        // Storing null removes the value, so the getter returns its null default, meaning no
        // mismatch is recorded.
        PrefsUtils.getDefaultPreferences(context).edit().putString(context.getString(R.string.tts_settings_tts_language_to_use_key), language).commit();
    }

    private static String getDifferentTtsLanguageToUse(Context context) {
        return PrefsUtils.getDefaultPreferences(context).getString(context.getString(R.string.tts_settings_tts_language_to_use_key), null);
    }
}
