/*
 * Holds a time of day as public hours and minutes, built either directly or from a minute count,
 * and formats it as 24-hour or 12-hour text.
 */
package com.draririx.timeinthedark.model;

public class HoursMinutes {
    public int hours;
    public int minutes;

    public HoursMinutes(int total_minutes) {
        setTotalMinutes(total_minutes);
    }

    public HoursMinutes(int hours, int minutes) {
        set(hours, minutes);
    }

    public void set(int hours, int minutes) {
        this.hours = hours;
        this.minutes = minutes;
    }

    public void setTotalMinutes(int total_minutes) {
        // Integer division splits the count, so 135 gives 2 hours 15 minutes; no wrap at 24 hours
        // is applied.
        int hours = total_minutes / 60;
        int minutes = total_minutes - hours * 60;
        set(hours, minutes);
    }

    public int getTotalMinutes() {
        return (hours * 60 + minutes);
    }

    public String formatTime() {
        return formatTime(false);
    }

    /**
     * Minutes are always padded to two digits, while the hour is padded only when noLeadingZero is
     * false, so 9:05 gives 09:05 or 9:05.
     */
    public String formatTime(boolean noLeadingZero) {
        return (hours < 10 && !noLeadingZero ? "0" + hours : Integer.valueOf(hours))
                + ":" +
                (minutes < 10 ? "0" + minutes : Integer.valueOf(minutes));
    }

    public int getHrs() {
        return hours;
    }

    /**
     * The caller chooses the branch. With true, hour 0 shows as 12 and only hour 12 is marked PM,
     * so 0:30 gives 12:30AM; with false, 12 is subtracted, so 14:05 gives 2:05PM.
     */
    public String formatHrTime(boolean isBeforeOnePm) {
        String time;
        if (isBeforeOnePm) {
            time = (hours == 0 ? 12 : hours) + ":" + (minutes < 10 ? "0" + minutes : minutes) + (hours == 12 ? "PM" : "AM");
        } else {
            time = (hours - 12) + ":" + (minutes < 10 ? "0" + minutes : minutes) + "PM";
        }
        return time;
    }
}
