/*
 * Keeps all of EN's English phrasing and changes only the language name resource, the Locale
 * (en-GB) and the prefix "gb".
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class EN_GB extends EN {

	@Override
	public int getLanguageNameResId() {
		return R.string.settings_language_en_gb;
	}

	@Override
	public Locale getLanguageLocale() {
		return new Locale("en", "GB");
	}

	@Override
	public String getLanguagePrefix() {
		return "gb";
	}

}
