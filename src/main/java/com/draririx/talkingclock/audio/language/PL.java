/*
 * Produces Polish phrases for a clock time and for elapsed or remaining durations, as tokens on an
 * AudioSpokenEntity and as text on a TtsStringBuilder. Each Plurals table holds three forms
 * through PluralRules_Polish, and getQuantityString picks one by count. Duration phrases start
 * with the verb, which agrees with the minutes when hours is 0 and otherwise with the hours, then
 * list the hour and minute parts. Numbers ending in 2 get special handling: a p-suffixed audio
 * token in speakTime, and the word dwie in formatHoursOrMinutesLeftTTS, which both TTS duration
 * methods use.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_Polish;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class PL extends LanguageLogic {

	private static final Plurals		HOURS		       			= PluralRules_Polish.createPlurals("godzina", "godziny", "godzin");
	private static final Plurals		HOURS_TTS		       		= PluralRules_Polish.createPlurals("godzina", "godziny", "godzin");
	
	private static final Plurals		MINUTES		       			= PluralRules_Polish.createPlurals("minuta", "minuty", "minut");
	private static final Plurals		MINUTES_TTS		       		= PluralRules_Polish.createPlurals("minuta", "minuty", "minut");
	
	/**
	 * The audio forms are plain ASCII, while the _TTS forms carry Polish diacritics.
	 */
	private static final Plurals		ELAPSED		       			= PluralRules_Polish.createPlurals("minela", "minely", "minelo");
	private static final Plurals		ELAPSED_TTS		       		= PluralRules_Polish.createPlurals("minęła", "minęły", "minęło");
	
	private static final Plurals		LEFT		       			= PluralRules_Polish.createPlurals("pozostala", "pozostaly", "pozostalo");
	private static final Plurals		LEFT_TTS		       		= PluralRules_Polish.createPlurals("pozostała", "pozostały", "pozostało");

	/* ==================================================================
	 * Locale overrides
	 * ================================================================== */

    /**
     * Return name of the language resource id
     *
     * @return R.string.settings_language_pl
     */
	@Override
	public int getLanguageNameResId() {
		return R.string.settings_language_pl;
	}	

    /**
     * Return locale id
     *
     * @return new Locale("pl", "PL")
     */
	@Override
	public Locale getLanguageLocale() {
		return new Locale("pl","PL"); 
	}
	
	/* ==================================================================
	 * LanguageLogic overrides
	 * ================================================================== */
	
	
	@Override
	protected void speakTime(int hours, int minutes, AudioSpokenEntity speaker, int context, boolean amPm) {
		// Hour 0 is spoken as 24.
		if (hours == 0) {
			hours = 24;
		}

		// Leading phrase depends on the context the time is spoken in
		if (context == 1) {
			speaker.add("godzina");
		} else if (context == 2) {
			speaker.add("jest");
		} else if (context == 3) {
			speaker.add("jest_godzina");
		}

		// The hour token carries an h suffix, so 7 becomes 7h.
		speaker.add(hours + "h");

		if (minutes != 0) {
			// Minute 1 and minutes ending in 2, other than 12, use a p-suffixed token: 1 gives 1p
			// and 22 gives 22p, while 12 and 15 are added as plain numbers.
			if (minutes == 1 || (minutes % 10 == 2 && minutes != 12)) {
				speaker.add(minutes + "p");
			} else {
				speaker.add(minutes);
			}
		}
	}

	@Override
	protected void speakTimeTTS(int hours, int minutes, TtsStringBuilder speaker, int style, boolean amPm) {
		
		if (hours == 0) {
			hours = 24;
		}

		// Style values 1 to 3 pick the opening words and any other value adds none. Minutes,
		// including 0, are left to addTimeMinutes.
		if (style == 1) {
			speaker.add("Godzina");
		} else if (style == 2) {
			speaker.add("Jest");
		} else if (style == 3) {
			speaker.add("Jest godzina");
		}
		
		speaker.add(hours);
		speaker.addTimeMinutes(minutes);

	}

	@Override
	protected void speakTimeElapsed(int hours, int minutes, AudioSpokenEntity speaker) {
		// Example: 0h 5m adds the ELAPSED form for 5, then 5 and MINUTES for 5. By contrast, 2h
		// 30m adds ELAPSED for 2, then 2, HOURS for 2, 30 and MINUTES for 30. When both are 0, the
		// first branch still speaks 0 minutes.
		if (hours == 0) {
			speaker.add(getQuantityString(ELAPSED, minutes));
			speaker.add(minutes);
			speaker.add(getQuantityString(MINUTES, minutes));
		} else {
			speaker.add(getQuantityString(ELAPSED, hours));
			speaker.add(hours);
			speaker.add(getQuantityString(HOURS, hours));

			if (minutes != 0) {
				speaker.add(minutes);
				speaker.add(getQuantityString(MINUTES, minutes));
			}
		}
	}

	@Override
	protected void speakTimeElapsedTTS(int hours, int minutes, TtsStringBuilder speaker) {

		// Same order as speakTimeElapsed, but the numbers pass through formatHoursOrMinutesLeftTTS
		// instead of being added as ints.
		if (hours == 0) {
			speaker.add(getQuantityString(ELAPSED_TTS, minutes));
			speaker.add(formatHoursOrMinutesLeftTTS(minutes));
			speaker.add(getQuantityString(MINUTES_TTS, minutes));

		} else {
			speaker.add(getQuantityString(ELAPSED_TTS, hours));
			speaker.add(formatHoursOrMinutesLeftTTS(hours));
			speaker.add(getQuantityString(HOURS_TTS, hours));

			if (minutes != 0) {
				speaker.add(formatHoursOrMinutesLeftTTS(minutes));
				speaker.add(getQuantityString(MINUTES_TTS, minutes));
			}
		}
	}

	@Override
	protected void speakTimeLeft(int hours, int minutes, AudioSpokenEntity speaker) {

		// Mirrors speakTimeElapsed, with the LEFT forms in the same positions.
		if (hours == 0) {
			speaker.add(getQuantityString(LEFT, minutes));
			speaker.add(minutes);
			speaker.add(getQuantityString(MINUTES, minutes));
		} else {
			speaker.add(getQuantityString(LEFT, hours));
			speaker.add(hours);
			speaker.add(getQuantityString(HOURS, hours));

			if (minutes != 0) {
				speaker.add(minutes);
				speaker.add(getQuantityString(MINUTES, minutes));
			}
		}
	}

	@Override
	protected void speakTimeLeftTTS(int hours, int minutes, TtsStringBuilder speaker) {

		if (hours == 0) {

			speaker.add(getQuantityString(LEFT_TTS, minutes));

			speaker.add(formatHoursOrMinutesLeftTTS(minutes));

			speaker.add(getQuantityString(MINUTES_TTS, minutes));

		} else {
			speaker.add(getQuantityString(LEFT_TTS, hours));
			speaker.add(formatHoursOrMinutesLeftTTS(hours));
			speaker.add(getQuantityString(HOURS_TTS, hours));

			if (minutes != 0) {
				speaker.add(formatHoursOrMinutesLeftTTS(minutes));
				speaker.add(getQuantityString(MINUTES_TTS, minutes));
			}
		}
	}

	/**
	 * Turns a count into text for both TTS duration methods. 1 returns jedna and 2 returns dwie.
	 * Any other number ending in 2, except 12, is split into its tens part plus dwie, so 22 gives
	 * "20 dwie" and 32 gives "30 dwie". Everything else, such as 12 or 5, is returned as plain
	 * digits.
	 */
	private final String formatHoursOrMinutesLeftTTS(int hoursOrMinutes) {

		if (hoursOrMinutes == 1) {
			return "jedna";
		} else if (hoursOrMinutes == 2) {
			return "dwie";
		} else {
			int mod = hoursOrMinutes % 10;
			if (mod == 2 && hoursOrMinutes != 12) {
				int prefix = hoursOrMinutes - mod;

				return String.valueOf(prefix) + " dwie";
			} else {
				return String.valueOf(hoursOrMinutes);
			}

		}

	}

    /**
     * Return 2 letter locale prefix
     * 
     * @return "pl"
     */
	@Override
	public String getLanguagePrefix() {
		return "pl";
	}
}
