/*
 * Builds spoken Russian phrases for clock time and for elapsed or remaining spans, writing
 * Latin-letter tokens to an AudioSpokenEntity and Cyrillic text to a TtsStringBuilder. Its Plurals
 * tables, built with PluralRules_Balkan, take four forms and are read through getQuantityString.
 * Minute counts whose last digit is 1 or 2, apart from 11 and 12, get special treatment in both
 * paths. The audio path adds the number with a trailing 'o', and the TTS path swaps in spelled
 * words from formatMinutesLeftTTS. Elapsed and remaining phrases put the verb form first, chosen
 * by the hour count when there are hours and by the minute count otherwise.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_Balkan;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class RU extends LanguageLogic {

	private static final Plurals HOURS = PluralRules_Balkan.createPlurals("czas", "czasa", "czasow", "czasow");
	private static final Plurals HOURS_TTS = PluralRules_Balkan.createPlurals("час", "часа", "часов", "часов");
	private static final Plurals MINUTES = PluralRules_Balkan.createPlurals("minuta", "minuty", "minut", "minut");
	private static final Plurals MINUTES_TTS = PluralRules_Balkan.createPlurals("минута", "минуты", "минут", "минут");

	/**
	 * Elapsed and left words have separate hour and minute tables because their first forms
	 * differ, and the leading unit decides which table is used.
	 */
	private static final Plurals ELAPSED_HOURS = PluralRules_Balkan.createPlurals("proszol", "proszlo", "proszlo",
			"proszlo");
	private static final Plurals ELAPSED_HOURS_TTS = PluralRules_Balkan.createPlurals("прошол", "прошло", "прошло",
			"прошло");
	private static final Plurals ELAPSED_MINUTES = PluralRules_Balkan.createPlurals("proszla", "proszlo", "proszlo",
			"proszlo");
	private static final Plurals ELAPSED_MINUTES_TTS = PluralRules_Balkan.createPlurals("прошла", "прошло", "прошло",
			"прошло");
	
	private static final Plurals LEFT_HOURS = PluralRules_Balkan.createPlurals("ostalsia", "ostalas", "ostalas",
			"ostalas");
	private static final Plurals LEFT_HOURS_TTS = PluralRules_Balkan.createPlurals("остался", "осталась", "осталась",
			"осталась");
	private static final Plurals LEFT_MINUTES = PluralRules_Balkan.createPlurals("ostalas", "ostalas", "ostalas",
			"ostalas");
	private static final Plurals LEFT_MINUTES_TTS = PluralRules_Balkan.createPlurals("осталась", "осталась", "осталась",
			"осталась");

	@Override
	public int getLanguageNameResId() {
		return R.string.settings_language_ru;
	}

	@Override
	public Locale getLanguageLocale() {
		return new Locale("ru", "RU");
	}

	@Override
	protected void speakTime(int hour, int minute, AudioSpokenEntity spokenEntity, int hoursMode, boolean amPmFormat) {
		// The hour number and its HOURS form are always spoken first; hoursMode is read only on
		// the full hour and amPmFormat is not read.
		spokenEntity.add(hour);
		spokenEntity.add(getQuantityString(HOURS, hour));
		if (minute != 0) {
			// Last digit 1 or 2 selects the 'o' token unless the minute is 11 or 12, e.g. 21 gives
			// '21o', 12 gives 12, 25 gives 25.
			int numberMod10 = minute % 10;
			if (numberMod10 == 1 || numberMod10 == 2) {
				if (minute == 11 || minute == 12) {
					spokenEntity.add(minute);
				} else {
					spokenEntity.add(minute + "o");
				}
			} else {
				spokenEntity.add(minute);
			}

			spokenEntity.add(getQuantityString(MINUTES, minute));
		} else {
			// On the full hour 'rowna' is appended unless hoursMode is 1.
			if (hoursMode != 1) {
				spokenEntity.add("rowna");
			}
		}
	}

	@Override
	protected void speakTimeTTS(int hour, int minute, TtsStringBuilder spokenEntity, int hoursMode, boolean amPmFormat) {
		spokenEntity.add(hour);
		// With minutes only the hour number is added before addTimeMinutes; the HOURS_TTS word is
		// added only on the full hour, followed by 'ровно' unless hoursMode is 1.
		if (minute != 0) {
			spokenEntity.addTimeMinutes(minute);
		} else {
			if (hoursMode != 1) {
				spokenEntity.add(getQuantityString(HOURS_TTS, hour));
				spokenEntity.add("ровно");
			} else {
				spokenEntity.add(getQuantityString(HOURS_TTS, hour));
			}
		}
	}

	@Override
	protected void speakTimeElapsed(int hrElapsed, int mnElapsed, AudioSpokenEntity spokenEntity) {
		// The verb comes before the numbers and is chosen by the minute count when there are no
		// hours, e.g. 0 h 21 m gives the ELAPSED_MINUTES form for 21, '21o', and the MINUTES form
		// for 21.
		if (hrElapsed == 0) {
			spokenEntity.add(getQuantityString(ELAPSED_MINUTES, mnElapsed));
			int numberMod10 = mnElapsed % 10;
			if (numberMod10 == 1 || numberMod10 == 2) {
				if (mnElapsed == 11 || mnElapsed == 12) {
					spokenEntity.add(mnElapsed);
				} else {
					spokenEntity.add(mnElapsed + "o");
				}
			} else {
				spokenEntity.add(mnElapsed);
			}
			spokenEntity.add(getQuantityString(MINUTES, mnElapsed));
		} else {
			// With hours the verb follows the hour count and minutes are added only when nonzero,
			// e.g. 2 h 5 m gives the ELAPSED_HOURS form for 2, 2, the HOURS form for 2, 5, the
			// MINUTES form for 5.
			spokenEntity.add(getQuantityString(ELAPSED_HOURS, hrElapsed));
			spokenEntity.add(hrElapsed);
			spokenEntity.add(getQuantityString(HOURS, hrElapsed));
			if (mnElapsed != 0) {
				int numberMod10 = mnElapsed % 10;
				if (numberMod10 == 1 || numberMod10 == 2) {
					if (mnElapsed == 11 || mnElapsed == 12) {
						spokenEntity.add(mnElapsed);
					} else {
						spokenEntity.add(mnElapsed + "o");
					}
				} else {
					spokenEntity.add(mnElapsed);
				}
				spokenEntity.add(getQuantityString(MINUTES, mnElapsed));
			}
		}
	}

	@Override
	protected void speakTimeElapsedTTS(int hrElapsed, int mnElapsed, TtsStringBuilder spokenEntity) {
		// Mirrors speakTimeElapsed, but the minute number goes through formatMinutesLeftTTS
		// instead of taking the 'o' suffix.
		if (hrElapsed == 0) {
			spokenEntity.add(getQuantityString(ELAPSED_MINUTES_TTS, mnElapsed));
			spokenEntity.add(formatMinutesLeftTTS(mnElapsed));
			spokenEntity.add(getQuantityString(MINUTES_TTS, mnElapsed));
		} else {
			spokenEntity.add(getQuantityString(ELAPSED_HOURS_TTS, hrElapsed));
			spokenEntity.add(hrElapsed);
			spokenEntity.add(getQuantityString(HOURS_TTS, hrElapsed));
			if (mnElapsed != 0) {
				spokenEntity.add(formatMinutesLeftTTS(mnElapsed));
				spokenEntity.add(getQuantityString(MINUTES_TTS, mnElapsed));
			}
		}
	}

	@Override
	protected void speakTimeLeft(int hrLeft, int mnLeft, AudioSpokenEntity spokenEntity) {
		// Same structure as speakTimeElapsed with the LEFT tables; all four LEFT_MINUTES forms are
		// identical, so on this branch the count changes only the MINUTES word.
		if (hrLeft == 0) {
			spokenEntity.add(getQuantityString(LEFT_MINUTES, mnLeft));
			int numberMod10 = mnLeft % 10;
			if (numberMod10 == 1 || numberMod10 == 2) {
				if (mnLeft == 11 || mnLeft == 12) {
					spokenEntity.add(mnLeft);
				} else {
					spokenEntity.add(mnLeft + "o");
				}
			} else {
				spokenEntity.add(mnLeft);
			}
			spokenEntity.add(getQuantityString(MINUTES, mnLeft));
		} else {
			spokenEntity.add(getQuantityString(LEFT_HOURS, hrLeft));
			spokenEntity.add(hrLeft);
			spokenEntity.add(getQuantityString(HOURS, hrLeft));
			if (mnLeft != 0) {
				int numberMod10 = mnLeft % 10;
				if (numberMod10 == 1 || numberMod10 == 2) {
					if (mnLeft == 11 || mnLeft == 12) {
						spokenEntity.add(mnLeft);
					} else {
						spokenEntity.add(mnLeft + "o");
					}
				} else {
					spokenEntity.add(mnLeft);
				}
				spokenEntity.add(getQuantityString(MINUTES, mnLeft));
			}
		}
	}

	@Override
	protected void speakTimeLeftTTS(int hrLeft, int mnLeft, TtsStringBuilder spokenEntity) {
		if (hrLeft == 0) {
			spokenEntity.add(getQuantityString(LEFT_MINUTES_TTS, mnLeft));
			spokenEntity.add(formatMinutesLeftTTS(mnLeft));
			spokenEntity.add(getQuantityString(MINUTES_TTS, mnLeft));
		} else {
			spokenEntity.add(getQuantityString(LEFT_HOURS_TTS, hrLeft));
			spokenEntity.add(hrLeft);
			spokenEntity.add(getQuantityString(HOURS_TTS, hrLeft));
			if (mnLeft != 0) {
				spokenEntity.add(formatMinutesLeftTTS(mnLeft));
				spokenEntity.add(getQuantityString(MINUTES_TTS, mnLeft));
			}
		}
	}

	/**
	 * Returns spelled words for 1, 2, 21, 22, 31, 32, 41, 42, 51 and 52, the same minutes in 0 to
	 * 59 that get the 'o' token on the audio path; any other value, e.g. 25 or 0, comes back as
	 * its digits.
	 */
	private String formatMinutesLeftTTS(int min) {
		if (min == 1) {
			return "одна"; 
		} else if (min == 2) {
			return "две";
		} else if (min == 21) {
			return "двадцать одна";
		} else if (min == 22) {
			return "двадцать две";
		} else if (min == 31) {
			return "тридцать одна";
		} else if (min == 32) {
			return "тридцать две";
		} else if (min == 41) {
			return "сорок одна";
		} else if (min == 42) {
			return "сорок две";
		} else if (min == 51) {
			return "пятьдесят одна";
		} else if (min == 52) {
			return "пятьдесят две";
		}
		return String.valueOf(min);
	}

	@Override
	public String getLanguagePrefix() {
		return "ru";
	}
}
