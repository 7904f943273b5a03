package com.draririx.talkingclock.audio;

import android.content.Context;
import android.util.SparseArray;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.libs.util.ClockUtils;
import com.draririx.talkingclock.audio.language.CN;
import com.draririx.talkingclock.audio.language.DE;
import com.draririx.talkingclock.audio.language.EN;
import com.draririx.talkingclock.audio.language.EN_GB;
import com.draririx.talkingclock.audio.language.ES;
import com.draririx.talkingclock.audio.language.FR;
import com.draririx.talkingclock.audio.language.IT;
import com.draririx.talkingclock.audio.language.JA;
import com.draririx.talkingclock.audio.language.KO;
import com.draririx.talkingclock.audio.language.NL;
import com.draririx.talkingclock.audio.language.PL;
import com.draririx.talkingclock.audio.language.PT;
import com.draririx.talkingclock.audio.language.PT_BR;
import com.draririx.talkingclock.audio.language.RU;
import com.draririx.talkingclock.audio.language.SV;
import com.draririx.talkingclock.audio.language.TR;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.util.PrefsUtils;

public class AudioHelper extends com.draririx.libs.audio.AudioHelper {

    /**
     * Languages codes
     */
    public static final int LANGUAGE_PL = 0;
    /**
     * The codes are keys into LANGUAGES, so each must stay unique and match its entry in the
     * static block.
     */
    public static final int LANGUAGE_EN = 1;
    public static final int LANGUAGE_DE = 2;
    public static final int LANGUAGE_ES = 3;
    public static final int LANGUAGE_FR = 4;
    public static final int LANGUAGE_RU = 5;
    public static final int LANGUAGE_JA = 6;
    public static final int LANGUAGE_TR = 7;
    public static final int LANGUAGE_NL = 8;
    public static final int LANGUAGE_SV = 9;
    public static final int LANGUAGE_PT = 10;
    public static final int LANGUAGE_IT = 11;
    public static final int LANGUAGE_EN_GB = 12;
    public static final int LANGUAGE_CN = 13;
    public static final int LANGUAGE_KO = 14;
    public static final int LANGUAGE_PT_BR = 15;

    /**
     * Keyed by the LANGUAGE_ codes; a code without an entry here makes the lookups below return
     * null.
     */
    private static final SparseArray<LanguageLogic> LANGUAGES = new SparseArray<LanguageLogic>();

    static {
        // Each code maps to its own logic, so the order of these calls does not matter.
        LANGUAGES.put(LANGUAGE_PL, new PL());
        LANGUAGES.put(LANGUAGE_EN, new EN());
        LANGUAGES.put(LANGUAGE_DE, new DE());
        LANGUAGES.put(LANGUAGE_FR, new FR());
        LANGUAGES.put(LANGUAGE_ES, new ES());
        LANGUAGES.put(LANGUAGE_RU, new RU());
        LANGUAGES.put(LANGUAGE_JA, new JA());
        LANGUAGES.put(LANGUAGE_TR, new TR());
        LANGUAGES.put(LANGUAGE_NL, new NL());
        LANGUAGES.put(LANGUAGE_SV, new SV());
        LANGUAGES.put(LANGUAGE_PT, new PT());
        LANGUAGES.put(LANGUAGE_IT, new IT());
        LANGUAGES.put(LANGUAGE_EN_GB, new EN_GB());
        LANGUAGES.put(LANGUAGE_CN, new CN());
        LANGUAGES.put(LANGUAGE_KO, new KO());
        LANGUAGES.put(LANGUAGE_PT_BR, new PT_BR());
    }

    /**
     * All of these stop methods go through the single shared queue player in MyApplication.
     */
    public static final void stopAll() {
        MyApplication.AUDIO_QUEUE_PLAYER.stopAll();
    }

    public static final void stopTalkingItem(TalkingItem item) {
        MyApplication.AUDIO_QUEUE_PLAYER.stopTalkingItem(item);
    }

    public static final void stopTalkingPeriod(long id) {
        MyApplication.AUDIO_QUEUE_PLAYER.stopTalkingPeriod(id);
    }

    /**
     * Returns null for a code that has no entry in LANGUAGES.
     */
    public static final LanguageLogic getLanguageLogic(int language) {
        return LANGUAGES.get(language);
    }

    /**
     * Play spoken time
     *
     * @param context Context
     * @param time    time
     * @param language language
     * @param id unique ID - can be used to search for all audios that belong to certain alarm/timer
     * @param useTts speak by text-to-speech instead of the language's sound clips
     */
    public static void playTime(Context context, HoursMinutes time, int language, long id, boolean useTts, int customVolume) {
        // An unregistered language code makes this null, and the method returns without queuing
        // anything.
        final LanguageLogic languageLogic = LANGUAGES.get(language);
        if (languageLogic == null) {
            return;
        }

        // The id and custom volume go into the entity, so a later stop or search by id can find
        // all of its audio.
        AudioSpokenEntity audio = new AudioSpokenEntity(languageLogic, id, customVolume);

        int hours = time.hours;
        final int minutes = time.minutes;
        boolean is24h;

        // Mode 1 converts hours with ClockUtils and speaks in 12-hour form; mode 2 is also 12-hour
        // but passes the hours unchanged; mode 3 and any unrecognised value fall back to 24-hour.
        switch (PrefsUtils.getTalkingStandardMode(context)) {
            case PrefsUtils.TALKING_STANDARD_AM_PM:
                hours = ClockUtils.getAmPmHours(hours);
                is24h = false;
                break;
            case PrefsUtils.TALKING_STANDARD_12H:
                is24h = false;
                break;
            case PrefsUtils.TALKING_STANDARD_24H:
                is24h = true;
                break;
            default:
                is24h = true;

        }

        // The language logic fills the entity with its segments before it is queued, so this must
        // run before play.
        languageLogic.speakTime(hours, minutes, audio, PrefsUtils.getTalkingFormatType(context), !is24h, useTts);

        // start playing the item
        MyApplication.AUDIO_QUEUE_PLAYER.play(context, audio);
    }

    /**
     * Play spoken elapsed time
     *
     * @param context Context
     * @param time    time
     * @param language language
     * @param id unique ID - can be used to search for all audios that belong to certain alarm/timer
     * @param useTts speak by text-to-speech instead of the language's sound clips
     */
    public static void playTimeElapsed(Context context, HoursMinutes time, int language, long id, boolean useTts, int customVolume) {
        // time is empty, do not alert
        if (time.hours == 0 && time.minutes == 0) {
            return;
        }

        final LanguageLogic languageLogic = LANGUAGES.get(language);
        if (languageLogic == null) {
            return;
        }

        AudioSpokenEntity audio = new AudioSpokenEntity(languageLogic, id, customVolume);

        final int hours = time.hours;
        final int minutes = time.minutes;

        languageLogic.speakTimeElapsed(hours, minutes, audio, useTts);

        // start playing the item
        MyApplication.AUDIO_QUEUE_PLAYER.play(context, audio);
    }

    /**
     * Play spoken time left time
     *
     * @param context Context
     * @param time    time
     * @param language language
     * @param id       unique ID - can be used to search for all audios that belong to certain alarm/timer
     * @param useTts speak by text-to-speech instead of the language's sound clips
     */
    public static void playTimeLeft(Context context, HoursMinutes time, int language, long id, boolean useTts, int customVolume) {
        // time is empty, do not alert
        if (time.hours == 0 && time.minutes == 0) {
            return;
        }

        final LanguageLogic languageLogic = LANGUAGES.get(language);
        if (languageLogic == null) {
            return;
        }

        AudioSpokenEntity audio = new AudioSpokenEntity(languageLogic, id, customVolume);

        final int hours = time.hours;
        final int minutes = time.minutes;

        languageLogic.speakTimeLeft(hours, minutes, audio, useTts);

        // start playing the item
        MyApplication.AUDIO_QUEUE_PLAYER.play(context, audio);
    }

    public static void playUri(Context context, String uri, long id, int customVolume) {
        // No language logic is attached here; the entity only carries the uri, id and custom volume.
        AudioSpokenEntity audio = new AudioSpokenEntity(id, customVolume).addUri(uri);
        // start playing the item
        MyApplication.AUDIO_QUEUE_PLAYER.play(context, audio);
    }

    public static void playFile(Context context, String file, long id, int customVolume) {
        // No language logic is attached here; the entity only carries the file, id and custom volume.
        AudioSpokenEntity audio = new AudioSpokenEntity(id, customVolume).addFile(file);
        // start playing the item
        MyApplication.AUDIO_QUEUE_PLAYER.play(context, audio);
    }

    public static void playTTS(Context context, String text, long id, int language, int customVolume) {
        final LanguageLogic languageLogic = LANGUAGES.get(language);
        AudioSpokenEntity audio = new AudioSpokenEntity(languageLogic, id, customVolume).addTTS(text);
        // start playing the item
        MyApplication.AUDIO_QUEUE_PLAYER.play(context, audio);
    }
}
