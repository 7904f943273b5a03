package com.draririx.talkingclock.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays the sound at the URI that is this part's content, e.g. a chosen ringtone.
 */
public class AudioSpokenEntityUriPart extends AudioSpokenEntityPart {

	public AudioSpokenEntityUriPart(final long periodId, final String uri, final int customVolume) {
		super(periodId, uri, customVolume);
	}

	@Override
	public void setAsMediaPlayerDataSource(final Context context, final MediaPlayer mediaPlayer) throws Exception {
		mediaPlayer.setDataSource(context, Uri.parse(getContent()));
	}
}
