/*
 * Drives a German time through AudioHelper.playTime, binds the Robolectric text-to-speech engine
 * by hand and then checks two things: the text the engine spoke and the locale it was set to.
 * Before each case the static engine in AudioQueuePlayer is cleared, so every case binds a fresh
 * instance.
 */
package com.draririx.talkingclock.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.draririx.libs.entity.HoursMinutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/**
 * A time spoken by text-to-speech reaches the engine in its language's locale.
 */
@RunWith(RobolectricTestRunner.class)
public class TextToSpeechLanguageTest {

	@Before
	public void forgetTheSharedEngine() {
		// The engine is shared by all players: start without one an earlier case built.
		ReflectionHelpers.setStaticField(AudioQueuePlayer.class, "tts", null);
	}

	@Test
	public void germanTimeIsSpokenWithTheGermanLocale() {
		Context app = RuntimeEnvironment.getApplication();
		// With English, German and Polish all registered, the locale asserted below has to be
		// chosen by language rather than by being the only one on offer.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		ShadowTextToSpeech.addLanguageAvailability(new Locale("de", "DE"));
		ShadowTextToSpeech.addLanguageAvailability(new Locale("pl", "PL"));

		// 13:05 is expected as "Es ist 13 Uhr 5": the hour in 24-hour form and the minute without
		// a leading zero.
		AudioHelper.playTime(app, new HoursMinutes(13, 5, 0), AudioHelper.LANGUAGE_DE, 1, true, -1);
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine has bound
		// Idling lets any work that the init callback posted to the main looper run before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Es ist 13 Uhr 5", engine.getLastSpokenText());
		assertEquals(new Locale("de", "DE"), engine.getCurrentLanguage());
	}
}
