/*
 * Renders the rows and section headers of a sectioned list of active talking items. Each
 * SectionItem becomes a row with a label, a frequency line carrying talking-type and end-event
 * icons, and a countdown to the next talk or alarm. The SectionAdapter base calls
 * createNewItemView and createHeaderView to build views, then setItemView and setHeaderView to
 * bind data to them. setupLabelFrequencyNextSpoken is public and static, so it can be called with
 * any three TextViews and its own set of display flags. Item clicks are switched off and no footer
 * view is built.
 */
package com.draririx.talkingclock.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draririx.libs.section.Section;
import com.draririx.libs.section.SectionAdapter;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.fragment.ActiveItemsListFragment.SectionItem;
import com.draririx.talkingclock.ui.view.TalkingPeriodsFlowLayout;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.ColorUtils;

public class ActiveTalkingItemsAdapter extends
        SectionAdapter<String, SectionItem, Void> {

    public ActiveTalkingItemsAdapter(Context context) {
        super(context);

        // Rows have no click behaviour, and onSectionItemClick below is empty as well.
        setDisableItemClickListener(true);
    }

    @Override
    protected View createNewItemView(final Context context) {
        return LayoutInflater.from(getContext()).inflate(
                R.layout.active_items_list_fragment_list_item, null);
    }

    @Override
    protected void setItemView(final View view,
            final SectionItem sectionItem, int position,
            Section<String, SectionItem, Void> section, int sectionPosition) {
        TextView labelView = (TextView) view.findViewById(R.id.labeliew);
        TextView frequencyView = (TextView) view.findViewById(R.id.frequencyView);
        TextView nextSpokenView = (TextView) view.findViewById(R.id.nextSpokenView);

        // With these flags the talking-type icon and the countdown are shown, while the frequency
        // text and the end-event icon are hidden. Because showFrequency is false, the frequency
        // text is null and no separating space is appended.
        setupLabelFrequencyNextSpoken(getContext(), labelView, frequencyView, nextSpokenView,
                sectionItem, true, false, false,  true);
    }

    public static void setupLabelFrequencyNextSpoken(final Context context, TextView labelView,
            TextView frequencyView, TextView nextSpokenView,
            final SectionItem sectionItem, boolean showTalkingTypeIcon,
            boolean showFrequency, boolean showEndEvent, boolean showNextSpoken) {

        // An item with an empty or null label falls back to a default string formatted with the
        // item's id.
        if (TextUtils.isEmpty(sectionItem.talkingItem.getLabel())) {
            labelView.setText(context.getString(
                    R.string.talking_items_list_fragment_label_default, sectionItem.talkingItem.getId()));
        } else {
            labelView.setText(sectionItem.talkingItem.getLabel());
        }

        // Quick clock labels are always white; every other label takes the colour the helper
        // derives from the item and its period.
        final int color = sectionItem.talkingItem.isQuickClock() ? Color.WHITE
                : ColorUtils.getColorForPeriod(context, sectionItem.talkingItem,
                        sectionItem.talkingPeriod);
        labelView.setTextColor(color);

        TalkingPeriod tp = sectionItem.talkingPeriod;
        if (tp != null) {
            boolean showFrequencyInt = showFrequency;
            // A quick clock whose period is not enabled in the background never shows a frequency,
            // even when the caller asks for it.
            if (sectionItem.talkingItem.isQuickClock() && !sectionItem.talkingPeriod.isEnabledInBackground()) {
                showFrequencyInt = false;
            }

            String freq = showFrequencyInt ? ClockUtils.formatTimeHourMinutesSecondsShort(
                    context, sectionItem.talkingPeriod.getFrequency())
                    : null;
            frequencyView.setText(freq);

            // The space keeps the frequency text apart from the end-event drawable, which is
            // placed on the right of the same TextView.
            if (showFrequencyInt && showEndEvent) {
                frequencyView.append(" ");
            }

            // A quick clock with type icons turned off gets a fixed quick clock icon instead of
            // the icon for its talking type.
            int imageTalkingType = sectionItem.talkingItem.isQuickClock() && !showTalkingTypeIcon
                    ? R.drawable.ic_quick_clock
                    : TalkingPeriodsFlowLayout.getImageForTalkingType(
                            sectionItem.talkingPeriod.getTalkingType(),
                            showTalkingTypeIcon);

            // The talking-type icon goes on the left and the end-event icon on the right, but only
            // when showEndEvent is set; 0 means no drawable.
            frequencyView
                    .setCompoundDrawablesWithIntrinsicBounds(
                            imageTalkingType,
                            0,
                            !showEndEvent ? 0 : TalkingPeriodsFlowLayout
                                    .getImageForEndEvent(
                                            sectionItem.talkingPeriod
                                                    .getEndEvent(),
                                            showTalkingTypeIcon), 0);

            // A ringing alarm replaces the countdown with a fixed "in progress" text.
            if (sectionItem.talkingPeriod.isAlarmRinging()) {
                nextSpokenView.setText(R.string.active_items_list_fragment_alarm_in_progress);
            } else {
                // End-event items use the "alarm in" prefix and all others use "next talk in". The
                // formatted remaining seconds are then appended after the prefix.
                int strRes = !sectionItem.isEndEvent ? R.string.active_items_list_fragment_next_talk_in
                        : R.string.active_items_list_fragment_alarm_in;

                nextSpokenView.setText(strRes);
                nextSpokenView.append(ClockUtils.formatTimeForActiveItemsList(context,
                        sectionItem.remainingToNextTalkSeconds));
            }
            frequencyView.setVisibility(View.VISIBLE);
            // The countdown text is set even when the view is hidden.
            nextSpokenView.setVisibility(showNextSpoken ? View.VISIBLE : View.GONE);
        } else {
            // Without a period, INVISIBLE keeps the frequency view's space in the layout, while
            // the countdown collapses entirely.
            frequencyView.setVisibility(View.INVISIBLE);
            nextSpokenView.setVisibility(View.GONE);
        }
    }

    @Override
    public View createHeaderView(Context context) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.section_list_header_holo, null);
        // Being clickable, the header consumes taps itself instead of passing them on as list item
        // clicks.
        v.setClickable(true);
        v.setFocusableInTouchMode(true);
        return v;
    }

    @Override
    public void setHeaderView(View view, String sectionHeader, int sectionPosition) {
        ((TextView)view).setText(sectionHeader);
    }

    @Override
    public View createFooterView(Context context) {
        // No footer view is created, so setFooterView has nothing to bind.
        return null;
    }

    @Override
    public void setFooterView(View view, Void sectionFooter, int sectionPosition) {
        // ignore
    }

    @Override
    public void onSectionItemClick(SectionItem sectionItem, int position,
            int sectionPosition) {
        // nothing
    }
}
