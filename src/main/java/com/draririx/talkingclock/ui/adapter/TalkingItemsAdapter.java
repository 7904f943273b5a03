/*
 * Backs a list of talking items, one row per item. Each row shows the item's label, up to three of
 * its periods as sub-rows, the days of the week for non-manual items, and an on/off switch.
 * getView reuses convertView when it can and inflates through createNewItemView only otherwise.
 * setItemView then rebinds everything, inflating period sub-rows lazily and hiding any it does not
 * need. Flipping the switch calls changeItemState, which hands the change to
 * TalkingItemsEditHelper and refreshes the list through notifyDataSetChanged.
 */
package com.draririx.talkingclock.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.ifc.RefreshableListIfc;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.view.TalkingPeriodsFlowLayout;
import com.draririx.talkingclock.util.AudioUtils;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.ColorUtils;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.TalkingItemsEditHelper;

import java.util.ArrayList;

public class TalkingItemsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Built in the constructor from the database objects and the refresh callback; only
     * changeItemState uses it.
     */
    private TalkingItemsEditHelper talkingItemsEditHelper;

    public TalkingItemsAdapter(RefreshableListIfc refreshableListIfc, Context context,
            DbHelper db, TalkingItemDao talkingItemDao) {
        this.context = context;
        this.talkingItemsEditHelper = new TalkingItemsEditHelper(context, db, talkingItemDao,
                refreshableListIfc);
    }

    /**
     * Stays null until setItems is called; until then getCount reports 0 and getItem returns null.
     */
    private ArrayList<TalkingItem> items;
    /**
     * A scratch list reused by every setItemView call: it is cleared and then refilled with the
     * periods of the row being bound.
     */
    private ArrayList<TalkingPeriod> talkingPeriodsToBeDisplayedHelperArray 
        = new ArrayList<TalkingPeriod>();

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public TalkingItem getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    /**
     * Returns the position, so ids are not stable when the list contents change.
     */
    @Override
    public long getItemId(int position) {
        // not implemented
        return position;
    }

    /**
     * The list is kept by reference, not copied. Changes made to it later show up after the next
     * notifyDataSetChanged.
     */
    public void setItems(ArrayList<TalkingItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a missing view is inflated; a recycled view is fully rebound by setItemView.
            convertView = createNewItemView(context);
        }
        setItemView(convertView, getItem(position), position);

        return convertView;
    }

    protected View createNewItemView(final Context context) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.talking_items_list_fragment_list_item, null);
        CompoundButton switchView = (CompoundButton) v.findViewById(R.id.switchView);
        // Keeping the switch unfocusable leaves the row itself able to receive list item clicks,
        // since a focusable child would take them.
        switchView.setFocusable(false);
        switchView.setFocusableInTouchMode(false);
        return v;
    }

    protected void setItemView(final View view, 
            final TalkingItem talkingItem, int position) {
        TextView labelView = (TextView) view.findViewById(R.id.textView1);
        TextView daysOfWeekView = (TextView) view.findViewById(R.id.daysOfWeekView);
        ViewGroup tableLayout = (ViewGroup) view.findViewById(R.id.tableLayout);
        CompoundButton switchView = (CompoundButton) view.findViewById(R.id.switchView);

        final boolean isEnabledInBackground = talkingItem.isEnabledInBackground();

        labelView.setText(talkingItem.getLabel());

        // Hide every existing period sub-row first. A recycled view may hold more sub-rows than
        // this item needs, and only the rows used below are made visible again.
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            tableLayout.getChildAt(i).setVisibility(View.GONE);
        }

        /**
         * Add to list maximum 3 items: first, second and last
         * item, if more than 3 items/periods, and if max 3 items: all items
         */
        int periodsCount = talkingItem.getTalkingPeriods().size();
        // Selection example: 5 periods give indices 0, 1 and 4; 3 periods give 0, 1 and 2; 2 give
        // 0 and 1; 0 periods give no rows.
        talkingPeriodsToBeDisplayedHelperArray.clear();

        if (periodsCount >= 1) {
            talkingPeriodsToBeDisplayedHelperArray.add(talkingItem.getTalkingPeriods().get(0));
        }

        if (periodsCount >= 2) {
            talkingPeriodsToBeDisplayedHelperArray.add(talkingItem.getTalkingPeriods().get(1));
        }

        if (periodsCount > 3) {
            talkingPeriodsToBeDisplayedHelperArray.add(
                    talkingItem.getTalkingPeriods().get(talkingItem.getTalkingPeriods().size() - 1));

        } else if (periodsCount >= 3) {
            talkingPeriodsToBeDisplayedHelperArray.add(talkingItem.getTalkingPeriods().get(2));
        }

        int rowIndex = 0;
        // True when the item is off or the master switch is off; it is passed to the colour helper
        // for every sub-row's background.
        final boolean globalAlpha = !isEnabledInBackground
                || !PrefsUtils.isMasterSwitchEnabled(context);
        for (rowIndex = 0; rowIndex < talkingPeriodsToBeDisplayedHelperArray.size(); rowIndex++) {
            View talkingPeriodRowView = null;
            // inflate with attachToRoot set to true appends the new row to tableLayout and returns
            // tableLayout rather than the row. The row is therefore fetched by index on the next
            // line. Rows are added one at a time while rowIndex equals the child count, so the new
            // row always lands at rowIndex.
            if (rowIndex >= tableLayout.getChildCount()) {
                talkingPeriodRowView = LayoutInflater.from(context).inflate(
                        R.layout.talking_items_list_fragment_list_period_row, tableLayout, true);
            }
            talkingPeriodRowView = tableLayout.getChildAt(rowIndex);
            talkingPeriodRowView.setVisibility(View.VISIBLE);

            ImageView threeDotsView = (ImageView) talkingPeriodRowView
                    .findViewById(R.id.threeDotsView);
            talkingPeriodRowView.findViewById(R.id.autoViewsContainer);
            TextView startEndView = (TextView) talkingPeriodRowView.findViewById(R.id.startEndView);
            TextView frequencyView = (TextView) talkingPeriodRowView.findViewById(R.id.frequencyView);
            View manualViewsContainer = talkingPeriodRowView
                    .findViewById(R.id.manualViewsContainer);
            TextView offsetView = (TextView) talkingPeriodRowView.findViewById(R.id.offsetView);
            TextView durationView = (TextView) talkingPeriodRowView.findViewById(R.id.durationView);

            final TalkingPeriod talkingPeriod = talkingPeriodsToBeDisplayedHelperArray.get(rowIndex);
            if (talkingItem.isManual()) {
                // A manual item that is switched off shows placeholder times instead of its real
                // start and end.
                if (isEnabledInBackground) {
                    startEndView.setText(ClockUtils.formatTimeWithSpanFromSeconds(
                            context, talkingPeriod.getStartSeconds()));
                    startEndView.append(" - ");
                    startEndView.append(ClockUtils.formatTimeWithSpanFromSeconds(
                            context, talkingPeriod.getEndSeconds()));
                } else {
                    startEndView.setText("__:__ - __:__");
                }
                // Offset and duration are shown only for manual items; their container is hidden
                // for the others.
                offsetView.setText(formatOffsetForMainActivity(
                        context, talkingPeriod.getOffsetSeconds()));
                durationView.setText(ClockUtils.formatOffsetDurationWithSpansFromSeconds(
                        context, talkingPeriod.getDurationSeconds(), true, true));
                manualViewsContainer.setVisibility(View.VISIBLE);
            } else {
                startEndView.setText(ClockUtils.formatTimeWithSpanFromSeconds(
                        context, talkingPeriod.getStartSeconds()));
                startEndView.append(" - ");
                startEndView.append(ClockUtils.formatTimeWithSpanFromSeconds(
                        context, talkingPeriod.getEndSeconds()));
                manualViewsContainer.setVisibility(View.GONE);
            }

            String freq = ClockUtils.formatTimeHourMinutesSecondsShort(
                    context, talkingPeriod.getFrequency());
            frequencyView.setText(freq);

            // The talking-type icon goes on the left and the end-event icon on the right.
            frequencyView
                .setCompoundDrawablesWithIntrinsicBounds(
                        TalkingPeriodsFlowLayout.getImageForTalkingType(
                                talkingPeriod.getTalkingType(),
                                false),
                        0,
                        TalkingPeriodsFlowLayout.getImageForEndEvent(
                                        talkingPeriod.getEndEvent(), false, true), 0);
            frequencyView.requestLayout();

            // The dots mark that the third sub-row is the last period and that some periods were
            // skipped. For example, with 5 periods, row 2 shows period 4 with the dots.
            boolean showThreeDots = rowIndex == 2 && periodsCount > 3;
            threeDotsView.setVisibility(showThreeDots ? View.VISIBLE
                    : View.GONE);
            // When the dots are hidden, the image is cleared as well, so a recycled sub-row does
            // not keep a stale dots image.
            threeDotsView
                    .setImageResource(!showThreeDots ? 0
                            : R.drawable.ic_three_dots);

            talkingPeriodRowView.setBackgroundColor(ColorUtils.getColorForPeriod(context, talkingItem,
                    talkingPeriod, globalAlpha));
        }

        // The days view starts hidden. It is shown only for non-manual items whose days text is
        // not empty.
        daysOfWeekView.setVisibility(View.GONE);
        if (!talkingItem.isManual()) {
            String daysOfWeek = talkingItem.getDaysOfWeek().toString(context, false);
            if (!TextUtils.isEmpty(daysOfWeek)) {
                daysOfWeekView.setText(daysOfWeek);
                daysOfWeekView.setVisibility(View.VISIBLE);
            }
        }

        // The listener is removed before setChecked. Otherwise, rebinding a recycled row would
        // fire the previous item's listener and change that item's state.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(isEnabledInBackground);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {

                changeItemState(talkingItem, isChecked, true);
            }
        });

        // The whole row is disabled while the master switch is off.
        view.setEnabled(PrefsUtils.isMasterSwitchEnabled(context));
    }

    /**
     * An offset of 0 returns the "no offset" string; any other value, including a negative one, is
     * formatted as a duration.
     */
    public static CharSequence formatOffsetForMainActivity(Context context, int offset) {
        if (offset == 0) {
            return context.getString(R.string.talking_items_list_no_offset);
        } else {
            return ClockUtils.formatOffsetDurationWithSpansFromSeconds(context, offset, true, true);
        }
    }

    /**
     * Change the flag enabledInBackground for the given talkingItem
     *
     * @param talkingItem the talkingItem for which the state will be changed
     * @param refreshDisplay if the ListView should be refreshed to reflect the change
     */
    public void changeItemState(TalkingItem talkingItem, boolean isChecked, boolean refreshDisplay) {
        // Turning an item on first warns the user if the media volume is muted.
        if (isChecked) {
            // so need to show sound icon warning
            AudioUtils.showMediaVolumeAlertIfMuted(context);
        }
        // The list refreshes when the helper returns true or when refreshDisplay is set. The
        // switch listener passes true, so a toggle always triggers a refresh.
        if (talkingItemsEditHelper.changeTalkingItemBackgroundState(talkingItem, isChecked,
                        null, null) || refreshDisplay) {
            notifyDataSetChanged();
        }
    }
}
