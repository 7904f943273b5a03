/*
 * Builds spoken Turkish phrases for clock time and for elapsed or remaining spans, as tokens for
 * an AudioSpokenEntity and as text for a TtsStringBuilder. Clock time starts with the word for
 * hour and puts no unit words after the numbers. Span phrases put the ELAPSED or LEFT phrase
 * first, then each nonzero unit with its word. Both forms of every Plurals table are the same, so
 * getQuantityString returns one word whatever the count.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_One;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class TR extends LanguageLogic {
	
	private static final Plurals HOURS = PluralRules_One.createPlurals("saat", "saat");
	private static final Plurals HOURS_TTS = PluralRules_One.createPlurals("saat", "saat");
	private static final Plurals MINUTES = PluralRules_One.createPlurals("dakika", "dakika");
	private static final Plurals MINUTES_TTS = PluralRules_One.createPlurals("dakika", "dakika");

	/**
	 * Audio keys use underscores and no diacritics, while the _TTS strings keep the written
	 * spelling.
	 */
	private static final Plurals ELAPSED = PluralRules_One.createPlurals("gecen_sure", "gecen_sure");
	private static final Plurals ELAPSED_TTS = PluralRules_One.createPlurals("geçen süre", "geçen süre");
	private static final Plurals LEFT = PluralRules_One.createPlurals("kalan_sure", "kalan_sure");
	private static final Plurals LEFT_TTS = PluralRules_One.createPlurals("kalan süre", "kalan süre");

	@Override
	public int getLanguageNameResId() {
		return R.string.settings_language_tr;
	}

	@Override
	public Locale getLanguageLocale() {
		return new Locale("tr", "TR");
	}

	@Override
	protected void speakTime(int hour, int minute, AudioSpokenEntity spokenEntity, int hoursMode, boolean amPmFormat) {
		// Midnight, with hour and minute both 0, is a single '0000' token; any other time is the
		// hour number then the minute number if nonzero, so 0:30 gives 'saat', 0, 30.
		spokenEntity.add("saat");
		if (hour==0 && minute==0) {
			spokenEntity.add("0000");
		} else {
			spokenEntity.add(hour);
			if (minute != 0) {
				spokenEntity.add(minute);
			}
		}

	}

	@Override
	protected void speakTimeTTS(int hour, int minute, TtsStringBuilder spokenEntity, int hoursMode, boolean amPmFormat) {
		// TTS twin of speakTime: midnight becomes 'gece yarışı', and any nonzero minute goes
		// through addTimeMinutes.
		spokenEntity.add("Saat");
		if (hour==0 && minute==0) {
			spokenEntity.add("gece yarışı");
		} else {
			spokenEntity.add(hour);
			if (minute != 0) {
				spokenEntity.addTimeMinutes(minute);
			}
		}
	}

	@Override
	protected void speakTimeElapsed(int hrElapsed, int mnElapsed, AudioSpokenEntity spokenEntity) {
		// With no hours only minutes are spoken, even when 0, e.g. 0 h 0 m gives the ELAPSED
		// phrase, 0 and the MINUTES word.
		if (hrElapsed == 0) {
			spokenEntity.add(getQuantityString(ELAPSED, mnElapsed));
			spokenEntity.add(mnElapsed);
			spokenEntity.add(getQuantityString(MINUTES, mnElapsed));
		} else {
			// Otherwise hours lead and minutes are added only when nonzero, e.g. 1 h 20 m gives
			// the ELAPSED phrase, 1, 'saat', 20, 'dakika'.
			spokenEntity.add(getQuantityString(ELAPSED, hrElapsed));
			spokenEntity.add(hrElapsed);
			spokenEntity.add(getQuantityString(HOURS, hrElapsed));
			if (mnElapsed != 0) {
				spokenEntity.add(mnElapsed);
				spokenEntity.add(getQuantityString(MINUTES, mnElapsed));
			}
		}
	}

	@Override
	protected void speakTimeElapsedTTS(int hrElapsed, int mnElapsed, TtsStringBuilder spokenEntity) {
		if (hrElapsed == 0) {
			spokenEntity.add(getQuantityString(ELAPSED_TTS, mnElapsed));
			spokenEntity.add(mnElapsed);
			spokenEntity.add(getQuantityString(MINUTES_TTS, mnElapsed));
		} else {
			spokenEntity.add(getQuantityString(ELAPSED_TTS, hrElapsed));
			spokenEntity.add(hrElapsed);
			spokenEntity.add(getQuantityString(HOURS_TTS, hrElapsed));
			if (mnElapsed != 0) {
				spokenEntity.add(mnElapsed);
				spokenEntity.add(getQuantityString(MINUTES_TTS, mnElapsed));
			}
		}
	}

	@Override
	protected void speakTimeLeft(int hrLeft, int mnLeft, AudioSpokenEntity spokenEntity) {
		// Same layout as speakTimeElapsed with the LEFT phrase.
		if (hrLeft == 0) {
			spokenEntity.add(getQuantityString(LEFT, mnLeft));
			spokenEntity.add(mnLeft);
			spokenEntity.add(getQuantityString(MINUTES, mnLeft));
		} else {
			spokenEntity.add(getQuantityString(LEFT, hrLeft));
			spokenEntity.add(hrLeft);
			spokenEntity.add(getQuantityString(HOURS, hrLeft));
			if (mnLeft != 0) {
				spokenEntity.add(mnLeft);
				spokenEntity.add(getQuantityString(MINUTES, mnLeft));
			}
		}
	}

	@Override
	protected void speakTimeLeftTTS(int hrLeft, int mnLeft, TtsStringBuilder spokenEntity) {
		// TTS twin of speakTimeLeft, reading the _TTS tables.
		if (hrLeft == 0) {
			spokenEntity.add(getQuantityString(LEFT_TTS, mnLeft));
			spokenEntity.add(mnLeft);
			spokenEntity.add(getQuantityString(MINUTES_TTS, mnLeft));
		} else {
			spokenEntity.add(getQuantityString(LEFT_TTS, hrLeft));
			spokenEntity.add(hrLeft);
			spokenEntity.add(getQuantityString(HOURS_TTS, hrLeft));
			if (mnLeft != 0) {
				spokenEntity.add(mnLeft);
				spokenEntity.add(getQuantityString(MINUTES_TTS, mnLeft));
			}
		}
	}

	@Override
	public String getLanguagePrefix() {
		return "tr";
	}
}
