/*
 * Spoken part that pairs its content text with a Locale instead of naming a playable resource.
 */
package com.draririx.talkingclock.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Locale;

public class AudioSpokenEntityTTS extends AudioSpokenEntityPart {

	final Locale languageLocale;

	public AudioSpokenEntityTTS(final long periodId, final String content, final Locale languageLocale, final int customVolume) {
		super(periodId, content, customVolume);
		this.languageLocale = languageLocale;
	}

	public Locale getLanguageLocale() {
		return languageLocale;
	}

	/**
	 * Leaves the MediaPlayer untouched, since this part has no resource to hand it.
	 */
	@Override
	public void setAsMediaPlayerDataSource(final Context context, final MediaPlayer mediaPlayer) throws Exception {}

}
