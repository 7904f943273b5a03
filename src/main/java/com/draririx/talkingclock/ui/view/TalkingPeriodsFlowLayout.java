/*
 * Shows a talking item's periods as a grid of boxes, followed by one trailing box for adding a new
 * period. setTalkingItem must be called before refreshTalkingPeriods, which turns the period list
 * into child views. Period views are kept in a bank and reused by index across refreshes, and only
 * inflated when the bank is too short. Taps and the long-press remove action are passed to an
 * optional listener. The static helpers map a period's talking type and end event to drawable ids,
 * where 0 means no icon.
 */
package com.draririx.talkingclock.ui.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draririx.libs.ui.view.TwoColumnLayout;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.drawable.ColorFrameDrawable;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.ColorUtils;

import java.util.ArrayList;

public class TalkingPeriodsFlowLayout extends TwoColumnLayout {

    /**
     * Entry i is the view used for period i. The bank only grows; views removed from the layout
     * stay here for reuse on a later refresh.
     */
    private ArrayList<View> talkingPeriodsViewsBank;

    /**
     * Null until setTalkingItem runs; refreshTalkingPeriods throws while it is null.
     */
    private ArrayList<TalkingPeriod> talkingPeriods;
    private TalkingItem talkingItem;
    /**
     * Inflated once and kept as the last child after every refresh.
     */
    private View addTalkingPeriodDummyView;

    /**
     * May be null; every callback site checks it before calling.
     */
    private OnTalkingPeriodOperationsListener onTalkingPeriodOperationsListener;

    public TalkingPeriodsFlowLayout(Context context) {
        super(context);
        init();
    }

    public TalkingPeriodsFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TalkingPeriodsFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init() {
        talkingPeriodsViewsBank = new ArrayList<>();
    }

    /**
     * Sets the current talking item and prepares the Flow Layout with the inflated views
     */
    public void setTalkingItem(TalkingItem talkingItem) {
        // Must run before refreshTalkingPeriods, which throws otherwise, and talkingItem must be
        // non-null. Each call appends two more pre-inflated views to the bank; the add box is
        // inflated once.
        this.talkingItem = talkingItem;
        this.talkingPeriods = talkingItem.getTalkingPeriods();
        // pre-inflate 2 views for talking periods
        talkingPeriodsViewsBank.add(createNewTalkingPeriodView());
        talkingPeriodsViewsBank.add(createNewTalkingPeriodView());
        // add the create new talking section dummy view
        if (addTalkingPeriodDummyView == null) {
            addTalkingPeriodDummyView = createNewAddTalkingPeriodDummyView();
        }
    }

    /**
     * Refreshes the TalkingPeriods by updating the existing views or creating new ones
     */
    public void refreshTalkingPeriods() {
        if (talkingPeriods == null) {
            throw new IllegalStateException("You need to setup the setTalkingItem at first");
        }

        // With a single period no long-click menu is attached, so the last remaining period cannot
        // be removed through it.
        boolean longClickEnabled = talkingPeriods.size() > 1;
        // Assumes the add box is already a child. On the first refresh there are no children, so
        // childCount is -1 and every period view is added. Example: 2 periods plus the add box
        // give childCount 2; if there are now 4 periods, views 0 and 1 are refreshed and views 2
        // and 3 are inserted before the add box.
        int childCount = getChildCount() - 1; // minus the one new talking item dummy view
        if (childCount < talkingPeriods.size()) {
            // refresh existing talking period views and add more if needed
            for (int i = 0; i < talkingPeriods.size(); ++i) {
                View talkingPeriodView = getTalkingPeriodViewByIndex(i);
                // Only indexes past the current children are new. Inserting at index i keeps them
                // in order ahead of the add box.
                if (i >= childCount) {
                    addView(talkingPeriodView, i);
                }
                setupTalkingPeriodView(talkingPeriodView, i, talkingPeriods.get(i), longClickEnabled);
            }
        } else {
            // refresh the existing talking period views and remove the ones we don't need
            for (int i = 0; i < childCount; ++i) {
                if (i < talkingPeriods.size()) {
                    View talkingPeriodView = getTalkingPeriodViewByIndex(i);
                    setupTalkingPeriodView(talkingPeriodView, i, talkingPeriods.get(i), longClickEnabled);
                } else {
                    // Always removes at the same index because each removal shifts later children
                    // down. Example: childCount 4 with 2 periods removes index 2 twice, which also
                    // pulls the add box from index 4 to index 2.
                    removeViewAt(talkingPeriods.size());
                }
            }
        }
        // The add box is recolored on every refresh, after the period boxes.
        setupNewTalkingPeriodDummyView(addTalkingPeriodDummyView, talkingPeriods.size());

        // move the add talkingPeriod dummy view to the end
        removeView(addTalkingPeriodDummyView);
        addView(addTalkingPeriodDummyView);
    }

    /**
     * Gets the talking period view by the given index
     */
    private View getTalkingPeriodViewByIndex(int index) {
        // Reuses the banked view when one exists at this index.
        if (index >= 0 && index < talkingPeriodsViewsBank.size() && talkingPeriodsViewsBank.get(index) != null) {
            return talkingPeriodsViewsBank.get(index);
        }
        // else just grow the talkingPeriodViews size until it reaches the index
        for (int i = talkingPeriodsViewsBank.size(); i <= index; ++i) {
            talkingPeriodsViewsBank.add(createNewTalkingPeriodView());
        }
        return talkingPeriodsViewsBank.get(talkingPeriodsViewsBank.size() - 1);
    }

    /**
     * Inflates a new talking period view
     */
    private View createNewTalkingPeriodView() {
        // The parent is passed so layout params from this layout apply, but the view is not
        // attached. The caller adds it.
        return LayoutInflater.from(getContext()).inflate(R.layout.talking_period_grid_item, this, false);
    }

    /**
     * Sets up a talking period view with box styles and information
     */
    private void setupTalkingPeriodView(final View talkingPeriodView, final int talkingPeriodIndex, TalkingPeriod talkingPeriod, boolean longClickEnabled) {
        setBackgroundByPeriod(talkingPeriodView, talkingPeriod);

        TextView startTimeLabelView = (TextView) talkingPeriodView.findViewById(R.id.startTimeLabel);
        TextView endTimeLabelView = (TextView) talkingPeriodView.findViewById(R.id.endTimeLabel);
        TextView startTimeView = (TextView) talkingPeriodView.findViewById(R.id.startTimeView);
        TextView endTimeView = (TextView) talkingPeriodView.findViewById(R.id.endTimeView);
        ImageView delayAfterStartView = (ImageView) talkingPeriodView.findViewById(R.id.delayAfterStartView);
        TextView frequencyView = (TextView) talkingPeriodView.findViewById(R.id.frequencyView);
        // if it's manual mode (offset and duration)
        if (talkingItem.isManual()) {
            if (talkingPeriodIndex == 0) {
                // the first manual talking period does not have an offset from start
                delayAfterStartView.setVisibility(View.GONE);
            } else {
                // The icon reflects whether this period's offset counts from the start or from the
                // previous period.
                delayAfterStartView.setImageResource(talkingPeriod.isOffsetFromStart() ? R.drawable.ic_start_delay_current : R.drawable.ic_start_delay_last);
                delayAfterStartView.setVisibility(View.VISIBLE);
            }
            startTimeLabelView.setText(R.string.add_talking_period_offset);
            endTimeLabelView.setText(R.string.add_talking_period_duration);
            startTimeView.setText(ClockUtils.formatOffsetDurationWithSpansFromSeconds(getContext(), talkingPeriod.getOffsetSeconds(), true, false));
            endTimeView.setText(ClockUtils.formatOffsetDurationWithSpansFromSeconds(getContext(), talkingPeriod.getDurationSeconds(), true, false));
        } else {
            // semi-auto mode (from - to hours)
            delayAfterStartView.setVisibility(View.GONE); // and in auto we don't have offset
            startTimeLabelView.setText(R.string.add_talking_period_start);
            endTimeLabelView.setText(R.string.add_talking_period_end);
            startTimeView.setText(ClockUtils.formatTimeWithSpanFromSeconds(getContext(), talkingPeriod.getStartSeconds()));
            endTimeView.setText(ClockUtils.formatTimeWithSpanFromSeconds(getContext(), talkingPeriod.getEndSeconds()));
        }

        int talkingPeriodColor = ColorUtils.getColorForPeriod(getContext(), talkingItem, talkingPeriod);
        startTimeView.setTextColor(talkingPeriodColor);
        endTimeView.setTextColor(talkingPeriodColor);
        frequencyView.setText(ClockUtils.formatTimeHourMinutesSecondsShortWithSamllerSymbols(getContext(), talkingPeriod.getFrequency()));
        // The talking type icon goes on the left and the end event icon on the right. A 0 id
        // leaves that side empty.
        frequencyView.setCompoundDrawablesWithIntrinsicBounds(getImageForTalkingType(talkingPeriod.getTalkingType(), false), 0, getImageForEndEvent(talkingPeriod.getEndEvent(), false), 0);


        // Listeners are set again on every refresh because a reused view may now stand for a
        // different index. The captured index is the one current at this refresh.
        talkingPeriodView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTalkingPeriodOperationsListener != null) {
                    onTalkingPeriodOperationsListener.onTalkingPeriodClicked(talkingPeriodView, talkingPeriodIndex);
                }
            }
        });
        // Passing null clears a listener left over from a refresh when more than one period
        // existed.
        talkingPeriodView.setOnLongClickListener(longClickEnabled ?
            new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // show a context menu with all the available options
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setItems(R.array.talking_periods_flow_item_actions, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the first menu entry (remove) is handled; other entries do
                            // nothing.
                            switch (which) {
                                case 0: {
                                    // remove the selected Talking Period
                                    if (onTalkingPeriodOperationsListener != null) {
                                        onTalkingPeriodOperationsListener.onTalkingPeriodRemoved(talkingPeriodIndex);
                                    }
                                    break;
                                }
                            }
                        }
                    });
                    builder.setTitle(null);
                    builder.show();
                    return true;
                }
            } : null
        );
    }

    /**
     * Creates a new dummy view which adds a new Talking Period
     */
    private View createNewAddTalkingPeriodDummyView() {
        final View newTalkingPeriodView = LayoutInflater.from(getContext()).inflate(R.layout.talking_period_grid_item_new, this, false);
        newTalkingPeriodView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTalkingPeriodOperationsListener != null) {
                    // Reads the list size at click time, so the index passed is one past the last
                    // period, marking a new period rather than an existing one.
                    onTalkingPeriodOperationsListener.onTalkingPeriodClicked(newTalkingPeriodView, talkingPeriods.size());
                }
            }
        });
        return newTalkingPeriodView;
    }

    /**
     * Updates the create new talking period view
     */
    private void setupNewTalkingPeriodDummyView(View newTalkingPeriodView, int talkingPeriodIndex) {
        // Passes a null period, so the add box gets whatever color the lookup gives when there is
        // no period.
        setBackgroundByPeriod(newTalkingPeriodView, null);
    }

    /**
     * Sets a view's background with colorFrame for the given period's color
     */
    private void setBackgroundByPeriod(View view, TalkingPeriod talkingPeriod) {
        // An existing ColorFrameDrawable is recolored in place rather than replaced, so repeated
        // refreshes of reused views do not allocate new backgrounds.
        int colorForPeriod = ColorUtils.getColorForPeriod(getContext(), talkingItem, talkingPeriod);
        Drawable background = view.getBackground();
        if (background instanceof ColorFrameDrawable) {
            ((ColorFrameDrawable)background).setColor(getContext(), colorForPeriod);
        } else {
            view.setBackgroundDrawable(new ColorFrameDrawable(getContext(), colorForPeriod));
        }
        // Only layouts that contain a colorBar view get the solid color strip; others skip it.
        View colorBar = view.findViewById(R.id.colorBar);
        if (colorBar != null) {
            colorBar.setBackgroundColor(colorForPeriod);
        }
    }

    public void setOnTalkingPeriodOperationsListener(OnTalkingPeriodOperationsListener onTalkingPeriodOperationsListener) {
        this.onTalkingPeriodOperationsListener = onTalkingPeriodOperationsListener;
    }


    /**
     * onTalkingPeriodClicked receives either a period's index or the list size for the add box.
     * onTalkingPeriodRemoved is only fired from the long-click menu.
     */
    public interface OnTalkingPeriodOperationsListener {
        public void onTalkingPeriodClicked(View talkingPeriodView, int talkingPeriodIndex);
        public void onTalkingPeriodRemoved(int talkingPeriodIndex);
    }

    /**
     * NOTHING gives 0 (no icon). Any type not listed falls through to the current-time icon. A
     * null type throws, as Java's switch on an enum does.
     */
    public static int getImageForTalkingTypeGrayWhite(TalkingPeriod.TalkingType talkingType) {
        switch (talkingType) {
            case NOTHING:
                return 0;
            case STOPWATCH:
                return R.drawable.ic_time_elapsed_g_w;
            case TIMER:
                return R.drawable.ic_time_left_g_w;
        }
        return R.drawable.ic_current_time_g_w;
    }

    /**
     * Same mapping as the gray/white variant but with the colored drawables. The grayWhite flag
     * hands off to that method.
     */
    public static int getImageForTalkingType(TalkingPeriod.TalkingType talkingType, boolean grayWhite) {
        if (grayWhite) {
            return getImageForTalkingTypeGrayWhite(talkingType);
        }
        switch (talkingType) {
            case NOTHING:
                return 0;
            case STOPWATCH:
                return R.drawable.ic_time_elapsed;
            case TIMER:
                return R.drawable.ic_time_left;
        }
        return R.drawable.ic_current_time;
    }


    /**
     * TTS yields 0, so no icon is drawn. Any other unlisted value yields the no-final icon.
     */
    public static int getImageForEndEventGrayWhite(TalkingPeriod.EndEvent endEvent) {
        switch (endEvent) {
            case ALARM:
                return R.drawable.ic_alarm_final_g_w;
            case CUSTOM:
                return R.drawable.ic_own_rec_final_g_w;
            case TTS:
                // don't have a tts icon for now
                return 0;
        }
        return R.drawable.ic_no_final_g_w;
    }

    public static int getImageForEndEvent(TalkingPeriod.EndEvent endEvent, boolean grayWhite) {
        // Defaults transparentIfNone to false, so events with no final sound still show the
        // no-final icon.
        return getImageForEndEvent(endEvent, grayWhite, false);
    }

    /**
     * transparentIfNone only affects the colored path. The gray/white path always returns its own
     * no-final icon for unlisted events.
     */
    public static int getImageForEndEvent(TalkingPeriod.EndEvent endEvent, boolean grayWhite, boolean transparentIfNone) {
        if (grayWhite) {
            return getImageForEndEventGrayWhite(endEvent);
        }
        switch (endEvent) {
            case ALARM:
                return R.drawable.ic_alarm_final;
            case CUSTOM:
                return R.drawable.ic_own_rec_final;
            case TTS:
                // don't have a tts icon for now
                return 0;
        }
        // Only reached for values outside ALARM, CUSTOM and TTS. Returning 0 here lets the caller
        // leave that icon slot empty.
        return transparentIfNone ? 0 : R.drawable.ic_no_final;
    }
}
