/*
 * Produces Dutch phrases for a clock time and for elapsed or remaining durations. Each method pair
 * writes one word order as tokens to an AudioSpokenEntity and as text to a TtsStringBuilder. Clock
 * times put the minute count before the hour with over between them, or use the hour word for
 * whole hours. Duration phrases put the participle last and make it agree with the last count
 * spoken, and remaining-time phrases are also opened with nog. Word forms come from the static
 * Plurals tables via getQuantityString.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_One;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class NL extends LanguageLogic {

	/**
	 * Both forms are the same word, so the hour unit reads identically for any count, though it
	 * still goes through getQuantityString like the other tables.
	 */
	private static final Plurals		HOURS		       			= PluralRules_One.createPlurals("uur", "uur");
	private static final Plurals		HOURS_TTS		       		= PluralRules_One.createPlurals("uur", "uur");
			
	private static final Plurals		MINUTES		       			= PluralRules_One.createPlurals("minuut", "minuten");
	private static final Plurals		MINUTES_TTS		       		= PluralRules_One.createPlurals("minuut", "minuten");
	
	private static final Plurals		ELAPSED		       			= PluralRules_One.createPlurals("verstreken", "verstreken");
	private static final Plurals		ELAPSED_TTS		       		= PluralRules_One.createPlurals("verstreken", "verstreken");
	
	private static final Plurals		LEFT		       			= PluralRules_One.createPlurals("resterend", "resterend");
	private static final Plurals		LEFT_TTS		       		= PluralRules_One.createPlurals("resterend", "resterend");


	/* ==================================================================
	 * Locale overrides
	 * ================================================================== */

    /**
     * Return name of the language resource id
     *
     * @return R.string.settings_language_nl
     */
	@Override
	public int getLanguageNameResId() {
		return R.string.settings_language_nl;
	}	

    /**
     * Return locale id
     *
     * @return new Locale("nl", "NL")
     */
	@Override
	public Locale getLanguageLocale() {
		return new Locale("nl","NL"); 
	}
	
	/* ==================================================================
	 * Language specific overrides
	 * ================================================================== */
	
	@Override	
	protected void speakTime (int hours, int minutes, AudioSpokenEntity speaker, int context, boolean amPm) {
		// Hour 0 is spoken as 24; all other hours pass through unchanged.
		if (hours == 0) {
			hours = 24;
		}
		
		speaker.add("het_is");
		// Example: 14:05 adds het_is, 5, over, 14, while 14:00 adds het_is, 14 and the HOURS form
		// for 14.
		if (minutes != 0) {
			speaker.add( minutes );
			speaker.add("over");	
			speaker.add(hours);
		}
		else {
			speaker.add(hours);
			speaker.add(getQuantityString(HOURS, hours));
		}

	}


	@Override
	protected void speakTimeTTS(int hours, int minutes, TtsStringBuilder speaker, int style, boolean amPm) {
		if (hours == 0) {
			hours = 24;
		}
		
		speaker.add("Het is");
		if (minutes != 0) {
			speaker.add( minutes );
			speaker.add("over");	
			speaker.add(hours);
		}
		else {
			speaker.add(hours);
			speaker.add(getQuantityString(HOURS_TTS, hours));
		}
	}

	@Override
	protected void speakTimeElapsed(int hours, int minutes, AudioSpokenEntity speaker) {
		// With no minutes the hour part is spoken even for 0 hours, so 0h 0m gives 0, the HOURS
		// form for 0 and the ELAPSED form for 0.
		if (minutes == 0) {
			speaker.add(hours);
			speaker.add(getQuantityString(HOURS, hours));
			speaker.add(getQuantityString(ELAPSED, hours));
		} else {
			// When there are minutes, the hour part and the en connector are added only for
			// nonzero hours. For example, 1h 10m gives 1, HOURS for 1, en, 10, MINUTES for 10,
			// ELAPSED for 10.
			if (hours != 0) {
				speaker.add(hours);
				speaker.add(getQuantityString(HOURS, hours));
				speaker.add("en");
			}
			speaker.add(minutes);
			speaker.add(getQuantityString(MINUTES, minutes));
			speaker.add(getQuantityString(ELAPSED, minutes));
		}
	}

	@Override
	protected void speakTimeElapsedTTS(int hours, int minutes, TtsStringBuilder speaker) {
		if (minutes == 0) {
			speaker.add(hours);
			speaker.add(getQuantityString(HOURS_TTS, hours));
			speaker.add(getQuantityString(ELAPSED_TTS, hours));
		} else {
			if (hours != 0) {
				speaker.add(hours);
				speaker.add(getQuantityString(HOURS_TTS, hours));
				speaker.add("en");
			}
			speaker.add(minutes);
			speaker.add(getQuantityString(MINUTES_TTS, minutes));
			speaker.add(getQuantityString(ELAPSED_TTS, minutes));
		}
	}
	
	
	@Override
	protected void speakTimeLeft(int hours, int minutes, AudioSpokenEntity speaker) {
		// nog opens every remaining-time phrase, ahead of the same branches used for elapsed time.
		speaker.add("nog");
		if (minutes == 0) {
			speaker.add(hours);
			speaker.add(getQuantityString(HOURS, hours));
			speaker.add(getQuantityString(LEFT, hours));
		} else {
			if (hours != 0) {
				speaker.add(hours);
				speaker.add(getQuantityString(HOURS, hours));
				speaker.add("en");
			}
			speaker.add(minutes);
			speaker.add(getQuantityString(MINUTES, minutes));
			speaker.add(getQuantityString(LEFT, minutes));
		}
	}

	@Override
	protected void speakTimeLeftTTS(int hours, int minutes, TtsStringBuilder speaker) {
		// Same as speakTimeLeft, but with capitalised text and the _TTS tables.
		speaker.add("Nog");
		if (minutes == 0) {
			speaker.add(hours);
			speaker.add(getQuantityString(HOURS_TTS, hours));
			speaker.add(getQuantityString(LEFT_TTS, hours));
		} else {
			if (hours != 0) {
				speaker.add(hours);
				speaker.add(getQuantityString(HOURS_TTS, hours));
				speaker.add("en");
			}
			speaker.add(minutes);
			speaker.add(getQuantityString(MINUTES_TTS, minutes));
			speaker.add(getQuantityString(LEFT_TTS, minutes));
		}
	}
	
	
    /**
     * Return 2 letter locale prefix
     * 
     * @return "nl"
     */
	@Override
	public String getLanguagePrefix() {
		return "nl";
	}
}
