package com.draririx.talkingclock.audio;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the file whose path is this part's content, e.g. an own recording.
 */
public class AudioSpokenEntityFilePart extends AudioSpokenEntityPart {

	public AudioSpokenEntityFilePart(final long periodId, final String filePath, final int customVolume) {
		super(periodId, filePath, customVolume);
	}

	@Override
	public void setAsMediaPlayerDataSource(final Context context, final MediaPlayer mediaPlayer) throws Exception {
		mediaPlayer.setDataSource(getContent());
	}
}
