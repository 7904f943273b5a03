/*
 * Produces Japanese phrases for a clock time and for elapsed or remaining durations. The audio
 * methods add tokens such as hours plus "h" and kan to an AudioSpokenEntity, while the TTS methods
 * add Japanese text to a TtsStringBuilder through addWithoutSpace. The Plurals tables are built
 * with PluralRules_None from a single form each, yet getQuantityString is still called with a
 * count. Elapsed phrases end with their marker word, while remaining-time phrases start with it.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_None;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class JA  extends LanguageLogic {

	private static final Plurals		ELAPSED		       			= PluralRules_None.createPlurals("keika");
	private static final Plurals		ELAPSED_TTS	       			= PluralRules_None.createPlurals("経過");
	
	private static final Plurals		LEFT		       			= PluralRules_None.createPlurals("nokori");
	private static final Plurals		LEFT_TTS	       			= PluralRules_None.createPlurals("残り");

	public int getLanguageNameResId() {
		return R.string.settings_language_ja;
	}

	public Locale getLanguageLocale() {
		return new Locale("ja","JP"); 
	}

	/* ==================================================================
	 * LanguageLogic overrides
	 * ================================================================== */

	protected void speakTime(int hours, int minutes, AudioSpokenEntity speaker, int context, boolean amPm){
		// Hour 0 becomes the token 24h; minutes are added as a plain number only when nonzero, so
		// 9:00 gives just 9h.
		speaker.add(((hours == 0) ? 24 : hours) + "h");
		if (minutes != 0) {
			speaker.add( minutes );
		}
	}

    @Override
	protected void speakTimeTTS(int hours, int minutes, TtsStringBuilder speaker, int style, boolean amPm) {
    	// Unlike speakTime, hour 0 is not remapped here, and minute formatting, including zero, is
    	// left to addTimeMinutes.
    	speaker.addWithoutSpace(hours);
    	speaker.addTimeMinutes(minutes);
	}





	@Override
	protected void speakTimeElapsed(int hours, int minutes, AudioSpokenEntity speaker) {
		
		// With no minutes the hour part is always spoken, even for 0 hours, giving 0h, kan and the
		// marker.
		if (minutes == 0) {
			speaker.add(hours + "h");
			speaker.add("kan");
			speaker.add(getQuantityString(ELAPSED, hours));
		} else {
			// When minutes are present, the hour part is dropped if hours is 0, so 0h 20m adds
			// only 20 and the marker.
			if (hours != 0) {
				speaker.add(hours + "h");
				speaker.add("kan");
			}
			speaker.add(minutes);
			speaker.add(getQuantityString(ELAPSED, minutes));
		}
	}

    @Override
	protected void speakTimeElapsedTTS(int hours, int minutes, TtsStringBuilder speaker) {

		// TTS follows the same branches as the audio version, adding number, unit and marker each
		// through addWithoutSpace.
		if (minutes == 0) {
			speaker.addWithoutSpace(hours);
			speaker.addWithoutSpace("時間");
			speaker.addWithoutSpace(getQuantityString(ELAPSED_TTS, hours));
		} else {
			if (hours != 0) {
				speaker.addWithoutSpace(hours);
				speaker.addWithoutSpace("時間");
			}
			
			speaker.addWithoutSpace(minutes);
			speaker.addWithoutSpace("分");
			speaker.addWithoutSpace(getQuantityString(ELAPSED_TTS, minutes));
		}
	}
    
    @Override
	protected void speakTimeLeft(int hours, int minutes, AudioSpokenEntity speaker) {
		
		// The remaining-time marker comes first here, before any number; with 0 hours the minutes
		// are spoken even when they are 0.
		if (hours == 0) {
			speaker.add(getQuantityString(LEFT, minutes));
			speaker.add(minutes);
		} else {
			// Example: 2h 15m adds the LEFT form, 2h, kan, then 15.
			speaker.add(getQuantityString(LEFT, hours));
			speaker.add(hours + "h");
			speaker.add("kan");
			if (minutes != 0) {
				speaker.add(minutes);
			}
		}
	}

    @Override
	protected void speakTimeLeftTTS(int hours, int minutes, TtsStringBuilder speaker) {

		if (hours == 0) {
			speaker.addWithoutSpace(getQuantityString(LEFT_TTS, minutes));
			speaker.addWithoutSpace(minutes);
			speaker.addWithoutSpace("分");
		} else {
			speaker.addWithoutSpace(getQuantityString(LEFT_TTS, hours));
			speaker.addWithoutSpace(hours);
			speaker.addWithoutSpace("時間");

			if (minutes != 0) {
				speaker.addWithoutSpace(minutes);
				speaker.addWithoutSpace("分");
			}
		}
	}

	@Override
	public String getLanguagePrefix() {
		return "ja";
	}

}
