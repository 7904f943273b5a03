/*
 * Builds the Chinese time announcement in two forms: audio tokens and a text string for speech
 * output. It covers the current time, elapsed time and time left. Audio tokens join the number and
 * a suffix into one token, such as "8h" and "30m". The text form is put together with
 * addWithoutSpace.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class CN extends LanguageLogic {

	@Override
	public int getLanguageNameResId() {
		return R.string.settings_language_cn;
	}

	@Override
	public Locale getLanguageLocale() {
		return new Locale("zh", "CN");
	}

	@Override
	protected final void speakTime(final int hours, final int minutes, final AudioSpokenEntity audioSpokenEntity, final int talkingFormatType, final boolean amPmFormat) {
		// Hours are used as given, with no 24-hour or am/pm conversion here. 8:30 gives the tokens
		// "8h" then "30m", and 8:00 gives only "8h".
		audioSpokenEntity.add(hours + "h");
		if (minutes != 0) audioSpokenEntity.add(minutes + "m");
	}

	@Override
	protected void speakTimeTTS(final int hours, final int minutes, final TtsStringBuilder ttsSpokenEntity, final int talkingFormatType, final boolean amPmFormat) {
		ttsSpokenEntity.addWithoutSpace(hours);
		ttsSpokenEntity.addTimeMinutes(minutes);
	}

	@Override
	protected final void speakTimeElapsed(final int hours, final int minutes, final AudioSpokenEntity audioSpokenEntity) {
		audioSpokenEntity.add("elapsed");
		// Each part is left out when it is zero, so 0h 15m gives "elapsed" then "15ml".
		if (hours != 0) audioSpokenEntity.add(hours + "hl");
		if (minutes != 0) audioSpokenEntity.add(minutes + "ml");
	}

	@Override
	protected void speakTimeElapsedTTS(final int hours, final int minutes, final TtsStringBuilder ttsSpokenEntity) {
		ttsSpokenEntity.addWithoutSpace("过了");
		if (hours != 0) {
			// With hours 2 and minutes 5 this builds "过了兩个小时5分钟", all joined without spaces.
			ttsSpokenEntity.addWithoutSpace(formatHoursOrMinutesTTS(hours));
			ttsSpokenEntity.addWithoutSpace("个小时");
		}
		if (minutes != 0) {
			ttsSpokenEntity.addWithoutSpace(formatHoursOrMinutesTTS(minutes));
			ttsSpokenEntity.addWithoutSpace("分钟");
		}
	}

	@Override
	protected void speakTimeLeft(final int hours, final int minutes, final AudioSpokenEntity audioSpokenEntity) {
		audioSpokenEntity.add("hai_sheng_left");
		if (hours != 0) audioSpokenEntity.add(hours + "hl");
		if (minutes != 0) audioSpokenEntity.add(minutes + "ml");
	}

	@Override
	protected void speakTimeLeftTTS(final int hours, final int minutes, final TtsStringBuilder ttsSpokenEntity) {
		// The opening phrase is added with add rather than addWithoutSpace, unlike the elapsed
		// form.
		ttsSpokenEntity.add("還剩");
		if (hours != 0) {
			ttsSpokenEntity.addWithoutSpace(formatHoursOrMinutesTTS(hours));
			ttsSpokenEntity.addWithoutSpace("个小时");
		}
		if (minutes != 0) {
			ttsSpokenEntity.addWithoutSpace(formatHoursOrMinutesTTS(minutes));
			ttsSpokenEntity.addWithoutSpace("分钟");
		}
	}

	private final String formatHoursOrMinutesTTS(final int hoursOrMinutes) {
		// Only the value 2 gets its own character; every other value is written as decimal digits.
		switch (hoursOrMinutes) {
		case 2:
			return "兩";
		}
		return String.valueOf(hoursOrMinutes);
	}

	@Override
	public String getLanguagePrefix() {
		return "cn";
	}

}
