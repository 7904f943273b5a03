/*
 * Builds the French announcement as audio tokens and as text for speech output, for the current
 * time, elapsed time and time left. Nouns come from Plurals tables built with PluralRules_French
 * and are read through getQuantityString. The time of day puts the hour noun after the hour
 * number. Elapsed time ends with the "passee" word, and time left starts with "il_reste".
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_French;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class FR extends LanguageLogic {

	/**
	 * Each table takes the singular and then the plural spelling; the audio tables use token
	 * spellings without accents and the text tables the written words.
	 */
	private static final Plurals HOURS = PluralRules_French.createPlurals("heure", "heures");
	private static final Plurals HOURS_TTS = PluralRules_French.createPlurals("heure", "heures");

	private static final Plurals MINUTES = PluralRules_French.createPlurals("minute", "minute");
	private static final Plurals MINUTES_TTS = PluralRules_French.createPlurals("minute", "minute");

	private static final Plurals ELAPSED = PluralRules_French.createPlurals("passee", "passee");
	private static final Plurals ELAPSED_TTS = PluralRules_French.createPlurals("passée", "passée");

	private static final Plurals LEFT = PluralRules_French.createPlurals("il_reste", "il_reste");
	private static final Plurals LEFT_TTS = PluralRules_French.createPlurals("Il reste", "Il reste");

	@Override
	public int getLanguageNameResId() {
		return R.string.settings_language_fr;
	}

	@Override
	public Locale getLanguageLocale() {
		return new Locale("fr", "FR");
	}

	@Override
	protected void speakTime(int hours, final int minutes, final AudioSpokenEntity audioSpokenEntity, final int talkingFormatType, final boolean amPmFormat) {
		// Midnight is spoken as 24, so 0:10 gives "il_est", 24, the hour noun form for 24, then
		// 10.
		if (hours == 0) {
			hours = 24;
		}
		audioSpokenEntity.add("il_est");
		audioSpokenEntity.add(hours);
		audioSpokenEntity.add(getQuantityString(HOURS, hours));
		// Minutes follow the hour noun with no word of their own and are left out on a whole hour.
		if (minutes != 0) audioSpokenEntity.add(minutes);
	}

	@Override
	protected void speakTimeTTS(int hours, final int minutes, final TtsStringBuilder ttsSpokenEntity, final int talkingFormatType, final boolean amPmFormat) {
		if (hours == 0) {
			hours = 24;
		}
		ttsSpokenEntity.add("Il est");
		ttsSpokenEntity.add(hours);
		ttsSpokenEntity.add(getQuantityString(HOURS_TTS, hours));
		if (minutes != 0) ttsSpokenEntity.add(minutes);
	}

	@Override
	protected void speakTimeElapsed(final int hours, final int minutes, final AudioSpokenEntity audioSpokenEntity) {
		// With no minutes the hour count is spoken even when it is 0, and the closing word follows
		// the hour count.
		if (minutes == 0) {
			audioSpokenEntity.add(hours);
			audioSpokenEntity.add(getQuantityString(HOURS, hours));
			audioSpokenEntity.add(getQuantityString(ELAPSED, hours));
		} else {
			// Zero hours are skipped when minutes remain. 1h 30m gives 1, the hour noun, 30, the
			// minute noun, then the closing word chosen by the minute count.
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
		// Time left puts "il_reste" first. With no hours only minutes are spoken, so 0h 5m gives
		// "il_reste", 5 and the minute noun.
		if (hours == 0) {
			audioSpokenEntity.add(getQuantityString(LEFT, minutes));
			audioSpokenEntity.add(minutes);
			audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
		} else {
			audioSpokenEntity.add(getQuantityString(LEFT, hours));
			audioSpokenEntity.add(hours);
			audioSpokenEntity.add(getQuantityString(HOURS, hours));
			// Minutes follow the hours directly, with no joining word.
			if (minutes != 0) {
				audioSpokenEntity.add(minutes);
				audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
			}
		}
	}

	@Override
	protected void speakTimeLeftTTS(final int hours, final int minutes, final TtsStringBuilder ttsSpokenEntity) {
		if (hours == 0) {
			// The text form follows the audio tokens step for step, using the accented spellings.
			ttsSpokenEntity.add(getQuantityString(LEFT_TTS, minutes));
			ttsSpokenEntity.add(minutes);
			ttsSpokenEntity.add(getQuantityString(MINUTES_TTS, minutes));
		} else {
			ttsSpokenEntity.add(getQuantityString(LEFT_TTS, hours));
			ttsSpokenEntity.add(hours);
			ttsSpokenEntity.add(getQuantityString(HOURS_TTS, hours));
			if (minutes != 0) {
				ttsSpokenEntity.add(minutes);
				ttsSpokenEntity.add(getQuantityString(MINUTES_TTS, minutes));
			}
		}
	}

	@Override
	public String getLanguagePrefix() {
		return "fr";
	}

}
