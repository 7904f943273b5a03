/*
 * Holds a configurable clock item, made of a label, a color, a weekday set, flags and an ordered
 * list of talking periods that it drives as a group. Bulk setters push background-enabled and
 * snooze state into every period. A manual item starts by laying out its periods in sequence from
 * a start second, and stops by giving every period a reset start. Span helpers give the earliest
 * start and latest end in seconds of the day; for manual items both are measured from zero.
 */
package com.draririx.talkingclock.entity;

import com.draririx.libs.entity.Entity;

import java.util.ArrayList;

public class TalkingItem extends Entity {
	private static final long serialVersionUID = 8719188608392297466L;
	private boolean isManual = false;
	private String label = "";
	/**
	 * Final; setNewTalkingPeriods replaces the contents in place, so a list returned by
	 * getTalkingPeriods stays live.
	 */
	private final ArrayList<TalkingPeriod> talkingPeriods = new ArrayList<TalkingPeriod>();
	private final DaysOfWeek daysOfWeek = new DaysOfWeek(0);
	private int colorIndex = 0;
	private boolean isQuickClock = false;

	public void setManual(boolean isManual) {
		this.isManual = isManual;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setNewTalkingPeriods(ArrayList<TalkingPeriod> newTalkingPeriods) {
		talkingPeriods.clear();
		talkingPeriods.addAll(newTalkingPeriods);
	}

	public void setDaysOfWeek(DaysOfWeek daysOfWeek) {
		if (daysOfWeek != null) {
			// Copies the coded value, so the caller's object is not shared; null leaves the
			// weekdays unchanged.
			this.daysOfWeek.set(daysOfWeek.getCoded());
		}
	}

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}

	public void setQuickClock(boolean isQuickClock) {
		this.isQuickClock = isQuickClock;
	}

	public void setEnabledInBackground(boolean enableInBackground) {
		for (TalkingPeriod talkingPeriod : getTalkingPeriods()) {
			talkingPeriod.setEnabledInBackground(enableInBackground);
		}
	}

	public void setElapsedSnoozedMillis(long elapsedSnoozedMillis) {
		for (TalkingPeriod talkingPeriod : getTalkingPeriods()) {
			talkingPeriod.setElapsedSnoozedMillis(elapsedSnoozedMillis);
		}
	}

	public void startManualClockAt(int startSeconds) {
		// Example: start 3600. A (offset 60, duration 600) starts at 3660 and the cursor moves to
		// 4260. B (offset 0, chained) starts at 4260 and the cursor moves to 4560. C (offset 120,
		// from start) resets the cursor to 3600 and starts at 3720.
		int loopStartSeconds = startSeconds;
		for (TalkingPeriod period : getTalkingPeriods()) {
			if (period.isOffsetFromStart()) {
				loopStartSeconds = startSeconds;
			}
			period.setStartSeconds(period.getOffsetSeconds() + loopStartSeconds);
			loopStartSeconds += period.getOffsetSeconds() + period.getDurationSeconds();
		}
	}

	public void stopManualClock() {
		for (TalkingPeriod talkingPeriod : getTalkingPeriods()) {
			talkingPeriod.resetStartTimeForManualItem();
		}
	}

	public boolean isManual() {
		return isManual;
	}

	public String getLabel() {
		return label;
	}

	public ArrayList<TalkingPeriod> getTalkingPeriods() {
		return talkingPeriods;
	}

	public DaysOfWeek getDaysOfWeek() {
		return daysOfWeek;
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public boolean isQuickClock() {
		return isQuickClock;
	}

	public boolean isEnabledInBackground() {
		if (getTalkingPeriods() != null) {
			for (TalkingPeriod talkingPeriod : getTalkingPeriods()) {
				if (talkingPeriod.isEnabledInBackground()) {
					return true;
				}
			}
		}

		return false;
	}

	public int getMinStartSeconds() {
		// Manual items always report 0; a scheduled item with no periods reports 86400.
		if (isManual()) {
			return 0;
		}

		int min = 24 * 3600;
		for (TalkingPeriod tp : getTalkingPeriods()) {
			min = Math.min(min, tp.getStartSeconds());
		}

		return min;
	}

	public int getMaxEndSeconds() {
		int max = 0;
		for (TalkingPeriod tp : getTalkingPeriods()) {
			// For manual items this sums every offset and duration, ignoring offsetFromStart. For
			// scheduled items it takes the largest end, which can pass 86400 when a period runs
			// past midnight.
			if (isManual()) {
				max += tp.getOffsetSeconds() + tp.getDurationSeconds();
			} else {
				max = Math.max(max, tp.getEndSeconds());
			}
		}

		return max;
	}

	/**
	 * True if exactly one period is enabled and it has the same ID as the given period
	 */
	public boolean isThisPeriodOnlyOneEnabled(TalkingPeriod period) {
		int enabledNr = 0;
		boolean isLast = false;

		for (TalkingPeriod tp : talkingPeriods) {
			if (tp.isEnabledInBackground()) {
				enabledNr++;
				// Holds only the match of the last enabled period seen; the count check makes that
				// the single enabled one.
				isLast = period.getId() == tp.getId();
			}
		}

		return enabledNr == 1 && isLast;
	}
}
