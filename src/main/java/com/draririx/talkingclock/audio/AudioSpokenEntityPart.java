package com.draririx.talkingclock.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.draririx.talkingclock.entity.TalkingPeriod;

/**
 * One piece of what is spoken for a period, played by AudioQueuePlayer.
 */
public abstract class AudioSpokenEntityPart {

	private final long periodId;
	private final String content;
	private final int customVolume;

	public AudioSpokenEntityPart(final long periodId, final String content, final int customVolume) {
		this.periodId = periodId;
		this.content = content;
		this.customVolume = customVolume;
	}

	public long getPeriodId() {
		return periodId;
	}

	public String getContent() {
		return content;
	}

	public int getCustomVolume() {
		return customVolume;
	}

	public boolean isCustomVolumeSet() {
		return customVolume != TalkingPeriod.VOLUME_NONE;
	}

	public abstract void setAsMediaPlayerDataSource(Context context, MediaPlayer mediaPlayer) throws Exception;
}
