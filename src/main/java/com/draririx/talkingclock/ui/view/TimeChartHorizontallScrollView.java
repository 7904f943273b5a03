/*
 * Hosts a single TimeChartView and lets the user zoom and pan it horizontally: zoom is applied by
 * setting the child's minimum width to the viewport width times currentZoomLevel, and panning is
 * the scroll offset. The new width only takes effect after layout, so scroll targets are stored in
 * postScrollXTo or postScrollXCenterToPercentage and applied when the child reports its laid-out
 * size through its size listener. Zoom comes from fitting the item's content, from pinch gestures
 * and from an animated double-tap toggle, and all three pass through setAndNormalizeZoomLevel, so
 * they share the same bounds.
 */
package com.draririx.talkingclock.ui.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class TimeChartHorizontallScrollView extends HorizontalScrollView {

	/**
	 * A double tap ends the previous animation before starting another, and setTalkingItem cancels
	 * it so it can't overwrite the freshly fitted zoom.
	 */
	public ValueAnimator zoomAndPanAnimator;

	/**
	 * The upper zoom bound scales with how many SECONDS_IN_DAY the child's range spans.
	 */
	private static final int MAX_ZOOM_LEVEL = 16;

	private TimeChartView child;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private TalkingItem talkingItem;

	/**
	 * Multiplier of the viewport width; 1 shows the whole range.
	 */
	private float currentZoomLevel;

	/**
	 * Pending absolute scroll X, -1 when none; used by pinch and tap-focused zooms.
	 */
	private int postScrollXTo;
	/**
	 * Pending scroll target as a fraction of the child width to centre in the viewport, -1 when
	 * none; it is checked before postScrollXTo.
	 */
	private float postScrollXCenterToPercentage;
	private boolean refreshOnSizeChanged;
	/**
	 * Set when a pinch starts so the next non-scaling touch restarts the base class drag.
	 */
	private boolean wasScalingInProgress = false;

	public TimeChartHorizontallScrollView(Context context) {
		super(context);
		init();
	}

	public TimeChartHorizontallScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimeChartHorizontallScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mScaleDetector = new ScaleGestureDetector(this.getContext(), new ScaleListener());
		mGestureDetector = new GestureDetector(this.getContext(), new GestureDetectorListener());
		this.setHorizontalScrollBarEnabled(false);
		postScrollXCenterToPercentage = -1f;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);

		// The cast means the added child must be a TimeChartView.
		this.child = (TimeChartView) child;
		this.child.setOnSizeChangedListener(new TimeChartView.OnSizeChangedListener() {

			@Override
			public void onSizeChanged(int w, int h) {
				// Pending targets are applied only when the child's width differs from the
				// viewport's; at zoom 1 the widths match and the target stays pending.
				if (w != TimeChartHorizontallScrollView.this.getWidth()) {
					if (postScrollXCenterToPercentage >= 0) {
						// With w 2000, viewport 500 and fraction 0.25, scrollX = 500 - 250 = 250;
						// each target is cleared after use so later layouts don't jump back.
						TimeChartHorizontallScrollView.this.scrollTo((int) (postScrollXCenterToPercentage * w - TimeChartHorizontallScrollView.this.getWidth() * 0.5f), 0);
						postScrollXCenterToPercentage = -1f;
					} else if (postScrollXTo >= 0) {
						TimeChartHorizontallScrollView.this.scrollTo(postScrollXTo, 0);
						postScrollXTo = -1;
					}
				}
			}
		});
	}

	/**
	 * Requires the child to have been added already.
	 */
	public void setTalkingItem(TalkingItem talkingItem) {
		if (zoomAndPanAnimator != null) {
			zoomAndPanAnimator.cancel();
		}
		this.talkingItem = talkingItem;
		this.child.setTalkingItem(talkingItem);
		this.scaleAndPanToContent();
	}

	public void invalidateChart() {
		this.invalidate();
		if (this.child != null) {
			this.child.invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Completes a width refresh that was deferred because the viewport had no width yet.
		if (refreshOnSizeChanged) {
			refreshChildWitdh();
			refreshOnSizeChanged = false;
		}
	}

	private void refreshChildWitdh() {
		// Before the first layout getWidth() is 0, which would give the child a zero minimum
		// width, so the work is deferred to onSizeChanged.
		if (this.getWidth() > 0) {
			child.setMinimumWidth((int) (this.getWidth() * currentZoomLevel));
		} else {
			refreshOnSizeChanged = true;
		}
	}

	private void setAndNormalizeZoomLevel(float zoomLevel) {
		currentZoomLevel = zoomLevel;
		// Keeps the child at least as wide as the viewport and caps zoom at MAX_ZOOM_LEVEL per
		// SECONDS_IN_DAY in the range, e.g. a range of seven days allows up to 112.
		currentZoomLevel = Math.max(1, Math.min(currentZoomLevel, (float) (child.getSecondsRange() * MAX_ZOOM_LEVEL) / ClockUtils.SECONDS_IN_DAY));
	}

	public void scaleAndPanToContent() {

		// Refreshed first because the padding, zoom and centre below are computed from the range.
		this.child.refreshSecondsRange();
		int renderSecondsRange = child.getSecondsRange();

		int endSecondsTime = talkingItem.getMaxEndSeconds();
		// Manual items and one-off items ending within a day are fitted to their span; anything
		// else shows the full range.
		if (talkingItem.isManual() || (!talkingItem.getDaysOfWeek().isRepeatSet() && endSecondsTime < ClockUtils.SECONDS_IN_DAY)) {
			// just zoom the alarm duration
			int startSecondsTime = talkingItem.getMinStartSeconds();

			int timePadding = 3600;
			// Pads up to an hour each side without going past 0 or the range end: range 86400,
			// start 3600, end 7200 give paddings 3600, span 10800, zoom 8 and centre 5400 / 86400
			// = 0.0625.
			int startPadding = Math.min(startSecondsTime, timePadding);
			int endPadding = Math.min(renderSecondsRange - endSecondsTime, timePadding);

			setAndNormalizeZoomLevel((float) renderSecondsRange / (float) (startPadding + endSecondsTime - startSecondsTime + endPadding));
			postScrollXCenterToPercentage = (float) (startSecondsTime + (endSecondsTime - startSecondsTime) / 2) / renderSecondsRange;
		} else {
			// get 24h
			setAndNormalizeZoomLevel(1);
			postScrollXCenterToPercentage = 0.5f;
		}

		refreshChildWitdh();

		// Clears any absolute target so only the centre fraction is applied at the next layout.
		postScrollXTo = -1;

		invalidateChart();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a pinch is active the event is consumed so the scroll view doesn't also pan.
		mScaleDetector.onTouchEvent(event);

		if (mScaleDetector.isInProgress()) {
			return true;
		}
		mGestureDetector.onTouchEvent(event);

		// After a pinch, the base class's drag is cancelled and restarted with a fresh down at the
		// current finger position, so scrolling resumes from there.
		if (wasScalingInProgress) {
			MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0/* metaState */);
			super.onTouchEvent(cancelEvent);
			cancelEvent.recycle();

			cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0/* metaState */);
			super.onTouchEvent(cancelEvent);
			cancelEvent.recycle();

			wasScalingInProgress = false;
		}

		return super.onTouchEvent(event);
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			wasScalingInProgress = true;
			return super.onScaleBegin(detector);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The scale factor is relative to the previous event, so it multiplies the current
			// level.
			onRawScale(currentZoomLevel * detector.getScaleFactor(), detector.getFocusX(), false);
			return true;
		}
	}

	/**
	 * focusX is a viewport pixel when shouldCenter is false, or a fraction of the child width to
	 * centre when true.
	 */
	private void onRawScale(float zoomLevel, float focusX, boolean shouldCenter) {

		setAndNormalizeZoomLevel(zoomLevel);

		int childOldW = child.getWidth();

		float targetChildWidth = this.getWidth() * currentZoomLevel;

		// The new width and the scroll both take effect later, when the child's layout fires the
		// size listener.
		child.setMinimumWidth((int) targetChildWidth);

		if (shouldCenter) {
			postScrollXCenterToPercentage = focusX;
			postScrollXTo = -1;
		} else {
			postScrollXCenterToPercentage = -1f;
			focusX += this.getScrollX();
			// Keeps the content under the focus fixed: scrollX 100, focus 200 (child x 300), old
			// width 1000, new 2000 gives 100 + (600 - 300) = 400, and 600 - 400 = 200 again.
			postScrollXTo = (int) (this.getScrollX() + (focusX / childOldW * targetChildWidth - focusX));
		}
	}

	private class GestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			final Context context = TimeChartHorizontallScrollView.this.getContext();

			float oneDayZoomLevel = child.getZoomLevelForOneDay();
			// Targets at least 16, or the one-day level if larger; tapping again at that level
			// returns to 1.
			float desiredZoomLevel = Math.max(16, oneDayZoomLevel);

			if (currentZoomLevel == desiredZoomLevel) {
				desiredZoomLevel = 1;
			}

			final float desiredCenterPercentageLevel;
			final boolean zoomInAtOneDay;
			// When zooming in to exactly the one-day level, the tapped day column is centred
			// instead of keeping the tap point fixed.
			if (desiredZoomLevel == oneDayZoomLevel && currentZoomLevel < oneDayZoomLevel) {
				zoomInAtOneDay = true;
				desiredCenterPercentageLevel = child.getDayCenterPercentageForX(e.getX() + getScrollX());
			} else {
				zoomInAtOneDay = false;
				desiredCenterPercentageLevel = 0.5f;
			}

			if (zoomAndPanAnimator != null && zoomAndPanAnimator.isRunning()) {
				// end() jumps the old animation to its final value before it is replaced.
				zoomAndPanAnimator.end();
				zoomAndPanAnimator.cancel();
			}
			zoomAndPanAnimator = ObjectAnimator.ofFloat(currentZoomLevel, desiredZoomLevel);
			zoomAndPanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Each frame re-runs onRawScale; outside the centring case the tap's x stays
					// the fixed point.
					onRawScale((Float) animation.getAnimatedValue(), zoomInAtOneDay ? desiredCenterPercentageLevel : e.getX(), zoomInAtOneDay);
				}
			});
			zoomAndPanAnimator.setDuration(300);
			zoomAndPanAnimator.start();

			GoogleAnalyticsUtils.logEvent(context, "TIME_GRAPH_VIEW_DOUBLE_TAP");
			return true;
		}

	}

	public interface OnTimeChartScaleAndPanRequestListener {
		void onTimeChartScaleAndPanRequestListener();
	}
}
