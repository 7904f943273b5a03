package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_Balkan;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

/**
 * Non-TTS calls get the Latin-letter forms and TTS calls get the Cyrillic ones. Each Balkan plural
 * takes four forms in a fixed order, so keep both lists aligned for both paths to pick the same
 * case.
 */
public class RU extends LanguageLogic {

	private static final Plurals HOURS = PluralRules_Balkan.createPlurals("czas", "czasa", "czasow", "czasow");
	private static final Plurals HOURS_TTS = PluralRules_Balkan.createPlurals("час", "часа", "часов", "часов");
	private static final Plurals MINUTES = PluralRules_Balkan.createPlurals("minuta", "minuty", "minut", "minut");
	private static final Plurals MINUTES_TTS = PluralRules_Balkan.createPlurals("минута", "минуты", "минут", "минут");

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
	protected void speakTime(int hour, int hdMinute, AudioSpokenEntity spokenEntity, int hoursMode, boolean amPmFormat) {
		spokenEntity.add(hour);
		spokenEntity.add(getQuantityString(HOURS, hour));
		if (hdMinute != 0) {
			// Minutes ending in 1 or 2 take an "o"-suffixed item, except 11 and 12. So 21 becomes
			// "21o" and 32 becomes "32o", while 12 and 7 stay as they are. This matches the
			// one/two forms that formatMinutesLeftTTS spells out for минута.
			int numberMod10 = hdMinute % 10;
			if (numberMod10 == 1 || numberMod10 == 2) {
				if (hdMinute == 11 || hdMinute == 12) {
					spokenEntity.add(hdMinute);
				} else {
					spokenEntity.add(hdMinute + "o");
				}
			} else {
				spokenEntity.add(hdMinute);
			}

			spokenEntity.add(getQuantityString(MINUTES, hdMinute));
		} else {
			if (hoursMode != 1) {
				spokenEntity.add("rowna");
			}
		}
	}

	@Override
	protected void speakTimeTTS(int hour, int hdMinute, TtsStringBuilder spokenEntity, int hoursMode, boolean amPmFormat) {
		spokenEntity.add(hour);
		// When there are minutes, the hour word is not added here and the minutes go through
		// addTimeMinutes. On the hour, the hour word is always spoken and "ровно" is added unless
		// hoursMode is 1.
		if (hdMinute != 0) {
			spokenEntity.addTimeMinutes(hdMinute);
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
	protected void speakTimeElapsed(int hrElapsed, int mnChimerElapsed, AudioSpokenEntity spokenEntity) {
		// Under an hour, the elapsed word comes first and agrees with the minute count. Otherwise
		// it agrees with the hour count, and minutes follow only when they are non-zero.
		if (hrElapsed == 0) {
			spokenEntity.add(getQuantityString(ELAPSED_MINUTES, mnChimerElapsed));
			int numberMod10 = mnChimerElapsed % 10;
			if (numberMod10 == 1 || numberMod10 == 2) {
				if (mnChimerElapsed == 11 || mnChimerElapsed == 12) {
					spokenEntity.add(mnChimerElapsed);
				} else {
					spokenEntity.add(mnChimerElapsed + "o");
				}
			} else {
				spokenEntity.add(mnChimerElapsed);
			}
			spokenEntity.add(getQuantityString(MINUTES, mnChimerElapsed));
		} else {
			spokenEntity.add(getQuantityString(ELAPSED_HOURS, hrElapsed));
			spokenEntity.add(hrElapsed);
			spokenEntity.add(getQuantityString(HOURS, hrElapsed));
			if (mnChimerElapsed != 0) {
				int numberMod10 = mnChimerElapsed % 10;
				if (numberMod10 == 1 || numberMod10 == 2) {
					if (mnChimerElapsed == 11 || mnChimerElapsed == 12) {
						spokenEntity.add(mnChimerElapsed);
					} else {
						spokenEntity.add(mnChimerElapsed + "o");
					}
				} else {
					spokenEntity.add(mnChimerElapsed);
				}
				spokenEntity.add(getQuantityString(MINUTES, mnChimerElapsed));
			}
		}
	}

	@Override
	protected void speakTimeElapsedTTS(int hrElapsed, int mnChimerElapsed, TtsStringBuilder spokenEntity) {
		// Same layout as speakTimeElapsed, but minutes are spelled out via formatMinutesLeftTTS
		// instead of using the "o" suffix.
		if (hrElapsed == 0) {
			spokenEntity.add(getQuantityString(ELAPSED_MINUTES_TTS, mnChimerElapsed));
			spokenEntity.add(formatMinutesLeftTTS(mnChimerElapsed));
			spokenEntity.add(getQuantityString(MINUTES_TTS, mnChimerElapsed));
		} else {
			spokenEntity.add(getQuantityString(ELAPSED_HOURS_TTS, hrElapsed));
			spokenEntity.add(hrElapsed);
			spokenEntity.add(getQuantityString(HOURS_TTS, hrElapsed));
			if (mnChimerElapsed != 0) {
				spokenEntity.add(formatMinutesLeftTTS(mnChimerElapsed));
				spokenEntity.add(getQuantityString(MINUTES_TTS, mnChimerElapsed));
			}
		}
	}

	@Override
	protected void speakTimeLeft(int hrLeft, int mnChimerLeft, AudioSpokenEntity spokenEntity) {
		// Same layout as speakTimeElapsed with the LEFT forms.
		if (hrLeft == 0) {
			spokenEntity.add(getQuantityString(LEFT_MINUTES, mnChimerLeft));
			int numberMod10 = mnChimerLeft % 10;
			if (numberMod10 == 1 || numberMod10 == 2) {
				if (mnChimerLeft == 11 || mnChimerLeft == 12) {
					spokenEntity.add(mnChimerLeft);
				} else {
					spokenEntity.add(mnChimerLeft + "o");
				}
			} else {
				spokenEntity.add(mnChimerLeft);
			}
			spokenEntity.add(getQuantityString(MINUTES, mnChimerLeft));
		} else {
			spokenEntity.add(getQuantityString(LEFT_HOURS, hrLeft));
			spokenEntity.add(hrLeft);
			spokenEntity.add(getQuantityString(HOURS, hrLeft));
			if (mnChimerLeft != 0) {
				int numberMod10 = mnChimerLeft % 10;
				if (numberMod10 == 1 || numberMod10 == 2) {
					if (mnChimerLeft == 11 || mnChimerLeft == 12) {
						spokenEntity.add(mnChimerLeft);
					} else {
						spokenEntity.add(mnChimerLeft + "o");
					}
				} else {
					spokenEntity.add(mnChimerLeft);
				}
				spokenEntity.add(getQuantityString(MINUTES, mnChimerLeft));
			}
		}
	}

	@Override
	protected void speakTimeLeftTTS(int hrLeft, int mnChimerLeft, TtsStringBuilder spokenEntity) {
		if (hrLeft == 0) {
			spokenEntity.add(getQuantityString(LEFT_MINUTES_TTS, mnChimerLeft));
			spokenEntity.add(formatMinutesLeftTTS(mnChimerLeft));
			spokenEntity.add(getQuantityString(MINUTES_TTS, mnChimerLeft));
		} else {
			spokenEntity.add(getQuantityString(LEFT_HOURS_TTS, hrLeft));
			spokenEntity.add(hrLeft);
			spokenEntity.add(getQuantityString(HOURS_TTS, hrLeft));
			if (mnChimerLeft != 0) {
				spokenEntity.add(formatMinutesLeftTTS(mnChimerLeft));
				spokenEntity.add(getQuantityString(MINUTES_TTS, mnChimerLeft));
			}
		}
	}

	/**
	 * Spells out 1, 2, 21, 22 … 51, 52 with the feminine forms so they agree with минута. Every
	 * other value, including 11 and 12, returns its digits: 31 gives "тридцать одна", while 35
	 * gives "35". Both the elapsed and the left TTS paths use this.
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
