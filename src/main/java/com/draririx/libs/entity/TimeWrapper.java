/*
 * Splits a number of seconds into years, days, hours, minutes and seconds by repeated division and
 * remainder, and turns years and days back into a day count.
 */
package com.draririx.libs.entity;

import com.draririx.libs.util.ClockUtils;

/**
 * A plain holder of a time span split into years, days, hours, minutes and seconds
 */
public class TimeWrapper {
    public short years;
    public short days;
    public short hours;
    public short minutes;
    public short seconds;
    public short millis;
    
    public TimeWrapper setSeconds(long timeSpanInSeconds) {
        // Each unit takes the quotient and hands the remainder on, so every later field stays
        // below one of the previous unit.
        years = (short) (timeSpanInSeconds / ClockUtils.SECONDS_IN_YEAR);
        timeSpanInSeconds %= ClockUtils.SECONDS_IN_YEAR;
        days = (short) (timeSpanInSeconds / ClockUtils.SECONDS_IN_DAY);
        timeSpanInSeconds %= ClockUtils.SECONDS_IN_DAY;
        hours = (short) (timeSpanInSeconds / ClockUtils.SECONDS_IN_HOUR);
        timeSpanInSeconds %= ClockUtils.SECONDS_IN_HOUR;
        minutes = (short) (timeSpanInSeconds / ClockUtils.SECONDS_IN_MINUTE);
        timeSpanInSeconds %= ClockUtils.SECONDS_IN_MINUTE;
        seconds = (short) timeSpanInSeconds;
        // Reset because the input holds whole seconds only.
        millis = 0;
        return this;
    }
    
    public long getTotalDays() {
        // Counts every year as 365 days, whatever SECONDS_IN_YEAR holds.
        return years * 365 + days;
    }
}
