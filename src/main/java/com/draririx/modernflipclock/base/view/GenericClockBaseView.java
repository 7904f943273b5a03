/*
 * A FrameLayout that shows a clock as three square field views (hours, minutes, seconds) built by
 * a subclass, keeps them in step with the time, and flips a field when its value changes.
 * onStartRefreshing draws the current time without animation, waits until the next whole second,
 * and then starts a one-second CountDownTimer. That timer's onFinish animates the changed fields
 * and restarts itself until onStopRefreshing cancels both stages. lastTimeState holds the time
 * last shown and is compared with each new reading, taken from an optional data provider or from
 * ClockUtils. onMeasure lays the fields out in one row using fixed weights, and tapping a field
 * replays its flip with the same value.
 */
package com.draririx.modernflipclock.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.libs.util.ClockUtils;
import com.draririx.libs.util.Utils;
import com.draririx.modernflipclock.base.ifc.GenericBaseClockFieldCustomViewIfc;
import com.draririx.modernflipclock.base.util.OnSimpleTapTouchListener;
import com.nineoldandroids.view.ViewHelper;

public abstract class GenericClockBaseView extends FrameLayout {
    /**
     * Field type codes passed only to createTimeFieldView; getTimeForField picks a field by
     * comparing view identity, not by these codes.
     */
    public static final int FIELD_TYPE_SECONDS = 2;
    public static final int FIELD_TYPE_MINUTES = 1;
    public static final int FIELD_TYPE_HOURS = 0;

    /**
     * Created once in init and never replaced, so the identity checks in getTimeForField and
     * getTimeStringForField keep working.
     */
    private GenericBaseClockFieldCustomViewIfc secondsView;
    private GenericBaseClockFieldCustomViewIfc minutesView;
    private GenericBaseClockFieldCustomViewIfc hoursView;

    /**
     * Has a one-second total and a one-second interval, so onTick does nothing useful; all the
     * work is in onFinish.
     */
    private CountDownTimer secondsCountDownTimer;

    /**
     * The time currently on screen. setNewTimeState copies into this one object instead of
     * replacing the reference.
     */
    private HoursMinutes lastTimeState = new HoursMinutes();
    /**
     * When set, dispatchTouchEvent passes every event to it and reports the event as handled.
     */
    private OnDispatchTouchEventListener onDispatchTouchEventListener;

    private OnGenericClockRefreshListener onGenericClockRefreshListener;

    /**
     * Optional. When set, it supplies each new time and may reverse the flip direction.
     */
    private GenericClockCustomDataProvider genericClockCustomDataProvider;

    public GenericClockBaseView(Context context) {
        super(context);
        init();
    }

    public GenericClockBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public GenericClockBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Field views must exist before addView and initListeners use them. They start with 0x0 layout
     * params because calculateViewsSizes sets the real sizes on every measure pass.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setFitsSystemWindows(true);
        }

        setClipToPadding(false);
        setKeepScreenOn(true);

        int padding = Utils.getPixels(getContext(), 15);
        setPadding(padding, padding, padding, padding);

        hoursView = createTimeFieldView(FIELD_TYPE_HOURS);
        hoursView.setIsHoursType();

        minutesView = createTimeFieldView(FIELD_TYPE_MINUTES);

        secondsView = createTimeFieldView(FIELD_TYPE_SECONDS);

        addView((View) hoursView, new FrameLayout.LayoutParams(0, 0, Gravity.LEFT | Gravity.TOP));
        addView((View) minutesView, new FrameLayout.LayoutParams(0, 0, Gravity.LEFT | Gravity.TOP));
        addView((View) secondsView, new FrameLayout.LayoutParams(0, 0, Gravity.LEFT | Gravity.TOP));

        initListeners();

        // onFinish animates and then starts the same timer again, giving a tick about once per
        // second that runs until cancel.
        secondsCountDownTimer = new CountDownTimer(ClockUtils.MILLIS_IN_SECOND, ClockUtils.MILLIS_IN_SECOND) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                refreshTimeWithAnimation();
                secondsCountDownTimer.start();
            }
        };
    }

    private void setNewTimeState(HoursMinutes newTimeState) {
        lastTimeState.clear();
        lastTimeState.set(newTimeState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first. A registered listener overrides their result with true.
        boolean isHandledByParent = super.dispatchTouchEvent(ev);
        if (onDispatchTouchEventListener != null) {
            onDispatchTouchEventListener.onDispatchTouchEvent(ev);
            return true;
        }
        return isHandledByParent;
    }

    /**
     * With no provider, the requested direction passes through unchanged.
     */
    private boolean reverseFlipAnimIfNeeded(boolean isReverseFlip) {
        if (genericClockCustomDataProvider != null) {
            return genericClockCustomDataProvider.reverseFlipAnimIfNeeded(isReverseFlip);
        }
        return isReverseFlip;
    }

    /**
     * Takes a fresh reading and paints it at once, then schedules the animated loop for the next
     * second boundary. For example, if MILLIS_IN_SECOND is 1000 and the clock reads ...350 ms, the
     * delay is 650 ms.
     */
    public void onStartRefreshing() {
        setNewTimeState(getNewTimeState());

        refreshTime();
        flapHandler.postDelayed(startRefreshingTimeWithAnimationRunnable, ClockUtils.MILLIS_IN_SECOND - System.currentTimeMillis() % ClockUtils.MILLIS_IN_SECOND);
    }

    /**
     * Cancels both stages, because stopping can happen before or after the delayed runnable has
     * started the timer.
     */
    public void onStopRefreshing() {
        secondsCountDownTimer.cancel();
        flapHandler.removeCallbacks(startRefreshingTimeWithAnimationRunnable);
    }

    /**
     * Any view other than the three fields yields 0.
     */
    private int getTimeForField(GenericBaseClockFieldCustomViewIfc timeFieldView, HoursMinutes nowOrLastTimeState) {
        if (timeFieldView == hoursView) {
            return nowOrLastTimeState.hours;
        } else if (timeFieldView == minutesView) {
            return nowOrLastTimeState.minutes;
        } else if (timeFieldView == secondsView) {
            return nowOrLastTimeState.seconds;
        } else {
            return 0;
        }
    }

    private String getTimeStringForField(GenericBaseClockFieldCustomViewIfc timeFieldView, HoursMinutes nowOrLastTimeState) {
        int time = getTimeForField(timeFieldView, nowOrLastTimeState);
        // The 12-hour conversion applies only to the hours field, only when the device is not set
        // to 24-hour format, and only when the state does not opt out.
        if (timeFieldView == hoursView && !DateFormat.is24HourFormat(getContext()) && !nowOrLastTimeState.isShouldNotConsiderAsAmPm()) {
            time = ClockUtils.getAmPmHours(time);
        }
        return ClockUtils.getNumberStringWithLeadingZero(time);
    }

    /**
     * Notifies the listener with false before drawing, to mark a refresh without animation.
     */
    private void refreshTime() {
        if (onGenericClockRefreshListener != null) {
            onGenericClockRefreshListener.onRefreshed(false);
        }

        refreshTimeInField(hoursView);
        refreshTimeInField(minutesView);
        refreshTimeInField(secondsView);
    }

    private void refreshTimeInField(GenericBaseClockFieldCustomViewIfc timeFieldView) {
        timeFieldView.refreshTime(getTimeForField(timeFieldView, lastTimeState), getTimeStringForField(timeFieldView, lastTimeState));
    }

    /**
     * The listener is notified with true on every tick, even when no field changes. A null reading
     * skips the update and leaves lastTimeState as it was.
     */
    private void refreshTimeWithAnimation() {
        if (onGenericClockRefreshListener != null) {
            onGenericClockRefreshListener.onRefreshed(true);
        }

        HoursMinutes newTimeState = getNewTimeState();
        if (newTimeState != null) {
            refreshTimeInFieldWithAnimationOnViewIfNeeded(hoursView, lastTimeState, newTimeState);
            refreshTimeInFieldWithAnimationOnViewIfNeeded(minutesView, lastTimeState, newTimeState);
            refreshTimeInFieldWithAnimationOnViewIfNeeded(secondsView, lastTimeState, newTimeState);

            // Stored only after all three comparisons, so each field is checked against the same
            // old state.
            setNewTimeState(newTimeState);
        }
    }

    /**
     * Only fields whose value differs flip. For example, going from 10:15:59 to 10:16:00 flips
     * minutes and seconds but leaves hours alone.
     */
    private void refreshTimeInFieldWithAnimationOnViewIfNeeded(GenericBaseClockFieldCustomViewIfc timeFieldView, HoursMinutes nowTimeState, HoursMinutes newTimeState) {
        int oldValue = getTimeForField(timeFieldView, nowTimeState);
        int newValue = getTimeForField(timeFieldView, newTimeState);

        if (oldValue != newValue) {
            timeFieldView.refreshTimeWithAnimation(reverseFlipAnimIfNeeded(false), true, oldValue, getTimeStringForField(timeFieldView, nowTimeState), newValue, getTimeStringForField(timeFieldView, newTimeState));
        }
    }

    /**
     * Replays a flip with identical old and new values, passing false as the second flag where a
     * real change passes true.
     */
    private void refreshTheSameTimeWithAnimation(GenericBaseClockFieldCustomViewIfc timeFieldView, boolean isReverseFlip) {
        int time = getTimeForField(timeFieldView, lastTimeState);
        String timeString = getTimeStringForField(timeFieldView, lastTimeState);
        timeFieldView.refreshTimeWithAnimation(isReverseFlip, false, time, timeString, time, timeString);
    }

    /**
     * Created during construction, so it posts to the looper of the thread that builds the view.
     */
    private Handler flapHandler = new Handler();

    /**
     * Runs at the first whole second. It animates at once and then starts the per-second timer.
     */
    private Runnable startRefreshingTimeWithAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            refreshTimeWithAnimation();
            // Cancels first so a countdown left from an earlier start does not run alongside the
            // new one.
            secondsCountDownTimer.cancel();
            secondsCountDownTimer.start();
        }
    };

    /**
     * Set the device rotation type to handle view rotation accordingly
     *
     * @param rotationType Rotation constant
     */
    public void setSensorRotationType(int rotationType) {
        // getRotation returns the display's quarter-turn index. Each step of difference from
        // rotationType is 90 degrees; for example, rotationType 0 with current rotation 3 gives
        // -270.
        int currentRotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        float rotationAngle = (rotationType - currentRotation) * 90;
        ViewHelper.setRotation((View) hoursView, rotationAngle);
        ViewHelper.setRotation((View) minutesView, rotationAngle);
        ViewHelper.setRotation((View) secondsView, rotationAngle);
    }

    public void setOnGenericClockRefreshListener(OnGenericClockRefreshListener onGenericClockRefreshListener) {
        this.onGenericClockRefreshListener = onGenericClockRefreshListener;
    }

    public void setGenericClockCustomDataProvider(GenericClockCustomDataProvider genericClockCustomDataProvider) {
        this.genericClockCustomDataProvider = genericClockCustomDataProvider;
    }

    /**
     * Without a provider, the time comes from ClockUtils.
     */
    private HoursMinutes getNewTimeState() {
        return genericClockCustomDataProvider != null ? genericClockCustomDataProvider.getNewTimeState() : ClockUtils.getRawSecondsFromDayStart(true);
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener onDispatchTouchEventListener) {
        this.onDispatchTouchEventListener = onDispatchTouchEventListener;
    }

    /**
     * Each field replays only its own flip on a single tap. The direction is fixed at false and
     * does not pass through reverseFlipAnimIfNeeded.
     */
    private void initListeners() {
        hoursView.setOnTouchListener(new OnSimpleTapTouchListener(getContext()) {
            @Override
            public void onSingleTapUp() {
                refreshTheSameTimeWithAnimation(hoursView, false);
            }
        });

        minutesView.setOnTouchListener(new OnSimpleTapTouchListener(getContext()) {
            @Override
            public void onSingleTapUp() {
                refreshTheSameTimeWithAnimation(minutesView, false);
            }
        });

        secondsView.setOnTouchListener(new OnSimpleTapTouchListener(getContext()) {
            @Override
            public void onSingleTapUp() {
                refreshTheSameTimeWithAnimation(secondsView, false);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full spec sizes whatever the mode. It then sets the child layout params before
        // super.onMeasure, so FrameLayout measures the children at their new sizes.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        calculateViewsSizes(getMeasuredWidth(), getMeasuredHeight());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //region Measuring views and positioning them
    private static final float HORIZONTAL_HOUR_VIEW_WEIGHT = 24f;
    private static final float HORIZONTAL_MINUTES_VIEW_WEIGHT = 24f;
    private static final float HORIZONTAL_SECONDS_VIEW_WEIGHT = 8f;
    private static final float HORIZONTAL_HOUR_MINUTES_SPACE_WEIGHT = 3f;
    private static final float HORIZONTAL_MINUTES_SECONDS_SPACE_WEIGHT = 2f;
    /**
     * Equals 24 + 3 + 24 + 2 + 8, so the row of hours, gap, minutes, gap and seconds fills the
     * main axis before any scaling.
     */
    private static final float HORIZONTAL_WEIGHT_SUM = 61;

    /**
     * Worked example in portrait with content 600 wide and 1220 high: hours is 480, the gaps are
     * 60 and 40, and seconds is 160. The row fills 1220, so horizontalOffset is 0 and
     * verticalOffset is (600 - 480) / 2 = 60.
     */
    private void calculateViewsSizes(int parentWidth, int parentHeight) {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float contentWidth = parentWidth - getPaddingLeft() - getPaddingRight();
        float contentHeight = parentHeight - getPaddingTop() - getPaddingBottom();

        // "Vertical" here is the axis the fields are laid along: the width in landscape and the
        // height in portrait. "Horizontal" is the axis across it.
        float contentVertical = isLandscape ? contentWidth : contentHeight;
        float contentHorizontal = isLandscape ? contentHeight : contentWidth;

        float hoursDim = (HORIZONTAL_HOUR_VIEW_WEIGHT * contentVertical) / HORIZONTAL_WEIGHT_SUM;
        float hourMinuteSpaceDim = (HORIZONTAL_HOUR_MINUTES_SPACE_WEIGHT * contentVertical) / HORIZONTAL_WEIGHT_SUM;
        float minutesSecondSpaceDim = (HORIZONTAL_MINUTES_SECONDS_SPACE_WEIGHT * contentVertical) / HORIZONTAL_WEIGHT_SUM;
        float secondsDim = (HORIZONTAL_SECONDS_VIEW_WEIGHT * contentVertical) / HORIZONTAL_WEIGHT_SUM;

        // Scale everything down when the hour field would not fit across
        if (hoursDim > contentHorizontal) {
            // With content only 400 across in the example, the ratio is 400 / 480. Hours becomes
            // 400, the row shrinks to about 1017, and horizontalOffset centers it at about 102.
            float ratio = contentHorizontal / hoursDim;
            hoursDim *= ratio;
            hourMinuteSpaceDim *= ratio;
            minutesSecondSpaceDim *= ratio;
            secondsDim *= ratio;

        }

        float horizontalFilledDim = hoursDim + hourMinuteSpaceDim + hoursDim + minutesSecondSpaceDim + secondsDim;
        float horizontalOffset = (contentVertical - horizontalFilledDim) / 2;
        // Centers the hours and minutes squares across the row.
        float verticalOffset = (contentHorizontal - hoursDim) / 2;

        LayoutParams hoursLP = (LayoutParams) hoursView.getLayoutParams();
        // Minutes reuses hoursDim, so the two large fields always match in size.
        hoursLP.width = hoursLP.height = (int) hoursDim;
        if (isLandscape) {
            hoursLP.topMargin = (int) verticalOffset;
            hoursLP.leftMargin = (int) horizontalOffset;
            hoursLP.rightMargin = (int) hourMinuteSpaceDim;
        } else {
            hoursLP.leftMargin = (int) verticalOffset;
            hoursLP.topMargin = (int) horizontalOffset;
            hoursLP.bottomMargin = (int) hourMinuteSpaceDim;
        }
        hoursView.setLayoutParams(hoursLP);

        // Moves the running offset past the hours square and its gap.
        horizontalOffset += hoursDim + hourMinuteSpaceDim;
        LayoutParams minutesLP = (LayoutParams) minutesView.getLayoutParams();
        minutesLP.width = minutesLP.height = (int) hoursDim;
        if (isLandscape) {
            minutesLP.topMargin = (int) verticalOffset;
            minutesLP.leftMargin = (int) horizontalOffset;
            minutesLP.rightMargin = (int) minutesSecondSpaceDim;
        } else {
            minutesLP.leftMargin = (int) verticalOffset;
            minutesLP.topMargin = (int) horizontalOffset;
            minutesLP.bottomMargin = (int) minutesSecondSpaceDim;
        }
        minutesView.setLayoutParams(minutesLP);

        // Moves the running offset past the minutes square and its gap.
        horizontalOffset += hoursDim + minutesSecondSpaceDim;
        LayoutParams secondsLP = (LayoutParams) secondsView.getLayoutParams();
        // Seconds is a smaller square. In landscape it lines up with the top of the large fields.
        secondsLP.width = secondsLP.height = (int) secondsDim;
        if (isLandscape) {
            secondsLP.topMargin = (int) verticalOffset;
            secondsLP.leftMargin = (int) horizontalOffset;
        } else {
            // In portrait it lines up with the right edge of the hours column: 60 + (480 - 160) =
            // 380, and 380 + 160 = 540 = 60 + 480.
            secondsLP.leftMargin = (int) (verticalOffset + (hoursDim - secondsDim));
            secondsLP.topMargin = (int) horizontalOffset;

        }
        secondsView.setLayoutParams(secondsLP);
    }
    //endregion

    protected abstract GenericBaseClockFieldCustomViewIfc createTimeFieldView(int fieldType);

    /**
     * getNewTimeState may return null, which makes the animated refresh skip that tick.
     */
    public interface GenericClockCustomDataProvider {
        HoursMinutes getNewTimeState();

        boolean reverseFlipAnimIfNeeded(boolean isReverseFlip);
    }

    /**
     * Receives every event reaching this view, after its children have seen it.
     */
    public interface OnDispatchTouchEventListener {
        void onDispatchTouchEvent(MotionEvent ev);
    }

    /**
     * isAnimated is false for the initial draw and true for each timed refresh.
     */
    public interface OnGenericClockRefreshListener {
        void onRefreshed(boolean isAnimated);
    }
}
