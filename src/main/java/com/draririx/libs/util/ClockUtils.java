package com.draririx.libs.util;

import android.content.Context;

import com.draririx.libs.R;
import com.draririx.libs.entity.HoursMinutes;

import java.util.Calendar;
import java.util.Date;

public class ClockUtils {
	public static final int SECONDS_IN_MINUTE = 60;
	public static final int SECONDS_IN_HOUR = 60 * 60;
	public static final int SECONDS_IN_DAY = 24 * 60 * 60;
	public static final int SECONDS_IN_WEEK = 7 * 24 * 60 * 60;
	/**
	 * Ignores leap years.
	 */
	public static final int SECONDS_IN_YEAR = 365 * 24 * 60 * 60;

	public static final int MILLIS_IN_SECOND = 1000;
	public static final int MILLIS_IN_MINUTE = 60 * 1000;
	public static final int MILLIS_IN_HOUR = 60 * 60 * 1000;
	/**
	 * Multiplying these int constants by large counts can overflow int.
	 */
	public static final int MILLIS_IN_DAY = 24 * 60 * 60 * 1000;

    public static int getAmPmHours(int hours) {
        // Maps any hour to 1..12: 0 gives 12, 13 gives 1, 12 gives 12. The added 12 keeps negative
        // hours in range, so -1 gives 11.
        return ((hours - 1) % 12 + 12) % 12 + 1;
    }

    /**
     * Gets the am/pm string for the given hour of day
     */
    public static String getAmPmString(Context context, int hourOfDay) {
        // Hours wrap mod 24, so 25 is am. Negative hours give a negative remainder and are am too.
        return hourOfDay % 24 >= 12 ? context.getString(R.string.generic_pm) : context.getString(R.string.generic_am);
    }

    /**
     * @param n
     * @return returns the str representation of the number preceeded by a
     *         zero e.g. 01, 02 .... 09, 10 ... 20 ... 59. If the number is
     *         negative it returns zeroes
     */
    public static final String getNumberStringWithLeadingZero(int n) {
        // Numbers of 100 or more are returned without padding.
        if (n < 0) {
            return "00";
        }
        return (n < 10 && n >= 0 ? "0" : "") + n;
    }

    /**
     * Current local hour, minute and second. The second is 0 unless useSeconds is true.
     */
    public static HoursMinutes getRawSecondsFromDayStart(boolean useSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return new HoursMinutes(
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                useSeconds ? calendar.get(Calendar.SECOND) : 0
        );
    }

    /**
     * Gets hours, minutes and seconds and returns the number of seconds.
     */
    public static int getTotalSeconds(int hours, int minutes, int seconds) {
        // No range checks. 1, 2, 3 gives 3723.
        return hours * SECONDS_IN_HOUR + minutes * SECONDS_IN_MINUTE + seconds;
    }

}
