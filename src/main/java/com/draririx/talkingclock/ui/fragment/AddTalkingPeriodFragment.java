/*
 * Edits one talking period of a talking item in place and keeps its views in step with it.
 * onCreateView inflates the layout and wires the listeners. setTalkingPeriod must then pick the
 * period from the item's list before any click or callback can touch talkingPeriod. Time pickers,
 * spinners, the custom-volume dialog, the text-to-speech dialog, the audio recorder and two
 * started activities all write straight into that shared talkingPeriod object. The matching
 * refresh method redraws what changed, and refreshTimeChartView asks the registered listener to
 * redraw the chart. getSavedTalkingPeriod hands back the edited object, which is the same instance
 * held in the item's period list.
 */
package com.draririx.talkingclock.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.doomonafireball.betterpickers.timepicker.TimePickerBuilder;
import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.TalkingTypeActivity;
import com.draririx.talkingclock.ui.dialog.RecordPlayAudioDialogFragment;
import com.draririx.talkingclock.ui.dialog.TimePickerDialogFragment;
import com.draririx.talkingclock.ui.view.TimeChartHorizontallScrollView;
import com.draririx.talkingclock.ui.view.generic.AddTalkinPeriodCustomSpinner;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.ColorUtils;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.TalkingPeriodFilesHelper;
import com.viewpagerindicator.IcsLinearLayout;

public class AddTalkingPeriodFragment extends Fragment
        implements TimePickerDialogFragment.OnFragmentTimeSetListener,
                View.OnClickListener,
                RecordPlayAudioDialogFragment.OnAudioFileRecordedListener,
                com.doomonafireball.betterpickers.timepicker.TimePickerDialogFragment.TimePickerDialogHandler {

    public static final String EXTRA_RINGTONE_RECORD = "EXTRA_RINGTONE_RECORD";

    /**
     * Reference codes passed to the time picker and record dialogs; they come back unchanged in
     * onTimeSet and onAudioFileRecorded or onAudioFileRecordAborted, which switch on them to
     * decide which field of the period to update.
     */
    private static final int DIALOG_START_MINUTES = 0;
    private static final int DIALOG_END_MINUTES = 1;
    private static final int DIALOG_OFFSET_MINUTES = 2;
    private static final int DIALOG_DURATION_MINUTES = 4;
    private static final int DIALOG_FREQUENCY_MINUTES = 5;
    private static final int DIALOG_RECORD_TALKING_TYPE = 10;
    private static final int DIALOG_RECORD_END_EVENT = 11;

    /**
     * Request codes for startActivityForResult; onActivityResult compares against them to tell a
     * ringtone pick from a talking-type edit.
     */
    private static final int REQ_RINGTONE_PICKER = 633;
    private static final int REQ_TALKING_TYPE_ACTIVITY = 233;

    private IcsLinearLayout fragmentContent;
    private TimeChartHorizontallScrollView.OnTimeChartScaleAndPanRequestListener onTimeChartScaleAndPanRequestListener;

    /**
     * The item owning the period, its position in the item's list, and the period itself; all
     * three are set together in setTalkingPeriod and must stay consistent because onActivityResult
     * writes a replacement period back at talkingPeriodIndex.
     */
    private TalkingItem talkingItem;
    private TalkingPeriod talkingPeriod;
    private int talkingPeriodIndex;

    private TextView startSecondsView;
    private TextView endSecondsView;

    private TextView offsetSecondsView;
    private TextView percentageValue;
    private TextView frequencySecondsView;
    private AddTalkinPeriodCustomSpinner endEventSpinner;
    private CheckBox vibrateCheckbox;
    private CheckBox customVolumeCheckbox;

    private TextView durationSecondsView;
    private AddTalkinPeriodCustomSpinner offsetAfterStartSpinner;
    private View startEndSecondsContainer;
    private View offsetDurationSecondsContainer;
    private AddTalkinPeriodCustomSpinner talkingTypeSpinner;
    /**
     * Custom volume most recently confirmed or shown in this fragment, or -1 if none yet; it takes
     * priority when the volume dialog picks its starting value.
     */
    private int lastUsedCustomVolume = -1;

    private View topDividerHackView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        // Every view is looked up here once and kept in fields, so setTalkingPeriod and the
        // refresh methods work only after this has run.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.add_talking_period_fragment, null);
        fragmentContent = (IcsLinearLayout)rootView;
        topDividerHackView = rootView.findViewById(R.id.topDividerHackView);

        talkingTypeSpinner = (AddTalkinPeriodCustomSpinner)rootView.findViewById(R.id.talkingTypeSpinner);
        startEndSecondsContainer = rootView.findViewById(R.id.startEndSecondsContainer);
        View startSecondsContainer = rootView.findViewById(R.id.startSecondsContainer);
        startSecondsView = (TextView)rootView.findViewById(R.id.startSecondsView);
        View endSecondsContainer = rootView.findViewById(R.id.endSecondsContainer);
        endSecondsView = (TextView)rootView.findViewById(R.id.endSecondsView);

        offsetDurationSecondsContainer = rootView.findViewById(R.id.offsetDurationSecondsContainer);
        View offsetSecondsContainer = rootView.findViewById(R.id.offsetSecondsContainer);
        offsetSecondsView = (TextView)rootView.findViewById(R.id.offsetSecondsView);
        View durationSecondsContainer = rootView.findViewById(R.id.durationSecondsContainer);
        durationSecondsView = (TextView)rootView.findViewById(R.id.durationSecondsView);
        offsetAfterStartSpinner = (AddTalkinPeriodCustomSpinner)rootView.findViewById(R.id.offsetAfterStartSpinner);

        View frequencySecondsContainer = rootView.findViewById(R.id.frequencySecondsContainer);
        frequencySecondsView = (TextView)rootView.findViewById(R.id.frequencySecondsView);
        endEventSpinner = (AddTalkinPeriodCustomSpinner)rootView.findViewById(R.id.endEventSpinner);
        vibrateCheckbox = (CheckBox)rootView.findViewById(R.id.vibrateCheckBox);
        customVolumeCheckbox = (CheckBox)rootView.findViewById(R.id.customVolumeCheckBox);

        // Spinner positions equal TalkingPeriod.EndEvent and talking-type ordinals; the listeners
        // convert an item index straight back with values()[item], and the refresh methods select
        // by ordinal().
        talkingTypeSpinner.setup(R.id.talkingTypeView, R.string.add_talking_period_talking_type, R.array.talking_type_main_talking_type_array, 0, R.array.talking_type_main_talking_type_drawables);
        offsetAfterStartSpinner.setup(R.id.offsetAfterStartView, R.string.add_talking_period_offset_after_start, R.array.add_talking_period_offset_after_start_array, R.array.add_talking_period_offset_after_start_icons_array);
        endEventSpinner.setup(R.id.endEventView, R.string.add_talking_period_end_event, R.array.add_talking_period_end_event_array, R.array.add_talking_period_end_event_icons_array);
        // On devices without a microphone the recorded end-event choice is removed from the
        // spinner, since selecting it would open the recording dialog.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)){
            endEventSpinner.excludeItem(TalkingPeriod.EndEvent.CUSTOM.ordinal());
        }

        // The talking type is edited in a separate activity; the current period goes along as an
        // extra, and the edited copy comes back through onActivityResult under
        // REQ_TALKING_TYPE_ACTIVITY.
        talkingTypeSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), TalkingTypeActivity.class);
                i.putExtra(TalkingTypeActivity.EXTRA_TALKING_PERIOD, talkingPeriod);
                startActivityForResult(i, REQ_TALKING_TYPE_ACTIVITY);
            }
        });

        final AddTalkinPeriodCustomSpinner.OnItemSelectedListener offsetFromStartListener = new AddTalkinPeriodCustomSpinner.OnItemSelectedListener(){
            @Override
            public boolean onItemSelected(AddTalkinPeriodCustomSpinner sourceSpinner, int item) {
                // Position 0 means the offset counts from the start; any other position means it
                // does not, which is the inverse of the mapping in refreshOffsetFromStartSpinner.
                talkingPeriod.setOffsetFromStart(item == 0);
                refreshTimeChartView();
                return true;
            }
        };
        offsetAfterStartSpinner.setOnItemSelectedListener(offsetFromStartListener);

        endEventSpinner.setOnItemSelectedListener(new AddTalkinPeriodCustomSpinner.OnItemSelectedListener(){
            @Override
            public boolean onItemSelected(AddTalkinPeriodCustomSpinner sourceSpinner, int item) {
                // Recorded audio, text-to-speech and alarm each need further input first, so they
                // return false and leave the period untouched here. The dialog or picker writes
                // the chosen event later and calls refreshEndEventSpinner, which re-selects the
                // spinner from the stored value.
                if (item == TalkingPeriod.EndEvent.CUSTOM.ordinal()) {
                    showRecordPlayAudioDialog(DIALOG_RECORD_END_EVENT, R.drawable.ic_own_rec_final_g, talkingPeriod.getEndEventAudioFilePath());
                    return false;
                }
                if (item == TalkingPeriod.EndEvent.TTS.ordinal()) {
                    showEndEventTTSDialog();
                    return false;
                }
                if (item == TalkingPeriod.EndEvent.ALARM.ordinal()) {
                    Intent pickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                    pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                    // The alarm currently stored in the period, if any, is passed along so the
                    // picker can mark it; an empty or unparsable string yields null and the extra
                    // is simply left off.
                    Uri currentRingtoneUri = getUriFromString(talkingPeriod.getAlarmUri());

                    if (currentRingtoneUri != null) {
                        // Put checkmark next to the current ringtone
                        pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentRingtoneUri);
                    }

                    startActivityForResult(Intent.createChooser(pickerIntent, getString(R.string.add_talking_period_end_event_alarm)), REQ_RINGTONE_PICKER);
                    return false;
                }
                // Any simple end event replaces a recorded or spoken one, so the old end-event
                // file is removed before the new event is stored, and the alarm title shown in the
                // spinner is cleared.
                TalkingPeriodFilesHelper.removeEndEventFile(getActivity(), talkingPeriod);
                talkingPeriod.setEndEvent(TalkingPeriod.EndEvent.values()[item]);
                resetAlarmDescription();
                return true;
            }
        });

        vibrateCheckbox.setVisibility(View.GONE);
        // Any listener is detached for now; refreshCustomVolume installs the real one only after
        // it has set the checkbox state, so the initial setChecked cannot open the volume dialog.
        customVolumeCheckbox.setOnCheckedChangeListener(null);
        percentageValue = (TextView)rootView.findViewById(R.id.customVolumeValue);
        percentageValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        startSecondsContainer.setOnClickListener(this);
        endSecondsContainer.setOnClickListener(this);
        offsetSecondsContainer.setOnClickListener(this);
        durationSecondsContainer.setOnClickListener(this);
        frequencySecondsContainer.setOnClickListener(this);
        return rootView;
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setTalkingPeriod(TalkingItem talkingItem, int talkingPeriodIndex, boolean hideTopDividerHack) {
        if (talkingItem == null) {
            return;
        }
        this.talkingItem = talkingItem;
        this.talkingPeriodIndex = talkingPeriodIndex;
        talkingPeriod = this.talkingItem.getTalkingPeriods().get(talkingPeriodIndex);
        if (talkingPeriod == null) {
            return;
        }
        // Manual items use offset and duration instead of a clock start, so their start is forced
        // to -1. A timed item with no start yet (negative) gets the current seconds since the
        // start of the day.
        if (talkingItem.isManual()) {
            talkingPeriod.setStartSeconds(-1);
        } else if (talkingPeriod.getStartSeconds() < 0) {
            talkingPeriod.setStartSeconds(ClockUtils.getRawSecondsFromDayStart().getTotalSeconds());
        }

        topDividerHackView.setVisibility(hideTopDividerHack ? View.GONE : View.VISIBLE);
        fragmentContent.setShowDividers(IcsLinearLayout.SHOW_DIVIDER_MIDDLE | IcsLinearLayout.SHOW_DIVIDER_END);
        // Timed items show start and end, manual items show offset and duration, and the
        // offset-from-start choice appears only for a manual item's second or later period.
        startEndSecondsContainer.setVisibility(talkingItem.isManual() ? View.GONE : View.VISIBLE);
        offsetDurationSecondsContainer.setVisibility(talkingItem.isManual() ? View.VISIBLE : View.GONE);
        offsetAfterStartSpinner.setVisibility((talkingItem.isManual() && talkingPeriodIndex > 0) ? View.VISIBLE : View.GONE);

        refreshAfterColorChange(false);

        // Each refresh reads a different field of talkingPeriod, so after this sequence every
        // control shows the period just selected.
        refreshTalkingTypeSpinner();
        refreshStartSeconds();
        refreshEndSeconds();
        refreshOffsetSeconds();
        refreshDurationSeconds();
        refreshOffsetFromStartSpinner();
        refreshFrequencySeconds();
        refreshEndEventSpinner();
        refreshCustomVolume();
    }

    /**
     * Colours the four time values with the colour chosen for this period within its item; the
     * time chart is refreshed only on request, so setTalkingPeriod can colour the views without
     * notifying the chart.
     */
    private void refreshAfterColorChange(boolean refreshTimeChart) {
        int color = ColorUtils.getColorForPeriod(getActivity(), talkingItem, talkingPeriod);
        startSecondsView.setTextColor(color);
        endSecondsView.setTextColor(color);
        offsetSecondsView.setTextColor(color);
        durationSecondsView.setTextColor(color);
        if (refreshTimeChart) {
            refreshTimeChartView();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.startSecondsContainer) {
            showTimePickerDialog(DIALOG_START_MINUTES, R.string.add_talking_item_dialog_start, talkingPeriod.getStartSeconds(), false);
        } else if (v.getId() == R.id.endSecondsContainer) {
            showTimePickerDialog(DIALOG_END_MINUTES, R.string.add_talking_item_dialog_end, talkingPeriod.getEndSeconds(), false);
        } else if (v.getId() == R.id.offsetSecondsContainer) {
            showTimePickerDialog(DIALOG_OFFSET_MINUTES, R.string.add_talking_item_dialog_offset, talkingPeriod.getOffsetSeconds(), false);
        } else if (v.getId() == R.id.durationSecondsContainer) {
            showTimePickerDialog(DIALOG_DURATION_MINUTES, R.string.add_talking_item_dialog_duration, talkingPeriod.getDurationSeconds(), false);
        } else if (v.getId() == R.id.frequencySecondsContainer) {
            showTimePickerDialog(DIALOG_FREQUENCY_MINUTES, R.string.add_talking_item_dialog_frequency, talkingPeriod.getFrequency(), false);
        }
    }



    /**
     * The listener receives redraw requests for the time chart; it may stay null, in which case
     * refreshTimeChartView does nothing.
     */
    public void setOnTimeChartScaleAndPanRequestListener(TimeChartHorizontallScrollView.OnTimeChartScaleAndPanRequestListener onTimeChartScaleAndPanRequestListener) {
        this.onTimeChartScaleAndPanRequestListener = onTimeChartScaleAndPanRequestListener;
    }

    private void refreshStartSeconds() {
        startSecondsView.setText(ClockUtils.formatTimeWithSpanFromSeconds(getActivity(), talkingPeriod.getStartSeconds()));
    }

    /**
     * The period exposes an end time that the fragment never sets directly. Picking an end stores
     * a duration, so this refresh is rerun whenever start or duration changes.
     */
    private void refreshEndSeconds() {
        endSecondsView.setText(ClockUtils.formatTimeWithSpanFromSeconds(getActivity(), talkingPeriod.getEndSeconds()));
    }

    private void refreshOffsetSeconds() {
        offsetSecondsView.setText(ClockUtils.formatOffsetDurationWithSpansFromSeconds(getActivity(), talkingPeriod.getOffsetSeconds(), false, true));
    }

    private void refreshDurationSeconds() {
        durationSecondsView.setText(ClockUtils.formatOffsetDurationWithSpansFromSeconds(getActivity(), talkingPeriod.getDurationSeconds(), false, true));
    }

    private void refreshOffsetFromStartSpinner() {
        offsetAfterStartSpinner.setSelection(talkingPeriod.isOffsetFromStart() ? 0 : 1);
    }

    private void refreshFrequencySeconds() {
        frequencySecondsView.setText(ClockUtils.formatOffsetDurationWithSpansFromSeconds(getActivity(), talkingPeriod.getFrequency(), false, true));
    }

    private void refreshTalkingTypeSpinner() {
        talkingTypeSpinner.setSelection(talkingPeriod.getTalkingType().ordinal());
    }

    /**
     * A stored custom volume of -1 means none: the checkbox is unchecked and the percentage
     * hidden. Otherwise the value is shown and remembered in lastUsedCustomVolume.
     */
    private void refreshCustomVolume() {
        customVolumeCheckbox.setOnCheckedChangeListener(null);
        if(talkingPeriod.getCustomVolume() != -1) {
            customVolumeCheckbox.setChecked(true);
            percentageValue.setVisibility(View.VISIBLE);
            percentageValue.setText(talkingPeriod.getCustomVolume() + "%");
            lastUsedCustomVolume = talkingPeriod.getCustomVolume();
        } else {
            customVolumeCheckbox.setChecked(false);
            percentageValue.setVisibility(View.GONE);
        }

        customVolumeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Checking the box opens a dialog with a seek bar. The period is only written when
                // the user presses OK, so the percentage shown next to the box is provisional
                // until then.
                if (checked) {
                    percentageValue.setVisibility(View.VISIBLE);

                    final LinearLayout layout = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_volume_picker_dialog, null);
                    final TextView percentageText = (TextView)layout.findViewById(R.id.percentageProgressTextView);
                    final SeekBar volumeSeekBar = (SeekBar)layout.findViewById(R.id.volumeSeekbar);

                    int volume;
                    // Starting volume comes from the last value used here, then the period's own
                    // custom volume, then the app-wide volume preference. For example, with
                    // nothing remembered and a period value of -1, the preference value is used.
                    if (lastUsedCustomVolume != -1) {
                        volume = lastUsedCustomVolume;
                    } else if (talkingPeriod != null && talkingPeriod.getCustomVolume() != -1) {
                        volume = talkingPeriod.getCustomVolume();
                    } else {
                        volume = PrefsUtils.getVolumeInt(getActivity());
                    }
                    lastUsedCustomVolume = volume;
                    volumeSeekBar.setProgress(volume);
                    percentageText.setText(volume + "%");
                    percentageValue.setText(volume + "%");


                    volumeSeekBar.setMax(100);
                    volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // While dragging, only the dialog's label follows the seek bar; the
                            // period and the label beside the checkbox change on OK.
                            percentageText.setText(progress + "%");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    new AlertDialog.Builder(getActivity()).setTitle(R.string.add_talking_item_custom_volume_alert_title)
                            .setView(layout)
                            .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            // Cancelling keeps no custom volume, so the box is unchecked again.
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    // Unchecking from here runs this same listener again with
                                    // checked false. That branch hides the percentage and stores
                                    // -1, so a cancelled dialog leaves the period with no custom
                                    // volume.
                                    customVolumeCheckbox.setChecked(false);
                                }
                            })
                            .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    int progress = volumeSeekBar.getProgress();
                                    percentageValue.setText(progress + "%");
                                    // The new volume is written to the period and remembered as
                                    // the last one used, so reopening the dialog starts from it.
                                    if(talkingPeriod != null) {
                                        talkingPeriod.setCustomVolume(progress);
                                        lastUsedCustomVolume = progress;
                                    }
                                }
                            })
                            .create().show();
                } else {
                    percentageValue.setVisibility(View.GONE);
                    // Unchecking stores -1, the value refreshCustomVolume reads as no custom
                    // volume. lastUsedCustomVolume is kept, so checking the box again starts from
                    // the previous choice.
                    talkingPeriod.setCustomVolume(-1);
                }
            }
        });

    }

    private void refreshEndEventSpinner() {
        // Recorded and text-to-speech end events need a non-empty path or text, and fall back to
        // nothing without one. Every other event clears that path, so a leftover value cannot
        // linger once the event changes.
        if (TalkingPeriod.EndEvent.CUSTOM.equals(talkingPeriod.getEndEvent()) || TalkingPeriod.EndEvent.TTS.equals(talkingPeriod.getEndEvent())) {
            if (TextUtils.isEmpty(talkingPeriod.getEndEventAudioFilePath())) {
                talkingPeriod.setEndEvent(TalkingPeriod.EndEvent.NOTHING);
            }
        } else {
            talkingPeriod.setEndEventAudioFilePath(null);
        }
        endEventSpinner.setSelection(talkingPeriod.getEndEvent().ordinal());

        // For an alarm end event the spinner shows the ringtone's title, or null if it cannot be
        // resolved. For all other events the title is cleared.
        if (TalkingPeriod.EndEvent.ALARM.equals(talkingPeriod.getEndEvent())) {
            String ringtone = getRingtoneName(getActivity(), talkingPeriod.getAlarmUri());
            endEventSpinner.setupCustomDescription(TalkingPeriod.EndEvent.ALARM.ordinal(), ringtone);
        } else {
            resetAlarmDescription();
        }
    }


    private void refreshTimeChartView() {
        if (onTimeChartScaleAndPanRequestListener != null) {
            onTimeChartScaleAndPanRequestListener.onTimeChartScaleAndPanRequestListener();
        }
    }

    /**
     * Keeps the frequency no larger than the duration. For example, a frequency of 3600 with a new
     * duration of 1800 becomes 1800, while a frequency of 600 stays 600.
     */
    private void tryToFixFreqneucyIfGreaterThanDuration() {
        talkingPeriod.setFrequency(Math.min(talkingPeriod.getFrequency(), talkingPeriod.getDurationSeconds()));
        refreshFrequencySeconds();
    }

    /**
     * Returns the same object that edits were made to, which after a talking-type edit is the
     * replacement also stored in the item's list.
     */
    public TalkingPeriod getSavedTalkingPeriod() {
        return talkingPeriod;
    }

    /**
     * With useMoreAdvancedPicker set, the picker library's builder is used and its result arrives
     * in onDialogTimeSet with the same reference. Otherwise the app's own picker fragment gets the
     * title and current seconds, and its result arrives in onTimeSet.
     */
    private void showTimePickerDialog(final int dialogType, final int title, int timeInSeconds, boolean useMoreAdvancedPicker) {
        if (useMoreAdvancedPicker) {
            TimePickerBuilder tpb = new TimePickerBuilder()
                    .setStyleResId(PrefsUtils.getBetterPickerDialogTheme(getActivity()))
                    .setReference(dialogType);
            tpb.show();
        } else {
            TimePickerDialogFragment fragment = TimePickerDialogFragment.newInstance(dialogType, title, timeInSeconds, true);
            fragment.show(getFragmentManager(), "TimePickerDialogFragment");
        }
    }

    @Override
    public void onTimeSet(int reference, TimePicker timePicker, int hour, int minute) {
        // Each branch converts the picked hour and minute to seconds, with the seconds part fixed
        // at zero, writes one field, and then reruns only the views that depend on it before
        // redrawing the chart.
        switch (reference) {
            case DIALOG_START_MINUTES:
                talkingPeriod.setStartSeconds(ClockUtils.getTotalSeconds(hour, minute, 0));
                refreshStartSeconds();
                refreshEndSeconds();
                refreshTimeChartView();
                break;

            case DIALOG_END_MINUTES:
                // End is stored as a duration measured from the current start. For example, a
                // start of 28800 and a picked end that converts to 34200 store a duration of 5400,
                // after which the frequency is clamped to it.
                talkingPeriod.setDurationSeconds(ClockUtils.getTotalSeconds(hour, minute, 0) - talkingPeriod.getStartSeconds());
                tryToFixFreqneucyIfGreaterThanDuration();
                refreshEndSeconds();
                refreshDurationSeconds();
                refreshTimeChartView();
                break;

            case DIALOG_OFFSET_MINUTES:
                talkingPeriod.setOffsetSeconds(ClockUtils.getTotalSeconds(hour, minute, 0));
                refreshOffsetSeconds();
                refreshTimeChartView();
                break;

            case DIALOG_DURATION_MINUTES:
                talkingPeriod.setDurationSeconds(ClockUtils.getTotalSeconds(hour, minute, 0));
                tryToFixFreqneucyIfGreaterThanDuration();
                refreshEndSeconds();
                refreshDurationSeconds();
                refreshTimeChartView();
                break;

            // Frequency is stored as picked and is not clamped to the duration here; clamping
            // happens only when the duration changes.
            case DIALOG_FREQUENCY_MINUTES:
                talkingPeriod.setFrequency(ClockUtils.getTotalSeconds(hour, minute, 0));
                refreshFrequencySeconds();
                refreshTimeChartView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogTimeSet(int reference, int hourOfDay, int minute) {
        // Adapts the picker library's callback to onTimeSet; the TimePicker argument is null
        // because onTimeSet never reads it.
        onTimeSet(reference, null, hourOfDay, minute);
    }



    private void showRecordPlayAudioDialog(int type, int iconId, String initialAudioUrl){
        RecordPlayAudioDialogFragment fragment = RecordPlayAudioDialogFragment.newInstance(type, iconId, initialAudioUrl);
        fragment.show(getFragmentManager(), "RecordPlayAudioDialogFragment");
    }

    @Override
    public void onAudioFileRecorded(int type, String audioFileFullPath) {
        // Only end-event recordings are handled. The previous file is removed only when its path
        // differs from the new one, so confirming the same recording again does not delete it.
        if(type == DIALOG_RECORD_END_EVENT){
            String endEventAudioFilePath = talkingPeriod.getEndEventAudioFilePath();
            if (!TextUtils.isEmpty(endEventAudioFilePath) && !endEventAudioFilePath.equals(audioFileFullPath)) {
                TalkingPeriodFilesHelper.removeEndEventFile(getActivity(), talkingPeriod);
            }
            talkingPeriod.setEndEvent(TalkingPeriod.EndEvent.CUSTOM);
            talkingPeriod.setEndEventAudioFilePath(audioFileFullPath);
            refreshEndEventSpinner();
        }
    }

    @Override
    public void onAudioFileRecordAborted(int type) {
        // When a recording is aborted, the matching spinner is redrawn from the stored period.
        // This drops a choice that was never confirmed.
        switch (type) {
            case DIALOG_RECORD_TALKING_TYPE:
                refreshTalkingTypeSpinner();
                break;
            case DIALOG_RECORD_END_EVENT:
                refreshEndEventSpinner();
                break;

            default:
                break;
        }
    }



    /**
     * For the text-to-speech end event, endEventAudioFilePath holds the text to speak rather than
     * a file path. The input starts with the current text if one is set, otherwise with the item's
     * label.
     */
    private void showEndEventTTSDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.add_talking_period_end_event_tts).create();
        View dialogContent = LayoutInflater.from(dialog.getContext()).inflate(R.layout.add_talking_period_fragment_tts_input_dialog, null);
        EditText editText = (EditText)dialogContent.findViewById(R.id.editText);
        if (TalkingPeriod.EndEvent.TTS.equals(talkingPeriod.getEndEvent()) && !TextUtils.isEmpty(talkingPeriod.getEndEventAudioFilePath())) {
            editText.setText(talkingPeriod.getEndEventAudioFilePath());
        } else {
            editText.setText(talkingItem.getLabel());
        }
        Utils.setSelectionAfterLastLetter(editText);

        dialog.setView(dialogContent);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String text = editText.getText().toString();
                // Confirming empty text turns the end event off and clears the stored text,
                // matching the rule refreshEndEventSpinner enforces.
                if (TextUtils.isEmpty(text)) {
                    talkingPeriod.setEndEvent(TalkingPeriod.EndEvent.NOTHING);
                    talkingPeriod.setEndEventAudioFilePath(null);
                } else {
                    talkingPeriod.setEndEvent(TalkingPeriod.EndEvent.TTS);
                    talkingPeriod.setEndEventAudioFilePath(text);
                }
                refreshEndEventSpinner();
            }
        });
        // The keyboard is hidden on any dismissal, whether by OK, back or a tap outside.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Utils.hideKeyboard(getActivity(), editText);
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled picker or activity leaves the
        // period as it was.
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == REQ_RINGTONE_PICKER && data != null) {
                Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // The previous recorded end-event file is removed whatever the picker returned. A
                // null or empty ringtone URI switches the end event to nothing and clears the
                // stored alarm.
                TalkingPeriodFilesHelper.removeEndEventFile(getActivity(), talkingPeriod);
                if (ringtoneUri != null && !TextUtils.isEmpty(ringtoneUri.toString())) {
                    talkingPeriod.setAlarmUri(ringtoneUri.toString());
                    talkingPeriod.setEndEvent(TalkingPeriod.EndEvent.ALARM);
                    endEventSpinner.setupCustomDescription(TalkingPeriod.EndEvent.ALARM.ordinal(), getRingtoneName(getActivity(), ringtoneUri.toString()));
                } else {
                    talkingPeriod.setAlarmUri(null);
                    talkingPeriod.setEndEvent(TalkingPeriod.EndEvent.NOTHING);
                }
                refreshEndEventSpinner();
            } else if (requestCode == REQ_TALKING_TYPE_ACTIVITY) {
                // The activity returns its own serialized copy of the period. That copy replaces
                // both the field and the entry at talkingPeriodIndex, so the item and
                // getSavedTalkingPeriod keep pointing at the same object.
                TalkingPeriod readTp = (TalkingPeriod)data.getSerializableExtra(TalkingTypeActivity.EXTRA_TALKING_PERIOD);
                if (readTp != null) {
                    this.talkingPeriod = readTp;
                    this.talkingItem.getTalkingPeriods().set(talkingPeriodIndex, readTp);
                    refreshTalkingTypeSpinner();
                    refreshTimeChartView();
                }
            }
        }
    }



    /**
     * Passing null removes the ringtone title from the alarm entry of the end-event spinner.
     */
    private void resetAlarmDescription() {
        endEventSpinner.setupCustomDescription(TalkingPeriod.EndEvent.ALARM.ordinal(), null);
    }

    /**
     * Returns the ringtone's display title, or null when the string is empty, the ringtone cannot
     * be found, or any exception occurs while resolving it.
     */
    public static String getRingtoneName(Context context, String ringtoneUri) {
        if (!TextUtils.isEmpty(ringtoneUri)) {
            try {
                Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(ringtoneUri));
                if (ringtone != null) {
                    return ringtone.getTitle(context);
                }
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * Returns null for an empty string or a parse exception, so callers only need a null check
     * before using the result.
     */
    private Uri getUriFromString(String alarmUri) {
        if (!TextUtils.isEmpty(alarmUri)) {
            try {
                return Uri.parse(alarmUri);
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }
}
