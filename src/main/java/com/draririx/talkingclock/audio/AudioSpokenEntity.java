/*
 * Collects the ordered parts one announcement is made of (language resources, URIs, files and TTS
 * text), tagging each with the same period id and custom volume so AudioQueuePlayer.play can
 * enqueue them and stop them by period.
 */
package com.draririx.talkingclock.audio;

import android.text.TextUtils;

import com.draririx.talkingclock.audio.language.generic.LanguageLogic;

import java.util.ArrayList;
import java.util.Locale;

public class AudioSpokenEntity {
	private final ArrayList<AudioSpokenEntityPart> spokenEntityParts;
	private final String languagePrefix;
	private final Locale languageLocale;
	private final long periodId;
	private int customVolume;

	/**
	 * languageLogic may be null; then resource parts are dropped and TTS parts get a null locale.
	 */
	public AudioSpokenEntity(LanguageLogic languageLogic, long periodId, int customVolume) {
		this.languagePrefix = languageLogic!=null ? languageLogic.getLanguagePrefix():null;
		this.languageLocale = languageLogic!=null? languageLogic.getLanguageLocale():null;
		this.periodId = periodId;
		this.customVolume = customVolume;
		this.spokenEntityParts = new ArrayList<AudioSpokenEntityPart>();
	}

	public AudioSpokenEntity(long periodId, int customVolume) {
		this(null, periodId, customVolume);
	}

	public void add(int rawResourceId) {
		add(String.valueOf(rawResourceId));
	}

	public void add(String rawResourceId) {
		// Resource names are the prefix, an underscore and the id, e.g. prefix P and id 12 give
		// "P_12"; without a prefix the call is ignored.
		if(isFromLanguageResources())
			spokenEntityParts.add(new AudioSpokenEntityResourcesPart(periodId, languagePrefix + "_"
				+ rawResourceId, customVolume));
	}

	public AudioSpokenEntity addUri(String uri) {
		// Null or empty input adds nothing; returning this allows chained calls.
		if (!TextUtils.isEmpty(uri))
			spokenEntityParts.add(new AudioSpokenEntityUriPart(periodId, uri, customVolume));
		return this;
	}

	public AudioSpokenEntity addFile(String filePath) {
		if (!TextUtils.isEmpty(filePath))
			spokenEntityParts.add(new AudioSpokenEntityFilePart(periodId, filePath, customVolume));
		return this;
	}

	public AudioSpokenEntity addTTS(String content) {
		if (!TextUtils.isEmpty(content))
			spokenEntityParts.add(new AudioSpokenEntityTTS(periodId, content, languageLocale, customVolume));
		return this;
	}

	public ArrayList<AudioSpokenEntityPart> getSpokenEntityParts() {
		// The list itself is returned, so changes made by the caller change this entity.
		return spokenEntityParts;
	}

	private boolean isFromLanguageResources() {
		return !TextUtils.isEmpty(languagePrefix);
	}

	public int getCustomVolume() {
		return customVolume;
	}
}
