/*
 * Builds the Spanish announcement as audio tokens and as text for speech output, for the current
 * time, elapsed time and time left. The verb before the number agrees with the count. Each phrase
 * picks its opening word from a Plurals table using the hour count, or the minute count when there
 * are no hours. Parts of a duration are joined with "y". An hour value of 1 becomes the token "1a"
 * or the text "una".
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_One;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class ES extends LanguageLogic {

	/**
	 * Singular then plural: the hour count chooses between the "es_la" and "son_las" openings.
	 */
	private static final Plurals IT_IS = PluralRules_One.createPlurals("es_la", "son_las");
	private static final Plurals IT_IS_TTS = PluralRules_One.createPlurals("Es la", "Son las");

	private static final Plurals HOURS = PluralRules_One.createPlurals("hora", "horas");
	private static final Plurals HOURS_TTS = PluralRules_One.createPlurals("hora", "horas");

	private static final Plurals MINUTES = PluralRules_One.createPlurals("minuto", "minutos");
	private static final Plurals MINUTES_TTS = PluralRules_One.createPlurals("minuto", "minutos");

	private static final Plurals ELAPSED = PluralRules_One.createPlurals("ha_pasado", "han_pasado");
	private static final Plurals ELAPSED_TTS = PluralRules_One.createPlurals("ha pasado", "han pasado");

	private static final Plurals LEFT = PluralRules_One.createPlurals("queda", "quedan");
	private static final Plurals LEFT_TTS = PluralRules_One.createPlurals("queda", "quedan");

	@Override
	public int getLanguageNameResId() {
		return R.string.settings_language_es;
	}

	@Override
	public Locale getLanguageLocale() {
		return new Locale("es", "ES");
	}

	@Override
	protected void speakTime(int hours, final int minutes, final AudioSpokenEntity audioSpokenEntity, final int talkingFormatType, final boolean amPmFormat) {
		// Midnight is spoken as 24, which also makes the opening take its plural form.
		if (hours == 0) hours = 24;
		audioSpokenEntity.add(getQuantityString(IT_IS, hours));
		// Both 1 and 21 use the fused "a" token, so 21:05 gives "son_las", "21a", "y", 5.
		if (hours == 1 || hours == 21) {
			audioSpokenEntity.add(hours + "a");
		} else {
			audioSpokenEntity.add(hours);
		}
		// A whole hour ends after the hour number, with no "y" and no minutes.
		if (minutes != 0) {
			audioSpokenEntity.add("y");
			audioSpokenEntity.add(minutes);
		}
	}

	@Override
	protected void speakTimeTTS(int hours, final int minutes, final TtsStringBuilder ttsSpokenEntity, final int talkingFormatType, final boolean amPmFormat) {
		// The text form adds no "y" of its own and passes the minutes, including 0, to
		// addTimeMinutes.
		if (hours == 0) hours = 24;
		ttsSpokenEntity.add(getQuantityString(IT_IS_TTS, hours));
		ttsSpokenEntity.add(hours);
		ttsSpokenEntity.addTimeMinutes(minutes);
	}

	@Override
	protected void speakTimeElapsed(final int hours, final int minutes, final AudioSpokenEntity audioSpokenEntity) {
		// With no hours the verb agrees with the minutes, so 0h 5m gives "han_pasado", 5,
		// "minutos".
		if (hours == 0) {
			audioSpokenEntity.add(getQuantityString(ELAPSED, minutes));
			audioSpokenEntity.add(minutes);
			audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
		} else {
			// Otherwise the verb agrees with the hours only, so 1h 20m gives "ha_pasado", "1a",
			// "hora", "y", 20, "minutos".
			audioSpokenEntity.add(getQuantityString(ELAPSED, hours));
			// Unlike the time of day, 21 is not special here, because only 1 is checked.
			if (hours == 1) {
				audioSpokenEntity.add(hours + "a");
			} else {
				audioSpokenEntity.add(hours);
			}
			audioSpokenEntity.add(getQuantityString(HOURS, hours));

			if (minutes != 0) {
				audioSpokenEntity.add("y");
				audioSpokenEntity.add(minutes);
				audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
			}
		}
	}

	@Override
	protected void speakTimeElapsedTTS(final int hours, final int minutes, final TtsStringBuilder ttsSpokenEntity) {
		if (hours == 0) {
			ttsSpokenEntity.add(getQuantityString(ELAPSED_TTS, minutes));
			ttsSpokenEntity.add(minutes);
			ttsSpokenEntity.add(getQuantityString(MINUTES_TTS, minutes));
		} else {
			ttsSpokenEntity.add(getQuantityString(ELAPSED_TTS, hours));
			if (hours == 1) {
				// The text form writes the word "una" where the audio uses the "1a" token.
				ttsSpokenEntity.add("una");
			} else {
				ttsSpokenEntity.add(hours);
			}
			ttsSpokenEntity.add(getQuantityString(HOURS_TTS, hours));

			if (minutes != 0) {
				ttsSpokenEntity.add("y");
				ttsSpokenEntity.add(minutes);
				ttsSpokenEntity.add(getQuantityString(MINUTES_TTS, minutes));
			}
		}
	}

	@Override
	protected void speakTimeLeft(final int hours, final int minutes, final AudioSpokenEntity audioSpokenEntity) {
		if (hours == 0) {
			// Time left follows the same order as elapsed time, with "queda" or "quedan" in front.
			audioSpokenEntity.add(getQuantityString(LEFT, minutes));
			audioSpokenEntity.add(minutes);
			audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
		} else {
			audioSpokenEntity.add(getQuantityString(LEFT, hours));
			if (hours == 1) {
				audioSpokenEntity.add(hours + "a");
			} else {
				audioSpokenEntity.add(hours);
			}
			audioSpokenEntity.add(getQuantityString(HOURS, hours));

			if (minutes != 0) {
				audioSpokenEntity.add("y");
				audioSpokenEntity.add(minutes);
				audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
			}
		}
	}

	@Override
	protected void speakTimeLeftTTS(final int hours, final int minutes, final TtsStringBuilder ttsSpokenEntity) {
		if (hours == 0) {
			ttsSpokenEntity.add(getQuantityString(LEFT_TTS, minutes));
			ttsSpokenEntity.add(minutes);
			ttsSpokenEntity.add(getQuantityString(MINUTES_TTS, minutes));
		} else {
			ttsSpokenEntity.add(getQuantityString(LEFT_TTS, hours));
			if (hours == 1) {
				ttsSpokenEntity.add("una");
			} else {
				ttsSpokenEntity.add(hours);
			}
			ttsSpokenEntity.add(getQuantityString(HOURS_TTS, hours));

			if (minutes != 0) {
				ttsSpokenEntity.add("y");
				ttsSpokenEntity.add(minutes);
				ttsSpokenEntity.add(getQuantityString(MINUTES_TTS, minutes));
			}
		}
	}

	@Override
	public String getLanguagePrefix() {
		return "es";
	}

}
