/*
 * Builds the US English announcement as audio tokens and as text for speech output, for the
 * current time, elapsed time and time left. When amPmFormat is set, the hour is first passed
 * through ClockUtils.getAmPmHours. Duration phrases give hours and minutes, each followed by its
 * noun form from getQuantityString, and end with one closing word. EN_GB reuses all of this
 * phrasing.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.libs.util.ClockUtils;
import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_One;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class EN extends LanguageLogic {

	/**
	 * Each pair holds the singular and then the plural form; the audio and text tables spell them
	 * the same way.
	 */
	private static final Plurals HOURS = PluralRules_One.createPlurals("hour", "hours");
	private static final Plurals HOURS_TTS = PluralRules_One.createPlurals("hour", "hours");

	private static final Plurals MINUTES = PluralRules_One.createPlurals("minute", "minutes");
	private static final Plurals MINUTES_TTS = PluralRules_One.createPlurals("minute", "minutes");

	private static final Plurals ELAPSED = PluralRules_One.createPlurals("elapsed", "elapsed");
	private static final Plurals ELAPSED_TTS = PluralRules_One.createPlurals("elapsed", "elapsed");

	private static final Plurals LEFT = PluralRules_One.createPlurals("remaining", "remaining");
	private static final Plurals LEFT_TTS = PluralRules_One.createPlurals("remaining", "remaining");

	@Override
	public int getLanguageNameResId() {
		return R.string.settings_language_en;
	}

	@Override
	public Locale getLanguageLocale() {
		return new Locale("en", "US");
	}

	@Override
	protected void speakTime(int hours, final int minutes, final AudioSpokenEntity audioSpokenEntity, final int talkingFormatType, final boolean amPmFormat) {
		// The hour is converted before both branches, so the fused "o" token below also carries
		// the converted hour.
		if (amPmFormat) {
			hours = ClockUtils.getAmPmHours(hours);
		}
		// A whole hour becomes one fused token, so 7:00 gives "7o"; other times keep the hour and
		// the minutes as separate tokens.
		if (minutes == 0) {
			audioSpokenEntity.add(hours + "o");
		} else {
			audioSpokenEntity.add(hours);
			// Minutes under 10 get a leading zero, so 7:05 gives 7 then "05", while 7:45 gives 7
			// then 45.
			if (minutes < 10) audioSpokenEntity.add("0" + minutes); else audioSpokenEntity.add(minutes);
		}
	}

	@Override
	protected void speakTimeTTS(int hours, final int minutes, final TtsStringBuilder ttsSpokenEntity, final int talkingFormatType, final boolean amPmFormat) {
		if (amPmFormat) {
			hours = ClockUtils.getAmPmHours(hours);
		}
		// On the hour the text reads "7 o'clock"; any other minutes go through addTimeMinutes.
		if (minutes == 0) {
			ttsSpokenEntity.add(hours);
			ttsSpokenEntity.add("o'clock");
		} else {
			ttsSpokenEntity.add(hours);
			ttsSpokenEntity.addTimeMinutes(minutes);
		}
	}

	@Override
	protected void speakTimeElapsed(final int hours, final int minutes, final AudioSpokenEntity audioSpokenEntity) {
		// With no minutes the hour count is spoken even when it is 0; 2h 0m gives 2, "hours",
		// "elapsed".
		if (minutes == 0) {
			audioSpokenEntity.add(hours);
			audioSpokenEntity.add(getQuantityString(HOURS, hours));
			audioSpokenEntity.add(getQuantityString(ELAPSED, hours));
		} else {
			// Zero hours are skipped when minutes remain, so 0h 5m gives 5, "minutes", "elapsed",
			// and 1h 30m gives 1, "hour", 30, "minutes", "elapsed".
			if (hours != 0) {
				audioSpokenEntity.add(hours);
				audioSpokenEntity.add(getQuantityString(HOURS, hours));
			}
			audioSpokenEntity.add(minutes);
			audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
			audioSpokenEntity.add(getQuantityString(ELAPSED, minutes));
		}
	}

	@Override
	protected void speakTimeElapsedTTS(final int hours, final int minutes, final TtsStringBuilder ttsSpokenEntity) {
		if (minutes == 0) {
			ttsSpokenEntity.add(hours);
			ttsSpokenEntity.add(getQuantityString(HOURS_TTS, hours));
			ttsSpokenEntity.add(getQuantityString(ELAPSED_TTS, hours));
		} else {
			if (hours != 0) {
				ttsSpokenEntity.add(hours);
				ttsSpokenEntity.add(getQuantityString(HOURS_TTS, hours));
			}
			ttsSpokenEntity.add(minutes);
			ttsSpokenEntity.add(getQuantityString(MINUTES_TTS, minutes));
			ttsSpokenEntity.add(getQuantityString(ELAPSED_TTS, minutes));
		}
	}

	@Override
	protected void speakTimeLeft(final int hours, final int minutes, final AudioSpokenEntity audioSpokenEntity) {
		// Uses the same layout as the elapsed form, with the closing word taken from the LEFT
		// tables.
		if (minutes == 0) {
			audioSpokenEntity.add(hours);
			audioSpokenEntity.add(getQuantityString(HOURS, hours));
			audioSpokenEntity.add(getQuantityString(LEFT, hours));
		} else {
			if (hours != 0) {
				audioSpokenEntity.add(hours);
				audioSpokenEntity.add(getQuantityString(HOURS, hours));
			}
			audioSpokenEntity.add(minutes);
			audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
			audioSpokenEntity.add(getQuantityString(LEFT, minutes));
		}
	}

	@Override
	protected void speakTimeLeftTTS(final int hours, final int minutes, final TtsStringBuilder ttsSpokenEntity) {
		if (minutes == 0) {
			ttsSpokenEntity.add(hours);
			ttsSpokenEntity.add(getQuantityString(HOURS_TTS, hours));
			ttsSpokenEntity.add(getQuantityString(LEFT_TTS, hours));
		} else {
			if (hours != 0) {
				ttsSpokenEntity.add(hours);
				ttsSpokenEntity.add(getQuantityString(HOURS_TTS, hours));
			}
			ttsSpokenEntity.add(minutes);
			ttsSpokenEntity.add(getQuantityString(MINUTES_TTS, minutes));
			ttsSpokenEntity.add(getQuantityString(LEFT_TTS, minutes));
		}
	}

	@Override
	public String getLanguagePrefix() {
		return "en";
	}
}
