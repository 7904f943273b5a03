package com.draririx.libs.entity;

import com.draririx.libs.util.ClockUtils;

/**
 * A simple representation of a Time in hours:minutes:seconds format
 */
public class HoursMinutes {
    public int hours;
    public int minutes;
    public int seconds;
    /**
     * Whether this time should not be treated as an AM/PM time
     */
    private boolean shouldNotConsiderAsAmPm;

    /**
     * Default constructor, reset to 0
     */
    public HoursMinutes() {
        clear();
    }

    /**
     * 
     * By default, shouldNotConsiderAsAmPm is false 
     * 
     * @see HoursMinutes(int hours, int minutes, int seconds, boolean shouldNotConsiderAsAmPm)
     */
    public HoursMinutes(int hours, int minutes, int seconds) {
        this (hours, minutes, seconds, false);
    }

    /**
     * @param shouldNotConsiderAsAmPm Whether this time should not be treated as an AM/PM time
     */
    public HoursMinutes(int hours, int minutes, int seconds, boolean shouldNotConsiderAsAmPm) {
        // Set here because set(hours, minutes, seconds) leaves this flag untouched.
        this.shouldNotConsiderAsAmPm = shouldNotConsiderAsAmPm;
        set(hours, minutes, seconds);
    }

    /**
     * 
     * By default, shouldNotConsiderAsAmPm is false 
     * 
     * @see HoursMinutes(int totalSeconds, boolean shouldNotConsiderAsAmPm)
     */
    public HoursMinutes(int totalSeconds) {
        this(totalSeconds, false);
    }

    /**
     * @param shouldNotConsiderAsAmPm Whether this time should not be treated as an AM/PM time
     */
    public HoursMinutes(int totalSeconds, boolean shouldNotConsiderAsAmPm) {
        // this() clears the flag, so the flag has to be assigned after it.
        this();
        this.shouldNotConsiderAsAmPm = shouldNotConsiderAsAmPm;
        setSeconds(totalSeconds);
    }

    /**
     * Copy values
     */
    public void set(HoursMinutes hm) {
        // Copies the AM/PM flag too, unlike set(int, int, int).
        this.set(hm.hours, hm.minutes, hm.seconds);
        this.shouldNotConsiderAsAmPm = hm.isShouldNotConsiderAsAmPm();
    }

    /**
     * Reset to 0
     */
    public void clear() {
        set(0, 0, 0);
        this.shouldNotConsiderAsAmPm = false;
    }

    public boolean isShouldNotConsiderAsAmPm() {
        return shouldNotConsiderAsAmPm;
    }
    
    /**
     * No range check is done; values are stored as given and the AM/PM flag is kept.
     */
    public void set(int hours, int minutes, int seconds) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * For example, 3725 gives 1:02:05; hours are not capped at 24, so 90000 gives 25:00:00.
     */
    private void setSeconds(int totalSeconds) {
        set(totalSeconds / ClockUtils.SECONDS_IN_HOUR, (totalSeconds % ClockUtils.SECONDS_IN_HOUR) / ClockUtils.SECONDS_IN_MINUTE, totalSeconds % ClockUtils.SECONDS_IN_MINUTE);
    }

    /**
     * 
     * @return total seconds of this time
     */
    public int getTotalSeconds() {
        return ClockUtils.getTotalSeconds(hours, minutes, seconds);
    }

    /**
     * Seconds from this time to the target time, wrapping past midnight if the target is earlier
     */
    public int getDurationTo(HoursMinutes targetTime) {
        final int startSeconds = getTotalSeconds();
        final int endSeconds = targetTime.getTotalSeconds();
        // Equal times give 0, not a full day. For example, 23:00 to 01:00 gives 3600 + 86400 -
        // 82800 = 7200.
        if (startSeconds <= endSeconds) return endSeconds - startSeconds;
        else return endSeconds + ClockUtils.SECONDS_IN_DAY  - startSeconds;
    }

}
