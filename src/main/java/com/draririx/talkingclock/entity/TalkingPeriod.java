/*
 * Describes one timed stretch of a talking clock: its start second within a day, its duration and
 * how often it speaks, plus what plays before, during and after it, the alarm sound, the vibration
 * pattern and the volume. Several setters normalise their input: the start wraps into one day, a
 * non-positive duration gains a day, and a non-positive frequency becomes once a day.
 * elapsedSnoozedMillis doubles as the alarm state read by the snoozed and ringing checks. update
 * writes the whole object back through the DAO.
 */
package com.draririx.talkingclock.entity;

import android.content.Context;

import com.draririx.libs.entity.Entity;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;

public class TalkingPeriod extends Entity {
	/**
	 * These two values, together with any positive value, are the states held in
	 * elapsedSnoozedMillis.
	 */
	public static final int ALARM_STATE_DISABLED = -1;
	public static final int ALARM_STATE_RINGING = 0;
	/**
	 * Sentinel for customVolume meaning no custom volume is set; the constructor starts with it.
	 */
	public static final int VOLUME_NONE = -1;

	private static final long serialVersionUID = 7750401572905472265L;
	private long parentId;
	/**
	 * setStartSeconds wraps non-negative values into 0 to 86399, while -1 marks a stopped manual
	 * clock; the constructor stores its argument without wrapping.
	 */
	private int startSeconds;

	/**
	 * Period start offset in seconds relative to either the start of the manual clock
	 * or the end of the previous period.
	 * Value only relevant for manually started items.
	 */
	private int offsetSeconds = 0;

	/**
	 * If offset seconds should be relative to the start of the manual clock (true) or to the
	 * end of the previous period (false).
	 * Value only relevant for manually started items.
	 */
	private boolean offsetFromStart = false;

	/**
	 * Can exceed one day when a non-positive value is passed to the setter.
	 */
	private int durationSeconds;

	/**
	 * How often spoken messages should be played in seconds
	 */
	private int frequency;

	private boolean enabledInBackground = false;

	private TalkingType talkingType;
	private String talkingTypeAudioFilePath;
	private EndEvent endEvent;
	private String endEventAudioFilePath;

	/**
	 * Alarm state: {@link #ALARM_STATE_DISABLED}, {@link #ALARM_STATE_RINGING},
	 * or a positive value while the alarm is snoozed.
	 */
	private long elapsedSnoozedMillis;

	private int colorIndex;

	private long talkingStartMillis;

	/**
	 * The URI representing the resource to play as alarm sound
	 */
	private String alarmUri;

	private PreTalkingType preTalkingType;

	private String preTalkingTypeFileUri;
	private String preTalkingTypeCustomUri;
	private boolean talkingTypeTTS;
	private AdditionalTalkingType additionalTalkingType;
	private boolean additionalTalkingTypeBeforeMain;
	private String additionalTalkingTypeTTS;
	private boolean isVibration;

	private boolean isVibrationMorseCode;
	private boolean vibrationRepeatNrOfHours;
	private boolean vibrationRepeatNrOfMinutes;
	private int vibrationRepeatCount;
	private int vibrationRepeatDurationMiliseconds;

	/**
	 * VOLUME_NONE unless a volume has been set.
	 */
	private int customVolume;

	public enum TalkingType {
		NOTHING, CLOCK, STOPWATCH, TIMER
	};

	public enum PreTalkingType {
		NOTHING, FILE, CUSTOM
	};

	public enum AdditionalTalkingType {
		NOTHING, TTS, CUSTOM
	};

	public enum EndEvent {
		NOTHING, ALARM, CUSTOM, TTS
	};

	public TalkingPeriod() {
		// Defaults to a period starting at midnight and lasting one hour.
		this(0, 3600);
	}

	/**
	 * Assigns start and duration directly, bypassing the setter normalisation; frequency 300 means
	 * speaking every five minutes, and the alarm starts disabled.
	 */
	public TalkingPeriod(int startSeconds, int durationSeconds) {
		super();
		this.startSeconds = startSeconds;
		this.durationSeconds = durationSeconds;
		this.frequency = 300;
		this.enabledInBackground = false;
		this.talkingType = TalkingType.CLOCK;
		this.talkingTypeAudioFilePath = null;
		this.endEvent = EndEvent.NOTHING;
		this.endEventAudioFilePath = null;
		this.elapsedSnoozedMillis = ALARM_STATE_DISABLED;
		this.colorIndex = -1;
		this.alarmUri = null;
		this.preTalkingType = PreTalkingType.NOTHING;
		this.preTalkingTypeFileUri = null;
		this.preTalkingTypeCustomUri = null;
		this.talkingTypeTTS = false;
		this.additionalTalkingType = AdditionalTalkingType.NOTHING;
		this.additionalTalkingTypeBeforeMain = false;
		this.additionalTalkingTypeTTS = null;
		this.customVolume = VOLUME_NONE;
		this.isVibration = false;

		this.isVibrationMorseCode = false;
		this.vibrationRepeatNrOfHours = false;
		this.vibrationRepeatNrOfMinutes = false;
		this.vibrationRepeatCount = 0;
		this.vibrationRepeatDurationMiliseconds = 0;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public void setStartSeconds(int startSeconds) {
		// Example: 90000 becomes 3600; negative values pass unchanged, which
		// resetStartTimeForManualItem relies on.
		this.startSeconds = startSeconds >= 24 * 3600 ? startSeconds % (24 * 3600) : startSeconds;
	}

	public void setOffsetSeconds(int offsetSeconds) {
		this.offsetSeconds = offsetSeconds;
	}

	public void setOffsetFromStart(boolean offsetFromStart) {
		this.offsetFromStart = offsetFromStart;
	}

	public void setDurationSeconds(int durationSeconds) {
		// Example: 0 becomes 86400, a full day, and -3600 becomes 82800.
		this.durationSeconds = durationSeconds <= 0 ? durationSeconds + 24 * 3600 : durationSeconds;
	}

	public void setFrequency(int frequency) {
		// Zero or a negative value means once a day, which also keeps the modulo in
		// getLastTalkDuration from dividing by zero.
		this.frequency = frequency <= 0 ? 24 * 3600 : frequency;
	}

	public void setEnabledInBackground(boolean enabledInBackground) {
		this.enabledInBackground = enabledInBackground;
	}

	public void setTalkingType(TalkingType talkingType) {
		this.talkingType = talkingType;
	}

	public void setTalkingTypeAudioFilePath(String talkingTypeAudioFilePath) {
		this.talkingTypeAudioFilePath = talkingTypeAudioFilePath;
	}

	public void setEndEvent(EndEvent endEvent) {
		this.endEvent = endEvent;
	}

	public void setEndEventAudioFilePath(String endEventAudioFilePath) {
		this.endEventAudioFilePath = endEventAudioFilePath;
	}

	public void setElapsedSnoozedMillis(long elapsedSnoozedMillis) {
		this.elapsedSnoozedMillis = elapsedSnoozedMillis;
	}

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}

	public void setTalkingStartMillis(long talkingStartMillis) {
		this.talkingStartMillis = talkingStartMillis;
	}

	public void setAlarmUri(String alarmUri) {
		this.alarmUri = alarmUri;
	}

	public void setPreTalkingType(PreTalkingType preTalkingType) {
		this.preTalkingType = preTalkingType;
	}

	public void setPreTalkingTypeFileUri(String preTalkingTypeFileUri) {
		this.preTalkingTypeFileUri = preTalkingTypeFileUri;
	}

	public void setPreTalkingTypeCustomUri(String preTalkingTypeCustomUri) {
		this.preTalkingTypeCustomUri = preTalkingTypeCustomUri;
	}

	public void setTalkingTypeTTS(boolean talkingTypeTTS) {
		this.talkingTypeTTS = talkingTypeTTS;
	}

	public void setAdditionalTalkingType(AdditionalTalkingType additionalTalkingType) {
		this.additionalTalkingType = additionalTalkingType;
	}

	public void setAdditionalTalkingTypeBeforeMain(boolean additionalTalkingTypeBeforeMain) {
		this.additionalTalkingTypeBeforeMain = additionalTalkingTypeBeforeMain;
	}

	public void setAdditionalTalkingTypeTTS(String additionalTalkingTypeTTS) {
		this.additionalTalkingTypeTTS = additionalTalkingTypeTTS;
	}

	public void setIsVibration(boolean isVibration) {
		this.isVibration = isVibration;
	}

	public void setCustomVolume(int customVolume) {
		this.customVolume = customVolume;
	}

	public void setIsVibrationMorseCode(boolean isVibrationMorseCode) {
		this.isVibrationMorseCode = isVibrationMorseCode;
	}

	public void setVibrationRepeatNrOfHours(boolean vibrationRepeatNrOfHours) {
		this.vibrationRepeatNrOfHours = vibrationRepeatNrOfHours;
	}

	public void setVibrationRepeatNrOfMinutes(boolean vibrationRepeatNrOfMinutes) {
		this.vibrationRepeatNrOfMinutes = vibrationRepeatNrOfMinutes;
	}

	public void setVibrationRepeatCount(int vibrationRepeatCount) {
		this.vibrationRepeatCount = vibrationRepeatCount;
	}

	public void setVibrationRepeatDurationMiliseconds(int vibrationRepeatDurationMiliseconds) {
		this.vibrationRepeatDurationMiliseconds = vibrationRepeatDurationMiliseconds;
	}

	public long getParentId() {
		return parentId;
	}

	public int getStartSeconds() {
		return startSeconds;
	}

	public int getOffsetSeconds() {
		return this.offsetSeconds;
	}

	public boolean isOffsetFromStart() {
		return this.offsetFromStart;
	}

	public int getDurationSeconds() {
		return durationSeconds;
	}

	public int getLastTalkDuration() {
		// Largest multiple of the frequency not beyond the duration. Example: duration 3600,
		// frequency 420 gives 3600 - 240 = 3360.
		return durationSeconds - durationSeconds % frequency;
	}

	public int getEndSeconds() {
		// Not wrapped, so a period crossing midnight gives a value above 86400.
		return startSeconds + durationSeconds;
	}

	public int getLastTalkEndSeconds() {
		return startSeconds + getLastTalkDuration();
	}

	public int getFrequency() {
		return frequency;
	}

	public boolean isEnabledInBackground() {
		return enabledInBackground;
	}

	public TalkingType getTalkingType() {
		return talkingType;
	}

	public String getTalkingTypeAudioFilePath() {
		return talkingTypeAudioFilePath;
	}

	public EndEvent getEndEvent() {
		return endEvent;
	}

	public String getEndEventAudioFilePath() {
		return endEventAudioFilePath;
	}

	public boolean isSomeEndEvent() {
		// A null endEvent also counts as some end event, since NOTHING.equals(null) is false.
		return !EndEvent.NOTHING.equals(endEvent);
	}

	public long getElapsedSnoozedMillis() {
		return elapsedSnoozedMillis;
	}

	public boolean isAlarmSnoozedOrRinging() {
		return isAlarmSnoozed() || isAlarmRinging();
	}

	public boolean isAlarmSnoozed() {
		// Only positive values count as snoozed, so disabled (-1) is neither snoozed nor ringing.
		return elapsedSnoozedMillis > 0;
	}

	public boolean isAlarmRinging() {
		return elapsedSnoozedMillis == ALARM_STATE_RINGING;
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public long getTalkingStartMillis() {
		return talkingStartMillis;
	}

	public String getAlarmUri() {
		return alarmUri;
	}

	public PreTalkingType getPreTalkingType() {
		return preTalkingType;
	}

	public String getPreTalkingTypeFileUri() {
		return preTalkingTypeFileUri;
	}

	public String getPreTalkingTypeCustomUri() {
		return preTalkingTypeCustomUri;
	}

	public boolean getTalkingTypeTTS() {
		return talkingTypeTTS;
	}

	public AdditionalTalkingType getAdditionalTalkingType() {
		return additionalTalkingType;
	}

	public boolean getAdditionalTalkingTypeBeforeMain() {
		return additionalTalkingTypeBeforeMain;
	}

	public String getAdditionalTalkingTypeTTS() {
		return additionalTalkingTypeTTS;
	}

	public boolean getIsVibration() {
		return isVibration;
	}

	public int getCustomVolume() {
		return customVolume;
	}

	public boolean getIsVibrationMorseCode() {
		return isVibrationMorseCode;
	}

	public boolean getVibrationRepeatNrOfHours() {
		return vibrationRepeatNrOfHours;
	}

	public boolean getVibrationRepeatNrOfMinutes() {
		return vibrationRepeatNrOfMinutes;
	}

	public int getVibrationRepeatCount() {
		return vibrationRepeatCount;
	}

	public int getVibrationRepeatDurationMiliseconds() {
		return vibrationRepeatDurationMiliseconds;
	}

	/**
	 * Only for manual items. Sets the period start to some seconds that no item
	 * actually should reach, to signal that the clock is stopped for that item
	 */
	public void resetStartTimeForManualItem() {
		// -1 is below the wrap threshold, so it is stored as is.
		setStartSeconds(-1);
	}

	/**
	 * Saves this talking period in the database
	 */
	public void update(Context context) {
		// Builds a fresh DAO for each call and takes the helper from the given context.
		new TalkingPeriodDao().updateById(DbHelper.getDbHelper(context), this);
	}
}
