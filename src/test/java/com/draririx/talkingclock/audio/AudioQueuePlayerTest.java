package com.draririx.talkingclock.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.draririx.talkingclock.ui.activity.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/**
 * The queue plays its parts one after another and gives the user's stream volume back when a run
 * ends.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioQueuePlayerTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	@Before
	public void setUp() {
		// The engine is shared by all players: start without one an earlier case built.
		ReflectionHelpers.setStaticField(AudioQueuePlayer.class, "tts", null);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		audioManager.setStreamVolume(AudioHelper.STREAM_TYPE, 3, 0); // the user's; a run plays at 90 %
	}

	@Test
	public void aRunWhoseFirstPartFailsGivesTheUsersVolumeBack() {
		// "missing" has no media: it fails after its volume was set
		MyApplication.AUDIO_QUEUE_PLAYER.play(app, new AudioSpokenEntity(1, -1).addFile("missing").addFile("clip"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(3, audioManager.getStreamVolume(AudioHelper.STREAM_TYPE));
	}

	@Test
	public void stopAllGivesTheUsersVolumeAndTheAudioFocusBack() {
		AudioHelper.playFile(app, "clip", 1, -1);
		AudioHelper.stopAll();
		assertEquals(3, audioManager.getStreamVolume(AudioHelper.STREAM_TYPE));
		assertNotNull(shadowOf(audioManager).getLastAbandonedAudioFocusListener());
	}

	@Test
	public void textsPlayedWhileTheEngineStartsAreSpokenOnceInTurn() {
		AudioHelper.playTTS(app, "one", 1, AudioHelper.LANGUAGE_EN, -1);
		AudioHelper.playTTS(app, "two", 1, AudioHelper.LANGUAGE_EN, -1);
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("one", "two"), engine.getSpokenTextList());
	}

	@Test
	public void aTextTheEngineKeepsRefusingIsSkipped() {
		AudioHelper.playTTS(app, "one", 1, AudioHelper.LANGUAGE_EN, -1);
		AudioHelper.playTTS(app, "two", 1, AudioHelper.LANGUAGE_EN, -1);
		for (int i = 0; i < 2; i++) { // the engine and the one rebuilt for the retry refuse "one"
			TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
			engine.shutdown();
			shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		}
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("two", engine.getLastSpokenText());
	}
}
