/*
 * Builds the German announcement as audio tokens and as text for speech output, covering the
 * current time, elapsed time and time left. Words that change with the count come from the Plurals
 * tables through getQuantityString. The audio tokens come from lowercase tables and the text from
 * capitalized ones. Duration phrases put the count before the noun. The two formatEineOrValue
 * helpers turn the value 1 into "eine".
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_One;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class DE extends LanguageLogic {

	/**
	 * Each pair gives the singular and then the plural form; the audio tables use lowercase token
	 * spellings and the TTS tables the written words.
	 */
	private static final Plurals HOURS = PluralRules_One.createPlurals("stunde", "stunden");
	private static final Plurals HOURS_TTS = PluralRules_One.createPlurals("Stunde", "Stunden");

	private static final Plurals MINUTES = PluralRules_One.createPlurals("minute", "minuten");
	private static final Plurals MINUTES_TTS = PluralRules_One.createPlurals("Minute", "Minuten");

	/**
	 * Both forms are the same, so the count passed with these tables never changes the word.
	 */
	private static final Plurals ELAPSED = PluralRules_One.createPlurals("vorbei", "vorbei");
	private static final Plurals ELAPSED_TTS = PluralRules_One.createPlurals("vorbei", "vorbei");

	private static final Plurals LEFT = PluralRules_One.createPlurals("noch", "noch");
	private static final Plurals LEFT_TTS = PluralRules_One.createPlurals("noch", "noch");

	@Override
	public int getLanguageNameResId() {
		return R.string.settings_language_de;
	}

	@Override
	public Locale getLanguageLocale() {
		return new Locale("de", "DE");
	}

	@Override
	protected void speakTime(int hours, int minutes, AudioSpokenEntity audioSpokenEntity, int talkingFormatType, boolean amPmFormat) {
		// Hour 24 is spoken as 0, so midnight gives "es_ist", 0, "uhr".
		if (hours == 24) {
			hours = 0;
		}
		audioSpokenEntity.add("es_ist");
		// Only the hour 1 takes "ein", so 1:15 gives "es_ist", "ein", "uhr", 15. Whole hours leave
		// the minutes out.
		if (hours == 1) audioSpokenEntity.add("ein"); else audioSpokenEntity.add(hours);
		audioSpokenEntity.add("uhr");
		if (minutes != 0) audioSpokenEntity.add(minutes);
	}

	@Override
	protected void speakTimeTTS(int hours, int minutes, TtsStringBuilder ttsSpokenEntity, int talkingFormatType, boolean amPmFormat) {
		if (hours == 24) {
			hours = 0;
		}
		ttsSpokenEntity.add("Es ist");
		// The text form writes the hour as a number even for 1, unlike the audio tokens.
		ttsSpokenEntity.add(hours);
		ttsSpokenEntity.add("Uhr");
		if (minutes != 0) ttsSpokenEntity.add(minutes);
	}

	@Override
	protected void speakTimeElapsed(final int hours, final int minutes, final AudioSpokenEntity audioSpokenEntity) {
		// With no hours only the minutes are spoken, and the closing word follows the minute
		// count. 0h 1m gives "eine", "minute", "vorbei".
		if (hours == 0) {
			formatEineOrValue(audioSpokenEntity, minutes);
			audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
			audioSpokenEntity.add(getQuantityString(ELAPSED, minutes));
		} else {
			formatEineOrValue(audioSpokenEntity, hours);
			audioSpokenEntity.add(getQuantityString(HOURS, hours));
			if (minutes != 0) {
				formatEineOrValue(audioSpokenEntity, minutes);
				audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
			}
			// Here the closing word follows the hour count, so 2h 1m gives 2, "stunden", "eine",
			// "minute", "vorbei".
			audioSpokenEntity.add(getQuantityString(ELAPSED, hours));
		}
	}

	@Override
	protected void speakTimeElapsedTTS(final int hours, final int minutes, final TtsStringBuilder ttsSpokenEntity) {
		if (hours == 0) {
			ttsSpokenEntity.add(formatEineOrValueTTS(minutes));
			ttsSpokenEntity.add(getQuantityString(MINUTES_TTS, minutes));
			ttsSpokenEntity.add(getQuantityString(ELAPSED_TTS, minutes));
		} else {
			ttsSpokenEntity.add(formatEineOrValueTTS(hours));
			ttsSpokenEntity.add(getQuantityString(HOURS_TTS, hours));
			if (minutes != 0) {
				ttsSpokenEntity.add(formatEineOrValueTTS(minutes));
				ttsSpokenEntity.add(getQuantityString(MINUTES_TTS, minutes));
			}
			ttsSpokenEntity.add(getQuantityString(ELAPSED_TTS, hours));
		}
	}

	@Override
	protected void speakTimeLeft(final int hours, final int minutes, final AudioSpokenEntity audioSpokenEntity) {
		if (hours == 0) {
			// The time-left phrase puts "noch" first, then uses the same count and noun order as
			// the elapsed form.
			audioSpokenEntity.add(getQuantityString(LEFT, minutes));
			formatEineOrValue(audioSpokenEntity, minutes);
			audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
		} else {
			audioSpokenEntity.add(getQuantityString(LEFT, hours));
			formatEineOrValue(audioSpokenEntity, hours);
			audioSpokenEntity.add(getQuantityString(HOURS, hours));
			if (minutes != 0) {
				formatEineOrValue(audioSpokenEntity, minutes);
				audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
			}
		}
	}

	@Override
	protected void speakTimeLeftTTS(final int hours, final int minutes, final TtsStringBuilder ttsSpokenEntity) {
		if (hours == 0) {
			ttsSpokenEntity.add(getQuantityString(LEFT_TTS, minutes));
			ttsSpokenEntity.add(formatEineOrValueTTS(minutes));
			ttsSpokenEntity.add(getQuantityString(MINUTES_TTS, minutes));
		} else {
			ttsSpokenEntity.add(getQuantityString(LEFT_TTS, hours));
			ttsSpokenEntity.add(formatEineOrValueTTS(hours));
			ttsSpokenEntity.add(getQuantityString(HOURS_TTS, hours));
			if (minutes != 0) {
				ttsSpokenEntity.add(formatEineOrValueTTS(minutes));
				ttsSpokenEntity.add(getQuantityString(MINUTES_TTS, minutes));
			}
		}
	}

	private final void formatEineOrValue(final AudioSpokenEntity audioSpokenEntity, final int value) {
		// Only exactly 1 becomes the word; 0 and larger values are added as numbers.
		if (value == 1) {
			audioSpokenEntity.add("eine");
		} else {
			audioSpokenEntity.add(value);
		}
	}

	private final String formatEineOrValueTTS(final int value) {
		if (value == 1) return "eine";
		return String.valueOf(value);
	}

	@Override
	public String getLanguagePrefix() {
		return "de";
	}
}
