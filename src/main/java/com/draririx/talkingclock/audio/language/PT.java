/*
 * Builds spoken Portuguese phrases for the clock time and for elapsed or remaining spans, each in
 * two parallel forms: tokens added to an AudioSpokenEntity and text added to a TtsStringBuilder.
 * Each speak method pushes numbers, connector words and plural words in spoken order. It picks
 * each plural word with getQuantityString from Plurals tables built once as static constants. The
 * audio and TTS methods share one structure, so a change to word order in one needs the matching
 * change in its twin.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_One;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class PT extends LanguageLogic {

	/**
	 * Each unit has a plain table for the audio path and a _TTS table for the speech path; here
	 * both hold the same words, but each path reads only its own table.
	 */
	private static final Plurals HOURS = PluralRules_One.createPlurals("hora", "horas");
	private static final Plurals HOURS_TTS = PluralRules_One.createPlurals("hora", "horas");
	private static final Plurals MINUTES = PluralRules_One.createPlurals("minuto", "minutos");
	private static final Plurals MINUTES_TTS = PluralRules_One.createPlurals("minuto", "minutos");

	/**
	 * ELAPSED and LEFT are picked by the same count as the unit word just before them, so they
	 * agree in number with it.
	 */
	private static final Plurals ELAPSED = PluralRules_One.createPlurals("passar", "passares");
	private static final Plurals ELAPSED_TTS = PluralRules_One.createPlurals("passar", "passares");
	private static final Plurals LEFT = PluralRules_One.createPlurals("restante", "restantes");
	private static final Plurals LEFT_TTS = PluralRules_One.createPlurals("restante", "restantes");

	@Override
	public int getLanguageNameResId() {
		return R.string.settings_language_pt;
	}

	@Override
	public Locale getLanguageLocale() {
		return new Locale("pt", "PT");
	}

	@Override
	protected void speakTime(int hour, int minute, AudioSpokenEntity spokenEntity, int hoursMode, boolean amPmFormat) {
		// Hour 0 is spoken as 24, so midnight reads as 24 followed by the HOURS form for 24;
		// hoursMode and amPmFormat are not read.
		if (hour == 0) {
			hour = 24;
		}
		spokenEntity.add(hour);
		spokenEntity.add(getQuantityString(HOURS, hour));
		// On the full hour nothing follows the hour word; otherwise 'e' joins the minutes, e.g.
		// 13:05 gives 13, the HOURS form for 13, 'e', 5, the MINUTES form for 5.
		if (minute != 0) {
			spokenEntity.add("e");
			spokenEntity.add(minute);
			spokenEntity.add(getQuantityString(MINUTES, minute));
		}
	}

	@Override
	protected void speakTimeTTS(int hour, int minute, TtsStringBuilder spokenEntity, int hoursMode,
			boolean amPmFormat) {
		// TTS twin of speakTime with the same midnight-as-24 rule, reading the _TTS tables.
		if (hour == 0) {
			hour = 24;
		}
		spokenEntity.add(hour);
		spokenEntity.add(getQuantityString(HOURS_TTS, hour));
		if (minute != 0) {
			spokenEntity.add("e");
			spokenEntity.add(minute);
			spokenEntity.add(getQuantityString(MINUTES_TTS, minute));
		}
	}

	@Override
	protected void speakTimeElapsed(int hrElapsed, int mnElapsed, AudioSpokenEntity spokenEntity) {
		// With no minutes the hours are spoken even when zero, so 0 h 0 m still produces 0, the
		// HOURS form for 0 and the ELAPSED form for 0.
		if (mnElapsed == 0) {
			spokenEntity.add(hrElapsed);
			spokenEntity.add(getQuantityString(HOURS, hrElapsed));
			spokenEntity.add(getQuantityString(ELAPSED, hrElapsed));
		} else {
			// Zero hours are dropped when minutes exist, and the trailing ELAPSED word follows the
			// minute count, e.g. 1 h 30 m gives 1, HOURS(1), 'e', 30, MINUTES(30), ELAPSED(30).
			if (hrElapsed != 0) {
				spokenEntity.add(hrElapsed);
				spokenEntity.add(getQuantityString(HOURS, hrElapsed));
				spokenEntity.add("e");
			}
			spokenEntity.add(mnElapsed);
			spokenEntity.add(getQuantityString(MINUTES, mnElapsed));
			spokenEntity.add(getQuantityString(ELAPSED, mnElapsed));
		}
	}

	@Override
	protected void speakTimeElapsedTTS(int hrElapsed, int mnElapsed, TtsStringBuilder spokenEntity) {
		if (mnElapsed == 0) {
			spokenEntity.add(hrElapsed);
			spokenEntity.add(getQuantityString(HOURS_TTS, hrElapsed));
			spokenEntity.add(getQuantityString(ELAPSED_TTS, hrElapsed));
		} else {
			if (hrElapsed != 0) {
				spokenEntity.add(hrElapsed);
				spokenEntity.add(getQuantityString(HOURS_TTS, hrElapsed));
				spokenEntity.add("e");
			}
			spokenEntity.add(mnElapsed);
			spokenEntity.add(getQuantityString(MINUTES_TTS, mnElapsed));
			spokenEntity.add(getQuantityString(ELAPSED_TTS, mnElapsed));
		}
	}

	@Override
	protected void speakTimeLeft(int hrLeft, int mnLeft, AudioSpokenEntity spokenEntity) {
		// Same layout as speakTimeElapsed with LEFT in place of ELAPSED.
		if (mnLeft == 0) {
			spokenEntity.add(hrLeft);
			spokenEntity.add(getQuantityString(HOURS, hrLeft));
			spokenEntity.add(getQuantityString(LEFT, hrLeft));
		} else {
			if (hrLeft != 0) {
				spokenEntity.add(hrLeft);
				spokenEntity.add(getQuantityString(HOURS, hrLeft));
				spokenEntity.add("e");
			}
			spokenEntity.add(mnLeft);
			spokenEntity.add(getQuantityString(MINUTES, mnLeft));
			spokenEntity.add(getQuantityString(LEFT, mnLeft));
		}
	}

	@Override
	protected void speakTimeLeftTTS(int hrLeft, int mnLeft, TtsStringBuilder spokenEntity) {
		if (mnLeft == 0) {
			spokenEntity.add(hrLeft);
			spokenEntity.add(getQuantityString(HOURS_TTS, hrLeft));
			spokenEntity.add(getQuantityString(LEFT_TTS, hrLeft));
		} else {
			if (hrLeft != 0) {
				spokenEntity.add(hrLeft);
				spokenEntity.add(getQuantityString(HOURS_TTS, hrLeft));
				spokenEntity.add("e");
			}
			spokenEntity.add(mnLeft);
			spokenEntity.add(getQuantityString(MINUTES_TTS, mnLeft));
			spokenEntity.add(getQuantityString(LEFT_TTS, mnLeft));
		}
	}

	@Override
	public String getLanguagePrefix() {
		return "pt";
	}
}
