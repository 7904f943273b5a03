/*
 * Stores a set of repeat days as a seven-bit mask in which bit i stands for DAY_MAP[i], so Monday
 * is bit 0 and Sunday is bit 6. Callers change days either by bit index through set or by Calendar
 * constant through setDayOfWeek, which goes through the lookup built in the static block. Readers
 * get the raw mask, a set of Calendar constants, a boolean array or localized names. getNextAlarm
 * and getPrevAlarm walk the mask circularly from a start bit derived from the caller's day index.
 */
package com.draririx.talkingclock.entity;

import android.content.Context;

import com.draririx.talkingclock.lib.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

public class DaysOfWeek implements Serializable {
    private static final long serialVersionUID = 6332018517931350839L;


    // Bitmask of all repeating days
    private int mDays;
    public static final int NEVER = 0;
    /**
     * 0x7f sets exactly the low seven bits, so isRepeatEveryDay holds only when every day and no
     * other bit is set.
     */
    public static final int EVERY_DAY = 0x7f;
    private static int[] DAY_MAP = new int[]{
            Calendar.MONDAY,
            Calendar.TUESDAY,
            Calendar.WEDNESDAY,
            Calendar.THURSDAY,
            Calendar.FRIDAY,
            Calendar.SATURDAY,
            Calendar.SUNDAY,
    };
    public static final int[] DAY_DISPLAY_ORDER = new int[]{
            Calendar.MONDAY,
            Calendar.TUESDAY,
            Calendar.WEDNESDAY,
            Calendar.THURSDAY,
            Calendar.FRIDAY,
            Calendar.SATURDAY,
            Calendar.SUNDAY,
    };

    /**
     * Indexed by bit position, so toString takes the name for bit i from entry i.
     */
    private static final int[] DAY_DISPLAY_NAMES = new int[]{
            R.string.days_of_week_mon,
            R.string.days_of_week_tue,
            R.string.days_of_week_wed,
            R.string.days_of_week_thur,
            R.string.days_of_week_fri,
            R.string.days_of_week_sat,
            R.string.days_of_week_sun,
    };

    private static HashMap<Integer, Integer> DAY_TO_BIT_MASK = new HashMap<>();

    public int getMDays() {
        return mDays;
    }

    static {
        // Inverts DAY_MAP, so Calendar.MONDAY maps to bit 0 and Calendar.SUNDAY to bit 6.
        for (int i = 0; i < DAY_MAP.length; i++) {
            DAY_TO_BIT_MASK.put(DAY_MAP[i], i);
        }
    }

    public DaysOfWeek() {
        this(EVERY_DAY);
    }

    public DaysOfWeek(int days) {
        mDays = days;
    }

    /**
     * Returns the names of the set days, separated by two spaces.
     */
    public String toString(Context context) {
        return toString(context, /* showNextAlarm= */ false);
    }

    /**
     * Returns the names of the set days for use in accessibility text.
     */
    public String toAccessibilityString(Context context) {
        return toString(context, /* showNextAlarm= */ true);
    }

    public String toString(Context context, boolean showNextAlarm) {
        StringBuilder ret = new StringBuilder();

        // no days
        if (mDays == 0) {
            return "";
        }

        // selected days
        for (int i = 0; i < 7; i++) {
            // Names come out in bit order, Monday first, with two spaces between them.
            if ((mDays & (1 << i)) != 0) {
                if (ret.length() != 0) ret.append("  ");
                ret.append(context.getString(DAY_DISPLAY_NAMES[i]));
            }
        }
        return ret.toString();
    }

    private boolean isSet(int day) {
        return ((1 << day) & mDays) > 0;
    }

    /**
     * A dayOfWeek that is not one of the seven Calendar day constants has no map entry, and
     * unboxing the null lookup result throws NullPointerException.
     */
    public void setDayOfWeek(int dayOfWeek, boolean set) {
        set(DAY_TO_BIT_MASK.get(dayOfWeek), set);
    }

    /**
     * day is a bit index from 0 to 6, not a Calendar constant; other days' bits are left
     * untouched.
     */
    public void set(int day, boolean set) {
        if (set) {
            mDays |= (1 << day);
        } else {
            mDays &= ~(1 << day);
        }
    }

    public void set(int val) {
        mDays = val;
    }

    public int getCoded() {
        return mDays;
    }

    // Returns the Calendar day constants of the set days.
    public HashSet<Integer> getSetDays() {
        HashSet<Integer> set = new HashSet<>();
        for (int i = 0; i < 7; i++) {
            if (isSet(i)) set.add(DAY_MAP[i]);
        }
        return set;
    }

    /**
     * Besides returning all seven Calendar constants, this sets the mask to EVERY_DAY, so later
     * reads see every day selected.
     */
    public HashSet<Integer> getAllDays() {
        HashSet<Integer> set = new HashSet<>();
        for (int i = 0; i < 7; i++) {
            set.add(DAY_MAP[i]);
        }
        mDays = EVERY_DAY;
        return set;
    }

    public boolean[] getBooleanArray() {
        boolean[] ret = new boolean[7];
        for (int i = 0; i < 7; i++) {
            ret[i] = isSet(i);
        }
        return ret;
    }

    public boolean isRepeatEveryDay() {
        return mDays == EVERY_DAY;
    }

    public boolean isRepeatSet() {
        return mDays != 0;
    }

    /**
     * Returns number of days from today until next alarm.
     *
     * @param todayIndex index of today
     */
    public int getNextAlarm(int todayIndex) {
        if (mDays == 0) {
            return -1;
        }

        int day = 0;
        int dayCount = 0;
        for (; dayCount < 7; dayCount++) {
            // The scan starts at bit (5 + todayIndex) % 7 and steps forward one day per count:
            // with todayIndex 2 it starts at bit 0, and if only bit 2 is set the loop breaks at
            // dayCount 2. A start day that is set gives 0.
            day = ((5 + todayIndex) % 7 + dayCount) % 7;
            if (isSet(day)) {
                break;
            }
        }
        // If no bit from 0 to 6 is set, the loop runs out and 7 is returned.
        return dayCount;
    }

    public int getPrevAlarm(int todayIndex) {
        if (mDays == 0) {
            return -1;
        }

        int day = 0;
        int dayCount = 0;
        for (; dayCount < 7; dayCount++) {
            // Adding 6 is one step back modulo 7, so with todayIndex 2 the scan checks bit 6 first
            // and then bit 0; a mask with only bit 0 set returns 1.
            day = ((5 + todayIndex) % 7 + 6 + dayCount) % 7;
            if (isSet(day)) {
                break;
            }
        }
        return dayCount;
    }

    @Override
    public String toString() {
        return "DaysOfWeek{" +
                "mDays=" + mDays +
                '}';
    }
}
