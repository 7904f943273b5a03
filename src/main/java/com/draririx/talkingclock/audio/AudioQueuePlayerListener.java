package com.draririx.talkingclock.audio;

public interface AudioQueuePlayerListener {

	void onPlaybackEnd();

	void onInitialVolumeValueRestored();
}
