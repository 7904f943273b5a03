/*
 * Produces Italian phrases for a clock time and for elapsed or remaining durations. Each method
 * pair writes the same word order twice: once as lowercase tokens added to an AudioSpokenEntity,
 * and once as readable text added to a TtsStringBuilder. The static Plurals tables hold singular
 * and plural word forms, and getQuantityString picks between them by the count passed in. No state
 * is kept between calls; each method only appends to the speaker it is handed.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_One;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class IT extends LanguageLogic {

    /**
     * Each word has an audio table and a _TTS table with the same forms. The audio methods read
     * only the plain tables and the TTS methods only the _TTS ones, so a wording change must be
     * made in both to keep the two variants saying the same thing.
     */
    private static final Plurals		MINUTES		       			= PluralRules_One.createPlurals("minuto", "minuti");
    private static final Plurals		MINUTES_TTS		       		= PluralRules_One.createPlurals("minuto", "minuti");
    
    /**
     * The participle is chosen by the minutes count when it is nonzero, otherwise by the hours
     * count, so its ending follows the last number spoken.
     */
    private static final Plurals		ELAPSED		       			= PluralRules_One.createPlurals("trascorsa", "trascorsi");
    private static final Plurals		ELAPSED_TTS		       		= PluralRules_One.createPlurals("trascorsa", "trascorsi");
    
    private static final Plurals		LEFT		       			= PluralRules_One.createPlurals("restante", "restanti");
    private static final Plurals		LEFT_TTS		       		= PluralRules_One.createPlurals("restante", "restanti");

    
	/* ==================================================================
	 * LanguageLogic overrides
	 * ================================================================== */
	
    /**
     * Return name of the language resource id
     * 
     * @return R.string.settings_language_it
     */
	@Override
	public int getLanguageNameResId() {
		return R.string.settings_language_it;
	}	

    /**
     * Return locale id
     * 
     * @return new Locale("it", "IT")
     */
	@Override
	public Locale getLanguageLocale() {
		return new Locale("it","IT"); 
	}


    /**
     * Speak time in natural language
     *  
     * @param hours
     * @param minutes
     * @param speaker
     * @param context
     * @param amPm
     */
	@Override	
	protected void speakTime(int hours, int minutes, AudioSpokenEntity speaker, int context, boolean amPm) {
		// Midnight is spoken as 24 rather than 0; every other hour, 13 included, passes through
		// unchanged. For example, 0:15 becomes the tokens sono_le, 24, e, 15.
		if (hours == 0) {
			hours = 24;
		}

		// Hour 1 uses one combined token in place of the sono_le prefix plus a number, so 1:00
		// adds only eluna.
		if (hours == 1) {
			speaker.add("eluna");
		} else {
			speaker.add("sono_le");
			speaker.add(hours);
		}
		
		// Whole hours add nothing more; the e connector appears only together with a minute
		// number.
		if (minutes != 0) {
			speaker.add("e");
			speaker.add(minutes);
		}
	}
	


    @Override
	protected void speakTimeTTS(int hours, int minutes, TtsStringBuilder speaker, int style, boolean amPm) {
		// Mirrors speakTime branch for branch, writing readable text instead of tokens; 0 still
		// becomes 24 and hour 1 gets its own phrase.
		if (hours == 0) {
			hours = 24;
		}
		if (hours == 1) {
			speaker.add("È l'una");
		} else {
			speaker.add("Sono le");
			speaker.add(hours);
		}
		if (minutes != 0) {
			speaker.add("e");
			speaker.add(minutes);
		}
	}
    
    @Override
    protected void speakTimeElapsed(int hours, int minutes, AudioSpokenEntity speaker) {
        // Hours are spoken only when nonzero, with 1 as a single token and any other count as the
        // number plus ore.
        if (hours != 0) {
            if (hours == 1) {
                speaker.add("unora");
            } else {
                speaker.add(hours);
                speaker.add("ore");
            }
        }
        
        // The connector needs both parts present, so 2h 0m yields 2, ore and then only the
        // participle.
        if (hours != 0 && minutes != 0) {
            speaker.add("e");
        }
        
        if (minutes != 0) {
            speaker.add(minutes);
            speaker.add(getQuantityString(MINUTES, minutes));
        }
				
		// With 0 hours and 0 minutes nothing above is added and only the participle for 0 remains.
		// Example: 1h 3m adds unora, e, 3, the MINUTES form for 3, then the ELAPSED form for 3.
		speaker.add(getQuantityString(ELAPSED, (minutes != 0) ? minutes : hours));
    }	

	@Override
	protected void speakTimeElapsedTTS(int hours, int minutes, TtsStringBuilder speaker) {
		if (hours != 0) {
			if (hours == 1) {
				speaker.add("Un'ora");
			} else {
				speaker.add(hours);
				speaker.add("ore");
			}
		}
		
		if (hours != 0 && minutes != 0) {
			speaker.add("e");
		}
		
		if (minutes != 0) {
			speaker.add(minutes);
			speaker.add(getQuantityString(MINUTES_TTS, minutes));
		}
				
		// As in speakTimeElapsed, the participle agrees with the minutes when they are present,
		// and otherwise with the hours.
		speaker.add(getQuantityString(ELAPSED_TTS, (minutes != 0) ? minutes : hours));
	}
    
    @Override
	protected void speakTimeLeft(int hours, int minutes, AudioSpokenEntity speaker) {
	    
        if (hours != 0) {
            if (hours == 1) {
                speaker.add("unora");
            } else {
                speaker.add(hours);
                speaker.add("ore");
            }
        }
        
        if (hours != 0 && minutes != 0) {
            speaker.add("e");
        }
        
        if (minutes != 0) {
            speaker.add(minutes);
            speaker.add(getQuantityString(MINUTES, minutes));
        }
                
        // Same structure as speakTimeElapsed but using the LEFT forms; for example, 0h 1m adds 1,
        // the MINUTES form for 1 and the LEFT form for 1.
        speaker.add(getQuantityString(LEFT, (minutes != 0) ? minutes : hours));
		
	}

	@Override
	protected void speakTimeLeftTTS(int hours, int minutes, TtsStringBuilder speaker) {
		if (hours != 0) {
			if (hours == 1) {
				speaker.add("Un'ora");
			} else {
				speaker.add(hours);
				speaker.add("ore");
			}
		}
		
		if (hours != 0 && minutes != 0) {
			speaker.add("e");
		}
		
		if (minutes != 0) {
			speaker.add(minutes);
			speaker.add(getQuantityString(MINUTES_TTS, minutes));
		}
				
		speaker.add(getQuantityString(LEFT_TTS, (minutes != 0) ? minutes : hours));

	}
		    
    /**
     * Return 2 letter locale prefix
     * 
     * @return "it"
     */
	@Override
	public String getLanguagePrefix() {
		return "it";
	}
}
