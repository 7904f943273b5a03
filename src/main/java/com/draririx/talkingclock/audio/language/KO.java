/*
 * Produces Korean phrases for a clock time and for elapsed or remaining durations, as audio tokens
 * on an AudioSpokenEntity and as Korean text on a TtsStringBuilder. Only the clock-time methods
 * read amPm, converting the hour with ClockUtils.getAmPmHours when it is set. The duration methods
 * add the hour part and the minute part independently and always end with a fixed closing word,
 * with no plural lookup.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.libs.util.ClockUtils;
import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class KO extends LanguageLogic {

    public int getLanguageNameResId() {
        return R.string.settings_language_ko;
    }

    public Locale getLanguageLocale() {
        return new Locale("ko", "KR");
    }

    @Override
    protected final void speakTime(int hours, int minutes, AudioSpokenEntity speaker, int context, boolean amPm) {
        // In 24-hour mode the hour is spoken as given, so 0 stays 0h; minutes appear only when
        // nonzero, as a number followed by m.
        int spokenHours = (amPm) ? ClockUtils.getAmPmHours(hours) : hours;
        speaker.add(spokenHours + "h");
        if (minutes != 0) {
            speaker.add(minutes + "m");
        }
    }

    @Override
    protected void speakTimeTTS(int hours, int minutes, TtsStringBuilder speaker, int style, boolean amPm) {

        int spokenHours = (amPm) ? ClockUtils.getAmPmHours(hours) : hours;

        speaker.addWithoutSpace(spokenHours);
        speaker.addTimeMinutes(minutes);
    }

    @Override
    protected final void speakTimeElapsed(int hours, int minutes, AudioSpokenEntity speaker) {
        // kan is added only before a minute part, so 3h 0m gives 3h then elapsed, and 0h 0m gives
        // only elapsed.
        if (hours != 0) {
            speaker.add(hours + "h");
        }

        if (minutes != 0) {
            speaker.add("kan");
            speaker.add(minutes + "m");
        }

        speaker.add("elapsed");
    }

    @Override
    protected void speakTimeElapsedTTS(int hours, int minutes, TtsStringBuilder speaker) {

        if (hours != 0) {
            speaker.addWithoutSpace(formatHoursOrMinutesTTS(hours));
            speaker.addWithoutSpace("시");
        }

        // The 간 piece is added whenever minutes are nonzero, directly after the hour piece when
        // there is one. The minute number then goes through add rather than addWithoutSpace.
        if (minutes != 0) {
            speaker.addWithoutSpace("간");
            speaker.add(formatHoursOrMinutesTTS(minutes));
            speaker.addWithoutSpace("분");
        }
        speaker.add("경과");
    }

    @Override
    protected void speakTimeLeft(int hours, int minutes, AudioSpokenEntity speaker) {
        if (hours != 0) {
            speaker.add(hours + "h");
        }

        if (minutes != 0) {
            speaker.add("kan");
            speaker.add(minutes + "m");
        }

        speaker.add("nam_assseubnida");
    }

    @Override
    protected void speakTimeLeftTTS(int hours, int minutes, TtsStringBuilder speaker) {

        if (hours != 0) {
            speaker.addWithoutSpace(formatHoursOrMinutesTTS(hours));
            speaker.addWithoutSpace("시");
        }

        if (minutes != 0) {

            speaker.addWithoutSpace("간");

            speaker.add(formatHoursOrMinutesTTS(minutes));

            speaker.addWithoutSpace("분");
        }
        speaker.add("남았습니다");
    }

    /**
     * Returns the plain decimal digits; for example, 7 becomes "7".
     */
    private final String formatHoursOrMinutesTTS(int hoursOrMinutes) {
        return String.valueOf(hoursOrMinutes);
    }

	/* ==================================================================
	 * Language specific overrides
	 * ================================================================== */

    /**
     * Return 2 letter locale prefix
     *
     * @return "ko"
     */
    public String getLanguagePrefix() {
        return "ko";
    }
}
