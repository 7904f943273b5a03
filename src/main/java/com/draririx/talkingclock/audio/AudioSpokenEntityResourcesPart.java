/*
 * Loads the audio for a spoken part from a raw resource of the app, looking it up by using the
 * part's content string as the resource name.
 */
package com.draririx.talkingclock.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class AudioSpokenEntityResourcesPart extends AudioSpokenEntityPart {

	public AudioSpokenEntityResourcesPart(final long periodId, final String content, final int customVolume) {
		super(periodId, content, customVolume);
	}

	@Override
	public void setAsMediaPlayerDataSource(final Context context, final MediaPlayer mediaPlayer) throws Exception {
		// When no raw resource has this name, getIdentifier returns 0 and openRawResourceFd then
		// throws, so the exception reaches the caller.
		final int resId = context.getResources().getIdentifier(getContent(), "raw", context.getApplicationInfo().packageName);
		final AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
		mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		afd.close();
	}

}
