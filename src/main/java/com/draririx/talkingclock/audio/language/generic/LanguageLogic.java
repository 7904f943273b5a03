/*
 * Turns an hour and minute value into spoken output for one language, either as queued audio clips
 * or as one sentence for text-to-speech. Subclasses implement three pairs of hooks: clock time,
 * time elapsed and time left. Each public overload creates a new TtsStringBuilder on every TTS
 * call, so words never carry over from one phrase to the next. Plural word choice goes through
 * getQuantityString and the PluralRules bound to each Plurals.
 */
package com.draririx.talkingclock.audio.language.generic;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.plurals.PluralRules;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.util.ClockUtils;

import java.util.Locale;

/**
 * Each language supplies two forms of every phrase: queued audio clips and a plain TTS string. The
 * final public methods pick between them with useTts.
 */
public abstract class LanguageLogic {

    public abstract String getLanguagePrefix();

    protected abstract void speakTime(int hours, int minutes, final AudioSpokenEntity audioSpokenEntity, int talkingFormatType, boolean amPmFormat);

    protected abstract void speakTimeTTS(int hours, int minutes, final TtsStringBuilder ttsStringBuilder, int talkingFormatType, boolean amPmFormat);

    protected abstract void speakTimeElapsed(int hours, int minutes, final AudioSpokenEntity audioSpokenEntity);

    protected abstract void speakTimeElapsedTTS(int hours, int minutes, final TtsStringBuilder ttsStringBuilder);

    protected abstract void speakTimeLeft(final int hours, final int minutes, final AudioSpokenEntity audioSpokenEntity);

    protected abstract void speakTimeLeftTTS(final int hours, final int minutes, final TtsStringBuilder ttsStringBuilder);

	public abstract int getLanguageNameResId();

    public abstract Locale getLanguageLocale();

    /**
     * Delegates to the PluralRules stored in the Plurals object, so a Plurals always uses the
     * language rules it was created with.
     */
    protected String getQuantityString(Plurals plurals, int quantity) {
        PluralRules rules = plurals.getPluralRules();
        return rules.getString(plurals, quantity);
    }

    /**
     * With useTts the whole phrase is built into one string and passed to addTTS in a single
     * call. Otherwise the subclass adds its own entries to audioSpokenEntity.
     */
    final public void speakTime(int hours, int minutes, final AudioSpokenEntity audioSpokenEntity, int talkingFormatType, boolean amPmFormat, boolean useTts) {
        if (useTts) {
            TtsStringBuilder ttsStringBuilder = new TtsStringBuilder();
            speakTimeTTS(hours, minutes, ttsStringBuilder, talkingFormatType, amPmFormat);
            audioSpokenEntity.addTTS(ttsStringBuilder.toString());
        } else {
            speakTime(hours, minutes, audioSpokenEntity, talkingFormatType, amPmFormat);
        }
    }

    /**
     * Uses the same dispatch as speakTime: the TTS hook writes into a new builder, and the
     * finished sentence becomes a single addTTS entry.
     */
    final public void speakTimeElapsed(int hours, int minutes, final AudioSpokenEntity audioSpokenEntity, boolean useTts) {
        if (useTts) {
            TtsStringBuilder ttsStringBuilder = new TtsStringBuilder();
            speakTimeElapsedTTS(hours, minutes, ttsStringBuilder);
            audioSpokenEntity.addTTS(ttsStringBuilder.toString());
        } else {
            speakTimeElapsed(hours, minutes, audioSpokenEntity);
        }
    }

    /**
     * Mirrors speakTimeElapsed for the remaining-time phrase.
     */
    final public void speakTimeLeft(final int hours, final int minutes, final AudioSpokenEntity audioSpokenEntity, boolean useTts) {
        if (useTts) {
            TtsStringBuilder ttsStringBuilder = new TtsStringBuilder();
            speakTimeLeftTTS(hours, minutes, ttsStringBuilder);
            audioSpokenEntity.addTTS(ttsStringBuilder.toString());
        } else {
            speakTimeLeft(hours, minutes, audioSpokenEntity);
        }
    }

    /**
     * Collects the words of one TTS sentence. It has no reset method, so each phrase needs its own
     * builder.
     */
    public static final class TtsStringBuilder {

        private final StringBuilder stringBuilder = new StringBuilder();

        public void add(final String s) {
            // A separator goes only between words, never before the first: add("it's") then add(5)
            // gives "it's 5".
            if (stringBuilder.length() > 0) {
                stringBuilder.append(' ');
            }
            stringBuilder.append(s);
        }

        public void add(final int i) {
            add(String.valueOf(i));
        }

        /**
         * Joins text to the previous word with no space; for example, add(5) followed by
         * addWithoutSpace("pm") yields "5pm".
         */
        public void addWithoutSpace(final String s) {
            stringBuilder.append(s);
        }

        public void addWithoutSpace(final int s) {
            addWithoutSpace(String.valueOf(s));
        }

        public void addTimeMinutes(final int minutes) {
            // No space goes before the colon, so after add(7) the result is "7:" followed by the
            // minutes as formatted by ClockUtils.
            stringBuilder.append(':').append(ClockUtils.getNumberStringWithLeadingZero(minutes));
        }

        @Override
        public String toString() {
            return stringBuilder.toString();
        }
    }
}
