package com.draririx.talkingclock.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.libs.util.CheatSheet;
import com.draririx.libs.util.SpannableUtils;
import com.draririx.libs.util.typeface.RobotoBoldTypeface;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.MyTalkingReceiver;
import com.draririx.talkingclock.ui.adapter.ActiveTalkingItemsAdapter;
import com.draririx.talkingclock.ui.fragment.ActiveItemsListFragment;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.ColorUtils;
import com.draririx.talkingclock.util.PrefsUtils;
import com.nineoldandroids.view.ViewHelper;

/**
 * Class that implements the top title bar on the show clock screen (with back button, end time and current talking item that plays)
 */
public class ShowClockTalkingPeriodBar extends FrameLayout {

    /**
     * Alpha applied to innerWrapper when the current period is not enabled in the background, or
     * when there is no active period at all.
     */
    private static final float ALPHA_DISABLED = 0.35f;

    private View backImageView;
    private View innerWrapper;
    private TextView startEndView;
    private TextView labeliew;
    private TextView frequencyView;
    private TextView nextSpokenView;

    // current displayed item
    private ActiveItemsListFragment.SectionItem sectionItem = new ActiveItemsListFragment.SectionItem();

    // current talking item id to refresh sectionItem data
    private long talkingItemId = -1;

    // dialog warning that the talking item finished
    private AlertDialog talkingItemFinishedDialog;

    public ShowClockTalkingPeriodBar(Context context) {
        super(context);
        init();
    }

    public ShowClockTalkingPeriodBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.show_clock_talking_period_bar, this, true);

        backImageView = findViewById(R.id.backImageView);
        innerWrapper = findViewById(R.id.innerWrapper);
        startEndView = (TextView) findViewById(R.id.startEndView);
        labeliew = (TextView) findViewById(R.id.labeliew);
        frequencyView = (TextView) findViewById(R.id.frequencyView);
        nextSpokenView = (TextView) findViewById(R.id.nextSpokenView);

        CheatSheet.setup(backImageView);
    }

    public void setOnBackListener(OnClickListener onClickListener) {
        backImageView.setOnClickListener(onClickListener);
    }

    /**
     * Sets the current talking item id
     */
    public void setTalkingItemId(long talkingItemId) {
        this.talkingItemId = talkingItemId;
    }

    /**
     * Refreshes the sectionItem.talkingItem by refetching the talking item from the database
     */
    public void refreshTalkingItem() {
        // A negative id means none has been set, so this does nothing until setTalkingItemId
        // receives a non-negative value.
        if (talkingItemId >= 0) {
            TalkingItem talkingItem = new TalkingItemDao().getById(DbHelper.getDbHelper(getContext()), talkingItemId);
            setTalkingItem(talkingItem);
        }
    }

    /**
     * Sets the talking item to be displayed (or null to hide the bar)
     */
    public void setTalkingItem(TalkingItem talkingItem) {
        sectionItem.talkingItem = talkingItem;
        if (talkingItem != null) {
            // The current period is worked out against the current time before drawing. A null
            // item skips this because the bar is simply hidden.
            ActiveItemsListFragment.recalculateRemainingSecondsForItem(sectionItem, System.currentTimeMillis());
        }
        refreshDisplayedTalkingItem();
    }


    /**
     * Hides the bar when there is no item. Otherwise it fills the labels and the start-end text,
     * and dims the content whenever talking is not enabled in the background.
     */
    private void refreshDisplayedTalkingItem() {
        if (sectionItem.talkingItem == null) {
            setVisibility(GONE);
            return;
        }
        boolean isMasterEnabled = PrefsUtils.isMasterSwitchEnabled(getContext());
        // Both the master switch and the period's own flag must be on. A null period always counts
        // as disabled.
        boolean isEnabledInBackground = sectionItem.talkingPeriod != null && isMasterEnabled
                && sectionItem.talkingPeriod.isEnabledInBackground();
        ActiveTalkingItemsAdapter.setupLabelFrequencyNextSpoken(getContext(), labeliew, frequencyView, nextSpokenView, sectionItem, false, isMasterEnabled,
                !sectionItem.talkingItem.isQuickClock(), isEnabledInBackground);

        if (sectionItem.talkingPeriod != null) {
            startEndView.setText(ClockUtils.formatTimeWithSpanFromSeconds(getContext(), sectionItem.talkingPeriod.getStartSeconds()));
            startEndView.append(" - ");
            // A quick clock has no end time, so an infinity sign takes the end slot and the range
            // is drawn in white instead of the period color.
            if (sectionItem.talkingItem.isQuickClock()) {
                startEndView.append(SpannableUtils.formatWithSpans("%1$s", "\u221e", new RobotoBoldTypeface()));
            } else {
                startEndView.append(ClockUtils.formatTimeWithSpanFromSeconds(getContext(), sectionItem.talkingPeriod.getEndSeconds()));
            }
            startEndView.setTextColor(
                    sectionItem.talkingItem.isQuickClock()
                        ? Color.WHITE : ColorUtils.getColorForPeriod(getContext(), sectionItem.talkingItem, sectionItem.talkingPeriod)
            );
            startEndView.setVisibility(VISIBLE);
            ViewHelper.setAlpha(innerWrapper, isEnabledInBackground ? 1 : ALPHA_DISABLED);
        } else {
            // no active talking period - most likely the talking item finished
            startEndView.setText("");
            startEndView.setVisibility(INVISIBLE);
            // This branch runs on every refresh without a period, including each call from
            // getDisplayedTimeAccordingToPeriodTalkingType. The isShowing check below keeps
            // dialogs from stacking. The cast needs this view to have an Activity context.
            ViewHelper.setAlpha(innerWrapper, ALPHA_DISABLED);
            // show a warning regarding the talking item finished, unless it is already showing
            if (talkingItemFinishedDialog == null || !talkingItemFinishedDialog.isShowing()) {
                // don't show it if the activity is already finishing
                if (!((Activity)getContext()).isFinishing()) {
                    showTalkingItemFinishedDialog();
                }
            }
        }
    }

    /**
     * Returns the time to be displayed on the clock - either based on the timer or stop watch or the time of the day
     */
    public HoursMinutes getDisplayedTimeAccordingToPeriodTalkingType() {
        // recalculate the current period and refresh the bar before picking the time
        if (sectionItem.talkingItem != null) {
            // Each call recalculates and redraws the bar, so asking for the time can hide the bar
            // or open the finished dialog.
            ActiveItemsListFragment.recalculateRemainingSecondsForItem(sectionItem, System.currentTimeMillis());
            refreshDisplayedTalkingItem();
        }

        // A period that has not started yet is treated like no period.
        if (sectionItem.talkingPeriod != null && !sectionItem.startsInFuture) {
            return MyTalkingReceiver.getHourMinutesForTalkingType(sectionItem.talkingPeriod, false, false);
        }
        // if talkingPeriod is null or startsInFuture
        // there's no actual talking period happening now
        // so it makes sense to display the current time of the day
        return ClockUtils.getRawSecondsFromDayStart();
    }

    /**
     * Reverses the given flip direction when a timer period is currently running
     */
    public boolean reverseFlipAnimForTalkingType(boolean front) {
        // Only a TIMER period that is already running reverses the direction. A null period, any
        // other type or a future start keeps the given value.
        if (sectionItem.talkingPeriod
                 == null || sectionItem.talkingPeriod.getTalkingType() != TalkingPeriod.TalkingType.TIMER || sectionItem.startsInFuture)
            return front;

        return !front;
    }

    private void showTalkingItemFinishedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Not cancelable, so the user must pick stay or leave.
        builder.setCancelable(false);
        builder.setTitle(R.string.show_clock_talking_item_finished_title);
        builder.setMessage(R.string.show_clock_talking_item_finished_text);
        builder.setNegativeButton(R.string.show_clock_talking_item_finished_stay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // null the dialog instance
                talkingItemFinishedDialog = null;
                // With a null item the bar is hidden, and later time lookups skip recalculation,
                // so the dialog is not shown again unless refreshTalkingItem loads the item back.
                setTalkingItem(null);
            }
        });
        builder.setPositiveButton(R.string.show_clock_talking_item_finished_leave, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // null the dialog instance
                talkingItemFinishedDialog = null;
                ((Activity)getContext()).finish();
            }
        });

        // The reference is kept so the isShowing check can find an open dialog.
        talkingItemFinishedDialog = builder.create();
        talkingItemFinishedDialog.show();
    }
}
