/*
 * Plays a queue of spoken parts one after another: text parts go through one shared TextToSpeech
 * engine, and every other part goes through a single reused MediaPlayer. play appends parts and,
 * when no run is in progress, takes the wake lock and audio focus and starts the first part. Each
 * completion, error or failed start of a part funnels into onAudioSpokenEntityCompletion, which
 * polls the next part. A null poll ends the run: it releases the wake lock and focus, restores the
 * stream volume and ringer mode captured when the run's first part started, and clears
 * currentlyPlaingPart. The engine, its recorded engine name and locale, and the wake lock are
 * static, so every instance shares them.
 */
package com.draririx.talkingclock.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.util.DebugLog;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.TalkingPeriodFilesHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

/**
 * This class is there to manage playing sounds come from AudioSpokenEntityPart
 * one by one.
 */
public class AudioQueuePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {


	/**
	 * Created lazily by initTtsIfNeeded and set to null after a failed init or a failed speak, so
	 * the next request builds a new engine.
	 */
	private static TextToSpeech tts = null;
	/**
	 * Engine package recorded at the last successful init; initTtsIfNeeded rebuilds the engine
	 * when the system default engine no longer matches it.
	 */
	private static String ttsEngine = null;
	/**
	 * Default language recorded at the last successful init; a change of the engine's default
	 * language also triggers a rebuild.
	 */
	private static Locale ttsDefaultLocale = null;
	private MediaPlayer mediaPlayer;

	/**
	 * Created once for all instances and held from onPlaybackStart until onPlaybackEnd or stopAll.
	 */
	private static PowerManager.WakeLock wl;

	private final Context applicationContext;
	private final AudioManager audioManager;

	/**
	 * Volume of initialStream captured when a run's first part starts; restoreInitialVolumeLevel
	 * writes it back in normal ringer mode.
	 */
	private int initialVolume;
	private int initialStream;
	/**
	 * Ringer mode captured at the start of a run, so the end of the run can put silent or vibrate
	 * mode back after volumes were changed.
	 */
	private boolean wasRingerModeSilent = false;
	private boolean wasRingerModeVibrate = false;
	/**
	 * May be null; told when a run ends and each time the default audio routing is restored.
	 */
	public AudioQueuePlayerListener audioQueuePlayerListener;
	/**
	 * Parts waiting to play; adding, polling, clearing and removing all happen under this list's
	 * own monitor.
	 */
	private final LinkedList<AudioSpokenEntityPart> queue;

	/**
	 * Non-null exactly while a run is in progress, even before its part is prepared; play uses it
	 * to decide whether to start a run, and onPlaybackEnd clears it.
	 */
	private AudioSpokenEntityPart currentlyPlaingPart;

	/**
	 * The part last handed to tts.speak; the restart callbacks speak it again once a rebuilt
	 * engine is ready.
	 */
	private AudioSpokenEntityTTS currentAudioSpokenEntityTtsPart;

	/**
	 * The TTS part last retried on a rebuilt engine. A speak error on its retry skips it.
	 */
	private AudioSpokenEntityTTS retriedTtsPart;

	/**
	 * Callback from initTtsIfNeeded: it gets the ready engine, or a failure notice, and is called
	 * at once when the current engine can be reused.
	 */
	public interface OnTtsInitListener {
		void onTtsInit(TextToSpeech tts, String ttsEngine, Locale ttsDefaultLocale);
		void onTtsInitFailed();
	}
	
	/**
	 * The single MediaPlayer is reused for every non-TTS part, and this object is its completion
	 * and error listener, so each finished or failed part advances the queue.
	 */
	public AudioQueuePlayer(Context applicationContext) {
		TalkingPeriodFilesHelper.ensureCustomSoundsFolderExists(applicationContext);
		this.applicationContext = applicationContext;
		audioManager = (AudioManager) applicationContext
				.getSystemService(Context.AUDIO_SERVICE);
		queue = new LinkedList<AudioSpokenEntityPart>();

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		onAudioSpokenEntityCompletion();
	}

	/**
	 * Returning true marks the error handled, so MediaPlayer does not also call onCompletion and
	 * the queue advances only once.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		onAudioSpokenEntityCompletion();
		return true;
	}

	/**
	 * poll returns null on an empty queue, and playRaw treats null as the end of the run.
	 */
	private void playNextAudioSpokenEntity() {

		synchronized (queue) {
			playRaw(queue.poll());
		}

	}

	/**
	 * This listener is triggered whenever the audio focus changes.
	 */
	final AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			// Only a permanent loss is acted on, by abandoning the focus request.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				if (audioManager != null)
					audioManager.abandonAudioFocus(afChangeListener);
			}
		}
	};

	/**
	 * Volume correction factor
	 * 
	 * @return ratio of the requested volume to the current stream volume (in
	 *         percent), limited to the range 0..1
	 */
	public float getVolumeCorrection(int volume) {
		// Stream level as a percentage, truncated; e.g. level 8 of max 15 gives 53, so a requested
		// 50 yields 50/53 = 0.94 and a requested 80 yields 1.51, clamped to 1. A silent stream
		// returns 0 unless 0 was requested, which returns 1.
		int appVolume = (int) (100.0f * audioManager
				.getStreamVolume(initialStream) / audioManager
				.getStreamMaxVolume(initialStream));
		if (volume == appVolume)
			return 1.0f;
		if (appVolume == 0)
			return 0;
		float corrFact = (float) volume / (float) appVolume;
		if (corrFact > 1.0f)
			corrFact = 1.0f;
		if (corrFact < 0.0f)
			corrFact = 0.0f;
		return corrFact;
	}

	/**
	 * Forces output to the speaker, keeping the wired-headset flag set when a headset is plugged
	 * in.
	 */
	private void prepareAudioStreamForAlarmRingtone() {
		if (audioManager != null) {
			if (audioManager.isWiredHeadsetOn()) {
				audioManager.setSpeakerphoneOn(true);
				audioManager.setWiredHeadsetOn(true);
			} else {
				if (!audioManager.isSpeakerphoneOn())
					audioManager.setSpeakerphoneOn(true);
			}
		}
	}

	/**
	 * With a wired headset, speakerphone is turned off. The listener is notified whether or not
	 * anything changed, and playRaw calls this before each part when the speaker preference is
	 * off.
	 */
	private void restoreDefaultAudioStream() {
		if (audioManager != null) {
			if (audioManager.isWiredHeadsetOn()) {
				audioManager.setSpeakerphoneOn(false);
				audioManager.setWiredHeadsetOn(true);
			} else {
				if (audioManager.isSpeakerphoneOn()) {
				}
			}
		}
		if (audioQueuePlayerListener != null) {
			audioQueuePlayerListener.onInitialVolumeValueRestored();
		}
	}

	/**
	 * Method to play the AudioSpokenEntityPart.
	 */
	private final void playRaw(AudioSpokenEntityPart audioSpokenEntityPart) {
		// Null means the queue is drained or stopAll ended the run: finish the run, then reset the
		// routing.
		if (audioSpokenEntityPart == null) {
			onPlaybackEnd();
			restoreDefaultAudioStream();
			return;
		}
		try {

			// Only the first part of a run captures the stream, its volume and the ringer mode, so
			// the end of the run restores the state from before the run rather than volumes set by
			// earlier parts.
			if (currentlyPlaingPart == null) {
				// Get initial volume of the initial stream to be played in
				// proper time restored
				initialStream = AudioHelper.getProperAudioStream(applicationContext);
				initialVolume = audioManager.getStreamVolume(initialStream);
				// Initialize volume settings here to preserve non silent mode
				// init settings................................................

				if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
					wasRingerModeSilent = true;
					wasRingerModeVibrate = false;
				} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
					wasRingerModeSilent = false;
					wasRingerModeVibrate = true;
				} else {
					wasRingerModeSilent = false;
					wasRingerModeVibrate = false;
				}
				// End of: Initialize volume settings here to preserve non
				// silent mode
				// init settings................................................
			}
			// Set before the part starts, so a part that fails after changing the volume still
			// counts as the run's first.
			currentlyPlaingPart = audioSpokenEntityPart;
			// The speaker preference is read again for every part, so a change takes effect on the
			// next part.
			if (PrefsUtils.getAlwaysPlayInSpeaker(applicationContext)) {
				com.draririx.libs.audio.AudioHelper.setShouldPlayIfHeadsetConnected(true);
				prepareAudioStreamForAlarmRingtone();
			} else {
				com.draririx.libs.audio.AudioHelper.setShouldPlayIfHeadsetConnected(false);
				restoreDefaultAudioStream();
			}
			
			// TTS parts are spoken asynchronously and advance through the utterance listeners;
			// other parts are prepared synchronously, then started, and advance through the
			// MediaPlayer callbacks.
			if(audioSpokenEntityPart instanceof AudioSpokenEntityTTS){
				speakTts((AudioSpokenEntityTTS) audioSpokenEntityPart);
			}else{
				onAudioSpokenEntityStarted(audioSpokenEntityPart);
				// stop then reset bring the reused player back to its idle state before a new data
				// source is set.
				mediaPlayer.stop();
				mediaPlayer.reset();
				audioSpokenEntityPart.setAsMediaPlayerDataSource(applicationContext, mediaPlayer);
				mediaPlayer.setAudioStreamType(initialStream);
				
				// -1 means the system volume is used, so the player plays at full gain. Otherwise
				// the stream was already set to roughly the requested level and the correction
				// trims the rest; e.g. 50% of max 15 sets level 8, giving a gain of 0.94.
				int storedVolume = getVolumeToSet(audioSpokenEntityPart);
				if (storedVolume == -1) {
					mediaPlayer.setVolume(1f, 1f);
				} else {
					float volumeCorrection = getVolumeCorrection(storedVolume);
					mediaPlayer.setVolume(volumeCorrection, volumeCorrection);
				}
				mediaPlayer.prepare();
				mediaPlayer.start();
			}

		} catch (Exception e) {
			// Any setup failure skips this part. currentlyPlaingPart stays set, so the run
			// continues with the next part.
			onAudioSpokenEntityCompletion();
		}
	}

	/**
	 * Called once per run from play; the ducking focus request lets other audio keep playing at a
	 * lower level when mixing is enabled.
	 */
	private void onPlaybackStart() {
		acquireWakeLockIfNeeded(applicationContext);
		if (audioManager != null) {
			if (PrefsUtils.shouldMixWithBackgroundMusic(applicationContext))
				audioManager.requestAudioFocus(afChangeListener,
						AudioHelper.getProperAudioStream(applicationContext),
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
			else
				audioManager.requestAudioFocus(afChangeListener,
						AudioHelper.getProperAudioStream(applicationContext),
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
	}

	/**
	 * Because && binds tighter than ||, the branch is taken when the ringer is neither silent nor
	 * vibrate, or when playing in those modes is allowed. Results: 0 mutes, the part's custom
	 * volume wins, -1 means system volume, and otherwise the app's volume percentage is used.
	 */
	private int getVolumeToSet(AudioSpokenEntityPart audioSpokenEntityPart) {
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT&&
				audioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE||
				PrefsUtils.getPlayInSilentVibrateMode(applicationContext)) {
			if (audioSpokenEntityPart.isCustomVolumeSet()) {
				return audioSpokenEntityPart.getCustomVolume();
			}
			return PrefsUtils.getUseSystemVolume(applicationContext) ? -1 : PrefsUtils.getVolumeInt(applicationContext);
		}else{
			return 0;
		}
		
	}
	
	/**
	 * Chooses the stream again for each part and, unless the system volume is used, sets it to the
	 * stored percentage rounded up; e.g. 50% of max 15 is ceil(7.5) = 8, and 0 mutes the stream.
	 */
	private void onAudioSpokenEntityStarted(AudioSpokenEntityPart audioSpokenEntityPart){
		initialStream = AudioHelper.getProperAudioStream(applicationContext);

		int storedVolume = getVolumeToSet(audioSpokenEntityPart);
		if (storedVolume != -1) {
			int maxStreamVolume = audioManager.getStreamMaxVolume(initialStream);

			int newStreamVolume = (int) Math.ceil((storedVolume / 100.0f)
					* maxStreamVolume);
			audioManager.setStreamVolume(initialStream, newStreamVolume,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
	}

	private void onAudioSpokenEntityCompletion() {
		playNextAudioSpokenEntity();
	}

	/**
	 * restoreInitialVolumeLevel must run before currentlyPlaingPart is cleared, because it reads
	 * the last part's custom-volume flag.
	 */
	private void onPlaybackEnd() {
		releaseWakelockIfNeeded();
		if (audioQueuePlayerListener != null) {

			audioQueuePlayerListener.onPlaybackEnd();
		}
		if (audioManager != null)
			audioManager.abandonAudioFocus(afChangeListener);

		restoreInitialVolumeLevel();
		currentlyPlaingPart = null;
	}

	private void restoreInitialVolumeLevel() {
		// The restore happens only when this class changed the volume: the last part had a custom
		// volume, or the app volume is used instead of the system volume. Silent and vibrate get a
		// zero stream and their ringer mode back; normal mode gets its captured volume back.
		if ((currentlyPlaingPart!=null && currentlyPlaingPart.isCustomVolumeSet()) || !PrefsUtils.getUseSystemVolume(applicationContext)) {
			if (wasRingerModeSilent) {

				audioManager.setStreamVolume(initialStream, 0,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			} else if (wasRingerModeVibrate) {

				audioManager.setStreamVolume(initialStream, 0,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			} else {
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

				// We need to restore the removed audio volume level from the
				// non-silent mode here..................................
				audioManager.setStreamVolume(initialStream, initialVolume,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				// end of: We need to restore the removed audio volume level
				// from the non-silent mode here.........................
			}
		}
	}
	
	/**
	 * New parts are appended. Playback starts only when no run is in progress. Otherwise the
	 * completion callbacks pick up the new parts.
	 */
	public void play(Context context, AudioSpokenEntity audioSpokenEntity) {
		synchronized (queue) {
			queue.addAll(audioSpokenEntity.getSpokenEntityParts());
		}

		// check if a run is in progress, even one whose part is still preparing... if yes - do
		// nothing (auto queue handled)
		if (currentlyPlaingPart == null) {
			onPlaybackStart();
			playNextAudioSpokenEntity();
		}

	}

	// Stops the current playback and clears the queue
	public void stopAll() {
		// Holding the queue lock keeps play and stopTalkingPeriod from touching the queue while it
		// is cleared and the run is ended.
		synchronized (queue) {
			releaseWakelockIfNeeded();

			queue.clear();

			try {
				// The player may be in a state where stop throws, e.g. idle after a reset; that is
				// ignored so the run still ends.
				mediaPlayer.stop();
			} catch (Exception e) {
			}
			// A run in progress ends as when its queue drains. TTS stop fires no completion either.
			if (currentlyPlaingPart != null) {
				if (currentlyPlaingPart instanceof AudioSpokenEntityTTS && tts != null)
					tts.stop();
				playRaw(null);
			}
		}
	}

	/**
	 * Stops every period of the item, removing its queued parts and cutting off its part if it is
	 * playing.
	 */
	public void stopTalkingItem(TalkingItem talkingItem) {
		for (TalkingPeriod talkingPeriod : talkingItem.getTalkingPeriods()) {
			stopTalkingPeriod(talkingPeriod.getId());
		}
	}

	public void stopTalkingPeriod(long talkingPeriodId) {
		synchronized (queue) {
			// Walking backwards keeps the indexes of entries not yet visited valid while entries
			// are removed.
			for (int i = queue.size() - 1; i >= 0; i--) {
				if (queue.get(i).getPeriodId() == talkingPeriodId)
					queue.remove(i);
			}
		}

		if (currentlyPlaingPart != null
				&& currentlyPlaingPart.getPeriodId() == talkingPeriodId) {
			// Stopping fires none of the completion callbacks registered here, so the next part is
			// started directly.
			try {
				if(currentlyPlaingPart instanceof AudioSpokenEntityTTS){
					if(tts!=null)tts.stop();
				}else
					mediaPlayer.stop();
				playNextAudioSpokenEntity();
			} catch (Exception e) {
			}
		}
	}

	private void acquireWakeLockIfNeeded(final Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		if (wl == null)
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AudioQueuePlayer");
		// The isHeld check keeps the lock to a single acquisition, so one release in
		// releaseWakelockIfNeeded frees it.
		if (!wl.isHeld())
			wl.acquire();

	}

	private void releaseWakelockIfNeeded() {
		if (wl != null && wl.isHeld())
			wl.release();
	}
	
	private void speakTts(final AudioSpokenEntityTTS audioSpokenEntityPart) {

		// An engine that fails to initialize skips the part, so the queue keeps moving.
		initTtsIfNeeded(new OnTtsInitListener() {
			@Override
			public void onTtsInit(final TextToSpeech tts, final String ttsEngine,
					final Locale ttsDefaultLocale) {
				speakTtsAfterInit(audioSpokenEntityPart);
			}
			
			@Override
			public void onTtsInitFailed() {
				onAudioSpokenEntityCompletion();
			}
		});
	}
	

	/**
	 * Returns true when a new engine is being built and the listener will be called from onInit
	 * later; returns false when the current engine was reused and the listener was already called,
	 * or when construction threw and onTtsInitFailed was already called.
	 */
	public boolean initTtsIfNeeded(final OnTtsInitListener onTtsInitListener){
		boolean isInitializingTts = false;
		// Synchronizing on this instance keeps the check and the creation of the static engine
		// together for calls made through the same player.
		synchronized (this) {
			try {
				if (tts == null || 
						(ttsEngine != null && !ttsEngine.equals(tts.getDefaultEngine())) ||
						(ttsDefaultLocale != null && !ttsDefaultLocale.equals(getTTSDefaultLanguageCompat(tts)))) {
					isInitializingTts = true;
					
					DebugLog.log(MyApplication.getAppContext(), String.format("AALOG initTtsIfNeeded 1"));
					tts = new TextToSpeech(applicationContext,
							new TextToSpeech.OnInitListener() {
								@Override
								public void onInit(int status) {
									// Records the engine and locale that later calls compare
									// against, and installs the completion listeners before the
									// first speak so its end reaches the queue.
									if (status == android.speech.tts.TextToSpeech.SUCCESS) {
										ttsEngine = tts.getDefaultEngine();

										ttsDefaultLocale = getTTSDefaultLanguageCompat(tts);
										
										setTTSListeners();
										if(onTtsInitListener!=null){
											onTtsInitListener.onTtsInit(tts, ttsEngine, ttsDefaultLocale);
											DebugLog.log(MyApplication.getAppContext(), String.format("AALOG onTtsInitListener.onTtsInit(tts, ttsEngine, ttsDefaultLocale);"));
										}
									} else {
										DebugLog.log(MyApplication.getAppContext(), String.format("AALOG onInit TextToSpeech != SUCCESS ERROR:"+status));
										// Clearing the engine makes the next call build a new one
										// instead of reusing a failed one.
										tts = null;
										ttsDefaultLocale = null;
										if(onTtsInitListener!=null)
											onTtsInitListener.onTtsInitFailed();
									}
								}
							});
				}else{
					if(onTtsInitListener!=null){
						onTtsInitListener.onTtsInit(tts, ttsEngine, ttsDefaultLocale);
					}
				}
			} catch (Throwable e) {
				DebugLog.log(MyApplication.getAppContext(), String.format("AALOG Throwable message:"+e.getMessage()));
				GoogleAnalyticsUtils.logException(MyApplication.getAppContext(), GoogleAnalyticsUtils.TTS_ENGINE_EXCEPTION_INIT, e);
				if(onTtsInitListener!=null)
					onTtsInitListener.onTtsInitFailed();
				return false;
			}
		}
		return isInitializingTts;
	}
	
	@TargetApi(18)
	private static Locale getTTSDefaultLanguageCompat(TextToSpeech tts){
		// API 18+ reports the engine's default language; older versions can only report the
		// current language.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
			return tts.getDefaultLanguage();
		}else{
			return tts.getLanguage();
		}
	}
	
	/**
	 * Offline synthesis counts as supported when the engine reports no features, or when its
	 * features include embeddedTts. On failure the engine is shut down, and initTtsIfNeeded is
	 * given a listener that speaks currentAudioSpokenEntityTtsPart again, or skips it if init
	 * fails.
	 */
	@TargetApi(15)
	/**
	 * @return true if the locale is available and offline synthesis is supported;
	 *         otherwise the engine is restarted and false is returned
	 */
	public boolean isLanguageSupported(TextToSpeech tts, Locale locale){
		if(tts!=null && locale!=null){
			boolean supportOfflineTTS = true;
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				Set<String> features = tts.getFeatures(locale);
				if(features!=null && features.size()>0){

					supportOfflineTTS = false;
					Iterator<String> iters = features.iterator();
					while(iters.hasNext()) {
					    if("embeddedTts".equals(iters.next())) supportOfflineTTS = true;
					}
				}
			}
			int errorCode = -1;
			// The engine may not answer yet after a recent init, so availability is polled up to
			// 30 times, 100 ms apart, which is about 3 seconds.
			for(int i=0;i<30;i++){
				errorCode = tts.isLanguageAvailable(locale);
				if(errorCode!=TextToSpeech.LANG_MISSING_DATA && errorCode!=TextToSpeech.LANG_NOT_SUPPORTED){
					DebugLog.log(MyApplication.getAppContext(), String.format("AALOG tts FOUND IN LOOP:"+i+" "+tts+" "+locale));
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
				}
				DebugLog.log(MyApplication.getAppContext(), String.format("AALOG tts NOT FOUND IN LOOP:"+i+" "+tts+" "+locale));		
			}
			
			boolean localeSupported =
					!(errorCode == TextToSpeech.LANG_MISSING_DATA || errorCode == TextToSpeech.LANG_NOT_SUPPORTED);

			boolean passed =  supportOfflineTTS && localeSupported;
			
			if(!passed){
				DebugLog.log(MyApplication.getAppContext(), String.format("AALOG tts isLanguageSupported FALSE:"+supportOfflineTTS+(errorCode != TextToSpeech.LANG_MISSING_DATA)+(errorCode != TextToSpeech.LANG_NOT_SUPPORTED)+locale));		
				
				tts.shutdown();
				
				
				initTtsIfNeeded(new OnTtsInitListener() {
					@Override
					public void onTtsInit(final TextToSpeech tts, final String ttsEngine,
							final Locale ttsDefaultLocale) {
						DebugLog.log(MyApplication.getAppContext(), String.format("AALOG tts speakTtsAfterInit RESTART"));
						speakTtsAfterInit(currentAudioSpokenEntityTtsPart);
					}
					
					@Override
					public void onTtsInitFailed() {
						onAudioSpokenEntityCompletion();
					}
				});
			}
			return passed;
		}else{
			DebugLog.log(MyApplication.getAppContext(), String.format("AALOG tts != null && locale != null:"+tts+locale));
			return false;
		}
	}
	
	/**
	 * True unless the engine reports missing data or an unsupported language; false when there is
	 * no engine.
	 */
	private boolean setLanguageAndCheck(Locale locale){
		if(tts!=null){
			int ret = tts.setLanguage(locale);
			if(ret != TextToSpeech.LANG_MISSING_DATA && ret != TextToSpeech.LANG_NOT_SUPPORTED){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	@TargetApi(11)
	protected void volume100PercentApi11(HashMap<String, String> ttsParams) {
		// Locale.US keeps a decimal point in the value regardless of the device locale, e.g.
		// "1.00".
		ttsParams.put(TextToSpeech.Engine.KEY_PARAM_VOLUME,String.format(Locale.US, "%.2f", 1.0f));		
	}
	
	@TargetApi(11)
	protected void volumeCorrectionApi11(HashMap<String, String> ttsParams, int storedVolume) {
		float volCorr = getVolumeCorrection(storedVolume);
		// Two decimals, e.g. a correction of 0.757 is sent as "0.76".
		ttsParams.put(TextToSpeech.Engine.KEY_PARAM_VOLUME,String.format(Locale.US, "%.2f", volCorr));		
	}
	
	private void speakTtsAfterInit(AudioSpokenEntityTTS audioSpokenEntityPart){
		int ret;
		if(tts!=null && audioSpokenEntityPart!=null){
			try{
		        
		        // Tries the part's locale, then the engine default, then English; if none can be
		        // set, the text is still spoken in whatever language the engine has.
		        if(setLanguageAndCheck(audioSpokenEntityPart.getLanguageLocale())){
		        	
		        }else if(ttsDefaultLocale!=null && setLanguageAndCheck(ttsDefaultLocale)){
		        	
		        }else if(setLanguageAndCheck(Locale.ENGLISH)){
		        	
		        }else{
		    		DebugLog.log(MyApplication.getAppContext(), String.format("AALOG tts setLanguageAndCheck ERROR"));
		        }
				
				// The stream volume is set before the parameters are built, so the volume
				// correction is computed against the new level.
				onAudioSpokenEntityStarted(audioSpokenEntityPart);
				int storedVolume;
				HashMap<String, String> ttsParams;
			    ttsParams = new HashMap<String, String>();
			    // Completion callbacks are reported only for utterances that carry an id, and the
			    // queue depends on them to advance.
			    ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "TTS");
			    ttsParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM,String.valueOf(initialStream));
			    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					storedVolume = getVolumeToSet(audioSpokenEntityPart);
					if (storedVolume == -1) {
						volume100PercentApi11(ttsParams);
					} else {
						volumeCorrectionApi11(ttsParams, storedVolume);
					}
				}
				
				// Recorded before speak so the restart callbacks re-speak this part after the
				// engine is rebuilt.
				currentAudioSpokenEntityTtsPart = audioSpokenEntityPart;
				ret = tts.speak(audioSpokenEntityPart.getContent(), TextToSpeech.QUEUE_ADD, ttsParams);
				// Any non-SUCCESS result shuts the engine down, rebuilds it and retries the
				// current part once; if the retry fails too, the part is skipped.
				if(ret!=TextToSpeech.SUCCESS){
						
					DebugLog.log(MyApplication.getAppContext(), String.format("AALOG tts.speak ERROR:"+ret));
					tts.shutdown();
					tts = null;
					// Compared by identity: if part A fails, retriedTtsPart becomes A and the
					// engine is rebuilt; if the retry of A fails too, A is skipped.
					if (retriedTtsPart == audioSpokenEntityPart) {
						onAudioSpokenEntityCompletion();
						return;
					}
					retriedTtsPart = audioSpokenEntityPart;
					initTtsIfNeeded(new OnTtsInitListener() {
						@Override
						public void onTtsInit(final TextToSpeech tts, final String ttsEngine,
								final Locale ttsDefaultLocale) {
							DebugLog.log(MyApplication.getAppContext(), String.format("AALOG ret != TextToSpeech.SUCCESS RESTART"));
							speakTtsAfterInit(currentAudioSpokenEntityTtsPart);
						}
						
						@Override
						public void onTtsInitFailed() {
							onAudioSpokenEntityCompletion();
						}
					});
				}
			}catch (Throwable e) {
				DebugLog.log(MyApplication.getAppContext(), String.format("AALOG speakTtsAfterInit: Throwable"+e.getMessage()));
				GoogleAnalyticsUtils.logException(MyApplication.getAppContext(), GoogleAnalyticsUtils.TTS_ENGINE_EXCEPTION_SPEAK_AFTER_INIT, e);
				onAudioSpokenEntityCompletion();
			}
		}else{
			DebugLog.log(MyApplication.getAppContext(), String.format("AALOG tts==null || audioSpokenEntityTtsPart==null ERROR"));
		}
	}
	
	@TargetApi(15)
	private void setTTSListeners(){
		// Listeners belong to one engine instance, so they are installed after every successful
		// init; on newer APIs both done and error advance the queue.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				
				@Override
				public void onStart(String utteranceId) {
					DebugLog.log(MyApplication.getAppContext(), String.format("AALOG setTTSListeners: onStart"));
				}
				
				@Override
				public void onError(String utteranceId) {
					onAudioSpokenEntityCompletion();
					DebugLog.log(MyApplication.getAppContext(), String.format("AALOG setTTSListeners: onError"));
				}
				
				@Override
				public void onDone(String utteranceId) {
					onAudioSpokenEntityCompletion();
					DebugLog.log(MyApplication.getAppContext(), String.format("AALOG setTTSListeners: onDone"));
				}
			});
		}else{
			tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener()
			{
			    public void onUtteranceCompleted(final String s)
			    {
			    	onAudioSpokenEntityCompletion();
					DebugLog.log(MyApplication.getAppContext(), String.format("AALOG setTTSListeners: onUtteranceCompleted"));
			    }
	
			});
		}
	}
}
