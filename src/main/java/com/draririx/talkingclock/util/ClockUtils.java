/*
 * Formats times and durations on top of the base library ClockUtils. Raw second counts are split
 * through HoursMinutes into hours, minutes and seconds, then assembled either as plain strings or
 * as spanned text via SpannableUtils, with bold hours and shrunken unit symbols. Clock times fold
 * hours past midnight back into 0–23, and durations use localized plural or unit-symbol resources.
 * A few helpers convert between milliseconds, seconds and today's wall-clock time in the default
 * time zone.
 */
package com.draririx.talkingclock.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.libs.util.SpannableUtils;
import com.draririx.libs.util.typeface.RobotoBoldTypeface;
import com.draririx.talkingclock.lib.R;

import java.util.Calendar;
import java.util.Date;

public class ClockUtils extends com.draririx.libs.util.ClockUtils {

    /**
     * Integer division truncates, so 1999 ms gives 1; the int cast wraps for results beyond the
     * int range.
     */
    public static int getSecondsFromMillis(long millis) {
        return (int) (millis / 1000);
    }

    public static int getMinutesFromMillis(long millis) {
        return (int) (millis / MILLIS_IN_MINUTE);
    }

    public static CharSequence formatTimeFromSeconds(final Context context, int periodStartRawSeconds) {
        HoursMinutes hoursMinutesObj = new HoursMinutes(periodStartRawSeconds);
        int hours = hoursMinutesObj.hours;
        int minutes = hoursMinutesObj.minutes;
        // Folds periods that run past midnight onto the clock face, e.g. 25 hours shows as 1.
        hours = hours % 24;
        return hours + ":" + getNumberStringWithLeadingZero(minutes);
    }

    public static CharSequence formatTimeWithSpanFromSeconds(final Context context, int periodStartRawSeconds) {
        HoursMinutes hoursMinutesObj = new HoursMinutes(periodStartRawSeconds);
        int hours = hoursMinutesObj.hours;
        int minutes = hoursMinutesObj.minutes;
        boolean is24hrs = DateFormat.is24HourFormat(context);
        // AM/PM is used only when the system is in 12-hour mode and HoursMinutes does not report
        // isShouldNotConsiderAsAmPm.
        boolean useAmPm = !is24hrs && !hoursMinutesObj.isShouldNotConsiderAsAmPm();
        hours = hours % 24;
        String formatString;
        if (useAmPm) {
            formatString = "%1$s:" + getNumberStringWithLeadingZero(minutes) + "%2$s";
            // Hours go through getAmPmHours and are bold; the suffix from getAmPmString is drawn
            // at 55% of the text size.
            return SpannableUtils.formatWithSpans(formatString,
                    String.valueOf(getAmPmHours(hours)), new RobotoBoldTypeface(),
                    getAmPmString(context, hours), new RelativeSizeSpan(0.55f));
        } else {
            formatString = "%1$s:" + getNumberStringWithLeadingZero(minutes);
            return SpannableUtils.formatWithSpans(formatString, String.valueOf(hours), new RobotoBoldTypeface());
        }
    }

    public static long getMillisFromSeconds(long seconds) {
        // Multiplies as long, so large second counts do not overflow int arithmetic.
        return seconds * 1000;
    }

    public static long geMillisPlusSecondsFromDayStart(int seconds) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // Zeroing every time field reaches local midnight of today; Calendar.add then rolls across
        // days, so 90000 seconds lands at 01:00 tomorrow.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTimeInMillis();
    }
    
    /**
     * Delegates to the inherited overload with true.
     */
    public static HoursMinutes getRawSecondsFromDayStart(){
        return getRawSecondsFromDayStart(true);
    }
    
    public static CharSequence formatOffsetDurationWithSpansFromSeconds(
            final Context context, int durationInRawSeconds, boolean showSeconds, boolean hideZeroMinutes) {
        HoursMinutes minutesObj = new HoursMinutes(durationInRawSeconds);
        int hours = minutesObj.hours;
        int minutes = minutesObj.minutes;
        // Under an hour only minutes are shown; showSeconds here only picks the compact symbol
        // form over plural words and never adds seconds.
        if (hours == 0) {
            if (showSeconds) {
                // 1m, 10m, 11m
                return minutes + context.getString(R.string.time_m);
            } else {
                // 1 minute, 4 minutes
                return context.getResources().getQuantityString(R.plurals.time_minutes, minutes, minutes);
            }
        }
        // With hideZeroMinutes, whole hours drop the minutes part, e.g. exactly 2 hours gives just
        // the bold hours text.
        if (hideZeroMinutes && minutesObj.minutes == 0) {
            if (showSeconds) {
                return SpannableUtils.formatWithSpans("%1$s", hours + context.getString(R.string.time_h), new RobotoBoldTypeface());
            } else {
                return SpannableUtils.formatWithSpans("%1$s", context.getResources().getQuantityString(R.plurals.time_hours, hours, hours),
                        new RobotoBoldTypeface());
            }
        }
        // Bold hours text fills %1$s, followed by the padded minutes and the minute symbol; this
        // branch uses symbols whatever showSeconds is.
        return SpannableUtils.formatWithSpans("%1$s " + getNumberStringWithLeadingZero(minutes) + context.getString(R.string.time_m),
                hours + context.getString(R.string.time_h), new RobotoBoldTypeface());
    }

    public static CharSequence formatTimeForActiveItemsList(final Context context, int seconds) {
        // 5 seconds, 25 seconds
        if (seconds < 60) {
            return context.getResources().getQuantityString(R.plurals.time_seconds, seconds, seconds);
        } else if (seconds < 5 * 60) {
            // minutes plus remaining seconds, e.g. '3 minutes 59 seconds'
            int onlyMinutesSeconds = seconds % 60;
            // Exact minutes skip this branch and fall through to the default, so 120 seconds shows
            // minutes only, while 125 gives the minutes text plus 5 seconds.
            if (onlyMinutesSeconds != 0) {
                SpannableStringBuilder spb = new SpannableStringBuilder(
                        formatOffsetDurationWithSpansFromSeconds(context, seconds, false, true));
                spb.append(" ");
                spb.append(context.getResources().getQuantityString(R.plurals.time_seconds, onlyMinutesSeconds, onlyMinutesSeconds));
                return spb;
            }
        }
        // Default case: show hours and minutes only, without seconds
        return formatOffsetDurationWithSpansFromSeconds(context, seconds, false, true);
    }

    public static CharSequence formatTimeHourMinutesSecondsShortWithSamllerSymbols(final Context context, int durationInSeconds) {
        SpannableStringBuilder result = new  SpannableStringBuilder();
        HoursMinutes hoursMinutesSeconds = new HoursMinutes(durationInSeconds);
        boolean needsSpaceSymbol = false;
        // Only non-zero parts are appended, and needsSpaceSymbol puts one space before a part only
        // when an earlier part was written. Components 1, 0 and 5 give the hour part, a space and
        // the seconds part, and a zero duration gives empty text.
        if (hoursMinutesSeconds.hours != 0) {
            // The number stays plain; only the unit symbol filling %1$s gets the 60% relative
            // size.
            result.append(SpannableUtils.formatWithSpans(
                    hoursMinutesSeconds.hours + "%1$s", context.getString(R.string.time_h), new RelativeSizeSpan(0.6f)));
            needsSpaceSymbol = true;
        }
        if (hoursMinutesSeconds.minutes != 0) {
            if (needsSpaceSymbol) {
                result.append(' ');
            }
            result.append(SpannableUtils.formatWithSpans(
                    hoursMinutesSeconds.minutes + "%1$s", context.getString(R.string.time_m), new RelativeSizeSpan(0.6f)));
            needsSpaceSymbol = true;
        }
        if (hoursMinutesSeconds.seconds != 0) {
            if (needsSpaceSymbol) {
                result.append(' ');
            }
            result.append(SpannableUtils.formatWithSpans(
                    hoursMinutesSeconds.seconds + "%1$s", context.getString(R.string.time_s), new RelativeSizeSpan(0.6f)));
        }
        return result;
    }

    /**
     * Same rules as the spanned variant but returns a plain String with no size spans, so a zero
     * duration yields an empty string.
     */
    public static String formatTimeHourMinutesSecondsShort(final Context context, int durationInSeconds) {
        String result = "";
        HoursMinutes hoursMinutesSeconds = new HoursMinutes(durationInSeconds);
        boolean needsSpaceSymbol = false;
        if (hoursMinutesSeconds.hours != 0) {
            result += hoursMinutesSeconds.hours + context.getString(R.string.time_h);
            needsSpaceSymbol = true;
        }
        if (hoursMinutesSeconds.minutes != 0) {
            if (needsSpaceSymbol) {
                result += " ";
            }
            result += hoursMinutesSeconds.minutes + context.getString(R.string.time_m);
            needsSpaceSymbol = true;
        }
        if (hoursMinutesSeconds.seconds != 0) {
            if (needsSpaceSymbol) {
                result += " ";
            }
            result += hoursMinutesSeconds.seconds + context.getString(R.string.time_s);
        }
        return result;
    }

    public static boolean isOnNextDay(int startSeconds) {
        // Strictly greater than, so exactly 86400 seconds, the midnight ending the day, does not
        // count as the next day.
        return startSeconds > 24*60*60; // 24 hours * 60 mins * 60 secs
    }

    public static boolean shouldAlarmBeDisabled() {
        // Returns false unconditionally.
        return false;
    }
}
