/*
 * Draws a horizontal timeline of a TalkingItem's periods: a background, one row per period with a
 * coloured bar and tick lines at each announcement, and a bar of hour labels and hour lines.
 * Horizontal position maps linearly from seconds to pixels over secondsRange, which
 * refreshSecondsRange picks from the item: a week for repeating items, a day for one-off ones, and
 * for manual ones at least a day or the item's end plus an hour. Size and range changes both
 * recompute the pixels per hour and the label density. onLayout reports each layout to a listener,
 * so a zooming container can reposition its scroll.
 */
package com.draririx.talkingclock.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.entity.DaysOfWeek;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.ColorUtils;

import java.util.HashSet;

public class TimeChartView extends TextView {

	private static final int LINE_WIDTH_DP = 1;

	private static final int LINE_TEXT_PADDING_DP = 3;

	/**
	 * Midnight lines are drawn darker than the other hour lines.
	 */
	private static final int LINE_HOUR_MIDNIGHT_ALPHA = 0x44;

	private static final int LINE_HOUR_NORMAL_ALPHA = 0x11;

	private int lineTextPaddingPx;

	private Paint chartBgPaint;
	private Paint hoursBarBgPaint;
	private Paint hoursLinesPaint;
	private Paint hoursTextPaint;

	private Paint periodPaint;

	private Paint periodLinesPaint;
	private Paint redPaint;

	/**
	 * Minimum pixels per hour needed to fit each label style, measured in init.
	 */
	private int hoursLabelMinWidth = -1;
	private int hoursWithSymbolLabelMinWidth = -1;

	private int hoursWithMinutesLabelMinWidthWith;

	private boolean hoursBarOnTop = true;

	private float hoursLabelsBarHeight;

	private float hoursBottomPadding;

	/**
	 * Seconds spanned by the full chart width; stays at two days until an item is set.
	 */
	private int secondsRange = 2 * 24 * 3600;

	/**
	 * Pixels per hour at the current width and range.
	 */
	private float hourPixelsWidth;
	private int width;

	private TalkingItem talkingItem;

	// mode 0 is hours with minutes. for others represents the number of hours
	private int drawingHoursMode = 0;
	private static final int DRAWING_MODE_HOURS_WITH_MINUTES = 0;

	public TimeChartView(Context context) {
		super(context);
		init(null);
	}

	public TimeChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public TimeChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {

		final int chartBackgroundColor;
		final int hoursBarBackgroundColor;
		if (attrs != null) {
			TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.TimeChartView);
			chartBackgroundColor = typedArray.getColor(R.styleable.TimeChartView_chartBackgroundColor, Color.WHITE);
			hoursBarBackgroundColor = typedArray.getColor(R.styleable.TimeChartView_hoursBarBackgroundColor, Color.parseColor("#fff0f0f0"));
			typedArray.recycle();
		} else {
			hoursBarBackgroundColor = Color.parseColor("#fff0f0f0");
			chartBackgroundColor = Color.WHITE;
		}

		chartBgPaint = new Paint();
		chartBgPaint.setColor(chartBackgroundColor);

		hoursBarBgPaint = new Paint();
		hoursBarBgPaint.setColor(hoursBarBackgroundColor);

		hoursLinesPaint = new Paint();
		hoursLinesPaint.setColor(0xaaffffff);
		hoursLinesPaint.setAlpha(LINE_HOUR_NORMAL_ALPHA);
		hoursLinesPaint.setStrokeWidth(Utils.getPixelsF(getContext(), LINE_WIDTH_DP));

		// Shares the TextView's own paint, so text size and typeface follow the view's text
		// attributes.
		hoursTextPaint = getPaint();
		hoursTextPaint.setColor(this.getCurrentTextColor());

		periodPaint = new Paint();
		periodPaint.setColor(0xaa0099cc);
		periodPaint.setStrokeWidth(Utils.getPixelsF(getContext(), LINE_WIDTH_DP));

		periodLinesPaint = new Paint();
		periodLinesPaint.setColor(Color.WHITE);
		periodLinesPaint.setStrokeWidth(Utils.getPixelsF(getContext(), LINE_WIDTH_DP));

		redPaint = new Paint();
		redPaint.setColor(0xddff0000);
		redPaint.setStrokeWidth(periodPaint.getStrokeWidth());

		lineTextPaddingPx = Utils.getPixels(getContext(), LINE_TEXT_PADDING_DP);
		// Each label width is a sample string plus three paddings and the stroke width.
		hoursLabelMinWidth = (int) (hoursTextPaint.measureText("00") + lineTextPaddingPx * 3 + hoursTextPaint.getStrokeWidth());
		hoursWithSymbolLabelMinWidth = (int) (hoursTextPaint.measureText("00m") + lineTextPaddingPx * 3 + hoursTextPaint.getStrokeWidth());
		hoursWithMinutesLabelMinWidthWith = (int) (hoursTextPaint.measureText("00:00") + lineTextPaddingPx * 3 + hoursTextPaint.getStrokeWidth());
		// With a 30 px text size the padding is 10 and the label bar 43 px tall.
		hoursBottomPadding = getTextSize() / 3;
		hoursLabelsBarHeight = getTextSize() + hoursBottomPadding * 1.3f;
	}

	private OnSizeChangedListener onSizeChangedListener;

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
		this.onSizeChangedListener = onSizeChangedListener;
	}

	public void setTalkingItem(TalkingItem talkingItem) {
		this.talkingItem = talkingItem;
		// Updates the range and the derived widths but doesn't invalidate; the caller redraws.
		this.refreshSecondsRange();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		width = w;
		// Example: width 1680 over a 604800-second range gives 1680 / 604800 * 3600 = 10 px per
		// hour.
		hourPixelsWidth = (float) width / secondsRange * 3600f;

		refreshDrawingHoursMode();
	}

	public void refreshSecondsRange() {
		if (talkingItem == null) {
			return;
		}
		if (!talkingItem.isManual()) {
			if (talkingItem.getDaysOfWeek().isRepeatSet()) {
				setSecondsRange(7 * 24 * 3600);
			} else {
				setSecondsRange(24 * 3600);
			}
		} else {
			// Manual items run from 0 to their last end plus an hour of margin, never less than a
			// day.
			setSecondsRange(Math.max(24 * 3600, talkingItem.getMaxEndSeconds() + 3600));
		}
	}

	private void setSecondsRange(int secondsRange) {
		this.secondsRange = secondsRange;
		hourPixelsWidth = (float) width / secondsRange * 3600f;
		refreshDrawingHoursMode();
	}

	public int getSecondsRange() {
		return secondsRange;
	}

	public float getZoomLevelForOneDay() {
		return (float) secondsRange / ClockUtils.SECONDS_IN_DAY;
	}

	/**
	 * Snaps x to the start of its day column and returns that day's centre as a fraction of the
	 * width: with 10 px per hour a day is 240 px, x 500 snaps to 480, centre 600, and width 1680
	 * gives about 0.357.
	 */
	public float getDayCenterPercentageForX(float x) {

		float oneDayPixelWidth = hourPixelsWidth * 24;
		float xModDayPixelCount = (x) % oneDayPixelWidth;
		float x0 = x - xModDayPixelCount;
		float xCenter = x0 + oneDayPixelWidth / 2;
		return xCenter / width;
	}

	private void refreshDrawingHoursMode() {

		if (hourPixelsWidth >= hoursWithMinutesLabelMinWidthWith) {
			drawingHoursMode = DRAWING_MODE_HOURS_WITH_MINUTES;
		} else {

			// Manual labels carry the hour symbol, so they need the wider "00m" measurement.
			int minimumGoodWidth = talkingItem.isManual() ? hoursWithSymbolLabelMinWidth : hoursLabelMinWidth;
			if (hourPixelsWidth >= minimumGoodWidth) {
				// we cannot draw hours with minutes, but we can draw houres alone
				drawingHoursMode = 1;
			} else {
				// get the smallest divider of 24 that leaves enough room for the labels
				for (int h = (int) (hoursLabelMinWidth / hourPixelsWidth + 1); h <= 24; h++) {
					// The search starts at the hours one label needs: label width 40 at 12 px per
					// hour starts at 4, a divisor of 24, so every fourth hour is labelled; if the
					// start is above 24 the loop doesn't run and the previous mode stays.
					if (24 % h == 0) {
						drawingHoursMode = h;
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Fires on every layout, not only on size changes; the scroll container applies pending
		// scroll targets here.
		if (onSizeChangedListener != null) {
			onSizeChangedListener.onSizeChanged(right - left, bottom - top);
		}
	}

	private void drawHoursText(Canvas canvas, String text, float x, float yBaseline) {
		// Text sits just right of the hour line and hoursBottomPadding above the bar's bottom
		// edge.
		canvas.drawText(text, x + lineTextPaddingPx, yBaseline - hoursBottomPadding, hoursTextPaint);
	}

	private void drawPeriodLine(Canvas canvas, TalkingItem talkingItem, int xStart, float yStart, float yStop) {
		float height = yStop - yStart;
		// Ticks use only the middle third of the period's row.
		yStart += height / 3;
		yStop -= height / 3;

		// One-off items get a single tick; repeating items get one per selected day, offset by
		// whole days in DAY_DISPLAY_ORDER column order.
		if (!talkingItem.getDaysOfWeek().isRepeatSet()) {
			drawLine(canvas, xStart, yStart, yStop, periodLinesPaint);
			return;
		}

		float dayPixelWidth = hourPixelsWidth * 24;
		HashSet<Integer> intDays = talkingItem.getDaysOfWeek().getSetDays();

		for (int d = 0; d < 7; d++) {

			if (intDays.contains(DaysOfWeek.DAY_DISPLAY_ORDER[d])) {
				drawLine(canvas, xStart + d * dayPixelWidth, yStart, yStop, periodLinesPaint);
			}
		}
	}

	private void drawPeriodLineRect(Canvas canvas, TalkingItem talkingItem, float xStart, float xEnd, float yStart, float yEnd) {
		float height = yEnd - yStart;
		yStart += height / 3;
		yEnd -= height / 3;

		drawPeriodRect(canvas, periodLinesPaint, talkingItem, xStart, xEnd, yStart, yEnd);
	}

	private void drawPeriodRect(Canvas canvas, Paint paint, TalkingItem talkingItem, float xStart, float xEnd, float yStart, float yEnd) {

		if (!talkingItem.getDaysOfWeek().isRepeatSet()) {

			// A bar past the chart's right edge wraps, drawing the overflow from x 0.
			if (xEnd > width) {
				canvas.drawRect(0, yStart, xEnd - width, yEnd, paint);
				canvas.drawRect(xStart, yStart, width, yEnd, paint);
			} else {
				canvas.drawRect(xStart, yStart, xEnd, yEnd, paint);
			}
			return;
		}

		float dayPixelWidth = hourPixelsWidth * 24;
		HashSet<Integer> intDays = talkingItem.getDaysOfWeek().getSetDays();

		for (int d = 0; d < 7; d++) {
			if (intDays.contains(DaysOfWeek.DAY_DISPLAY_ORDER[d])) {
				// Only the last day column wraps its overflow to the chart start; earlier days run
				// into the next column.
				if (d == 6 && xEnd > dayPixelWidth) {
					canvas.drawRect(0, yStart, xEnd - dayPixelWidth, yEnd, paint);
					canvas.drawRect(xStart + d * dayPixelWidth, yStart, width, yEnd, paint);
				} else {
					canvas.drawRect(xStart + d * dayPixelWidth, yStart, xEnd + d * dayPixelWidth, yEnd, paint);
				}
			}
		}
	}

	private void drawLine(Canvas canvas, float xStart, float yStart, float yStop, Paint paint) {

		// Shifts by half the stroke so the line's left edge sits at x; at x 0 a centred line would
		// be half outside the canvas.
		float xStartReal = xStart + paint.getStrokeWidth() / 2;

		canvas.drawLine(xStartReal, yStart, xStartReal, yStop, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float hoursBarY = hoursBarOnTop ? hoursLabelsBarHeight : 0;
		float chartY = hoursBarOnTop ? 0 : this.getHeight() - this.hoursLabelsBarHeight;

		float chartDy = chartY + this.hoursLabelsBarHeight;

		// Background covers the full height minus the hours bar, starting below the bar when it is
		// on top.
		canvas.drawRect(0, hoursBarY, width, hoursBarY + getHeight() - this.hoursLabelsBarHeight, chartBgPaint);

		int talkingPeriodsCount = talkingItem.getTalkingPeriods().size();
		int manualStartTime = 0;
		for (int p = 0; p < talkingPeriodsCount; p++) {

			TalkingPeriod talkingPeriod = talkingItem.getTalkingPeriods().get(p);

			int pStartTime;
			if (talkingItem.isManual()) {
				// Manual periods chain: each starts its offset after the previous drawn period
				// ended, unless flagged to count from 0; offset 600 with duration 1200 ends at
				// 1800, and a following offset 300 starts at 2100.
				if (talkingPeriod.isOffsetFromStart()) {
					manualStartTime = 0;
				}
				pStartTime = manualStartTime + talkingPeriod.getOffsetSeconds();
			} else {
				pStartTime = talkingPeriod.getStartSeconds();
			}

			int pEndTime = pStartTime + talkingPeriod.getDurationSeconds();

			periodPaint.setColor(ColorUtils.getColorForPeriod(this.getContext(), talkingItem, talkingPeriod));

			// Rows split the height left after the label bar equally among the periods, in list
			// order.
			float yChildStart = hoursBarY + (p * ((this.getHeight() - hoursLabelsBarHeight) / talkingPeriodsCount));
			float yChildEnd = yChildStart + (((this.getHeight() - hoursLabelsBarHeight)) / talkingPeriodsCount);

			if (talkingPeriod != null && talkingPeriod.getFrequency() > 0 && talkingPeriod.getDurationSeconds() > 0) {

				// Pixel gap between announcements, mapping frequency seconds the same way
				// getXForSecond does.
				float spaceWidth = (float) talkingPeriod.getFrequency() / secondsRange * width;

				float x = getXForSecond(pStartTime);
				float xEnd = getXForSecond(pEndTime) + periodPaint.getStrokeWidth();

				drawPeriodRect(canvas, periodPaint, talkingItem, x, xEnd, yChildStart, yChildEnd);

				// Ticks closer than two stroke widths would merge, so a translucent bar over the
				// whole span is drawn instead.
				if (spaceWidth >= periodPaint.getStrokeWidth() * 2) {
					periodLinesPaint.setAlpha(255);
					while (x <= xEnd) {
						// Ticks past the right edge wrap back by one chart width.
						int xStart = (int) (x <= width ? x : x - width);

						drawPeriodLine(canvas, talkingItem, xStart, yChildStart, +yChildEnd);

						x += spaceWidth;
					}
				} else {
					periodLinesPaint.setAlpha(180);

					drawPeriodLineRect(canvas, talkingItem, x, xEnd, yChildStart, yChildEnd);
				}

				if (talkingItem.isManual()) {
					// The chain advances only for periods that passed the frequency and duration
					// check.
					manualStartTime += talkingPeriod.getOffsetSeconds() + talkingPeriod.getDurationSeconds();
				}
			}

		}

		// draw the hours container
		canvas.drawRect(0, chartY, width, chartDy, hoursBarBgPaint);

		int hour = 0;
		String hs = this.getResources().getString(R.string.time_h);

		// One step per hour across the width; hour wraps at 24, so multi-day ranges repeat the
		// labels.
		for (float x = 0; x < width; x += hourPixelsWidth) {
			hoursLinesPaint.setAlpha(hour == 0 ? LINE_HOUR_MIDNIGHT_ALPHA : LINE_HOUR_NORMAL_ALPHA);

			// Manual items and 24-hour locales show the raw hour count; others go through
			// getAmPmHours.
			String hourS = String.valueOf(DateFormat.is24HourFormat(getContext()) || talkingItem.isManual() ? hour : ClockUtils.getAmPmHours(hour));
			if (talkingItem.isManual()) {
				hourS += hs;
			}

			if (drawingHoursMode == DRAWING_MODE_HOURS_WITH_MINUTES) {
				if (!talkingItem.isManual()) {
					hourS += ":00";
				}
				drawHoursText(canvas, hourS, x, chartDy);
				drawLine(canvas, x, 0, this.getHeight(), hoursLinesPaint);
			} else if (hour % drawingHoursMode == 0) {
				drawHoursText(canvas, hourS, x, chartDy);
				drawLine(canvas, x, 0, this.getHeight(), hoursLinesPaint);
			}
			hour++;
			hour %= 24;
		}

	}

	private float getXForSecond(int secods) {
		// Linear map: second 86400 on a 604800-second range at width 1680 lands at 240.
		return width * ((float) secods / secondsRange);
	}

}
