/*
 * Keeps one shared AudioQueuePlayer and speaks the current time through it. getInstance creates
 * the object on its first call, but the constructor only builds the player. setContext must
 * therefore be called before playTime, which reads the context for the time, the language, the
 * talking format and the volume.
 */
package com.draririx.timeinthedark.audio;

import android.content.Context;
import android.preference.PreferenceManager;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.nightclockbase.R;
import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.audio.AudioQueuePlayer;
import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.timeinthedark.utils.MyUtils;

public class PlayerSingleton {
    private static PlayerSingleton instance;
    /**
     * Static and created only in the constructor, so it stays bound to the context passed on the
     * first getInstance call; contexts passed to later calls do not reach it.
     */
    private static AudioQueuePlayer player;
    private static AudioSpokenEntity audioSpokenEntity;
    public static final int TIME_FORMAT_12H = 0;
    public static final int TIME_FORMAT_24H = 1;
    public static final int TIME_FORMAT_DEFAULT = 2;


    private Context context;
    public boolean isPlayerPlaying;
    public boolean wasRingerModeRegulated;

    private PlayerSingleton(Context context) {
        player = new AudioQueuePlayer(context);
    }


    public static synchronized PlayerSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerSingleton(context);
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void playTime() {
        HoursMinutes actualTime = MyUtils.getActualTime(context);
        LanguageLogic language = AudioHelper.getLanguageLogic(PrefsUtils.getLanguageId(context));
        int talkingFormatType = PrefsUtils.getTalkingFormatType(context);

        // Volume falls back to 0 when the preference key is unset.
        int volume = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.settings_volume_key), 0);
        audioSpokenEntity = new AudioSpokenEntity(language, 1L, volume);
        // The same entity goes to speakTime and then to play, so the language step always runs
        // before playback starts.
        language.speakTime(actualTime.hours, actualTime.minutes, audioSpokenEntity, talkingFormatType, false, false);

        player.play(context, audioSpokenEntity);
    }

    public AudioQueuePlayer getPlayer() {
        return player;
    }

    public void setIsPlayerPlaying(boolean isPlaying) {
        this.isPlayerPlaying = isPlaying;
    }

}
