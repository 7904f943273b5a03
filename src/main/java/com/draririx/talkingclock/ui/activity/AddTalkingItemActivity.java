package com.draririx.talkingclock.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.generic.ActivityGoesForegroundActivity;
import com.draririx.talkingclock.ui.dialog.ColorPickerDialog;
import com.draririx.talkingclock.ui.dialog.DefaultColorModePickerDialogBuilder;
import com.draririx.talkingclock.ui.dialog.RecordPlayAudioDialogFragment;
import com.draririx.talkingclock.ui.dialog.TimePickerDialogFragment;
import com.draririx.talkingclock.ui.fragment.AddTalkingPeriodFragment;
import com.draririx.talkingclock.ui.tutorial.AddTalkingItemActivityTutorialHelper;
import com.draririx.talkingclock.ui.view.TalkingPeriodsFlowLayout;
import com.draririx.talkingclock.ui.view.TimeChartHorizontallScrollView;
import com.draririx.talkingclock.util.ColorUtils;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.TalkingItemsEditHelper;
import com.draririx.talkingclock.util.TalkingPeriodFilesHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds or edits the talking item passed as "talking_item": its label, colour, weekdays (automatic
 * items only) and periods. The period chosen in the flow layout is edited in AddTalkingPeriodFragment,
 * whose dialogs report back to this activity.
 */
public class AddTalkingItemActivity extends ActivityGoesForegroundActivity
		implements TimePickerDialogFragment.OnFragmentTimeSetListener,
		RecordPlayAudioDialogFragment.OnAudioFileRecordedListener,
		TalkingPeriodsFlowLayout.OnTalkingPeriodOperationsListener,
		TimeChartHorizontallScrollView.OnTimeChartScaleAndPanRequestListener {

	private TalkingItem talkingItem;
	/** index of the period shown in addTalkingPeriodFragment */
	private int talkingPeriodIndex;

	private EditText labelEditText;
	private View colorView;
	private TextView daysOfWeekView;
	private TimeChartHorizontallScrollView timeChartScrollView;
	private TalkingPeriodsFlowLayout talkingPeriodsFlowLayout;
	private AddTalkingPeriodFragment addTalkingPeriodFragment;
	private AddTalkingItemActivityTutorialHelper addTalkingItemActivityTutorialHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		talkingItem = (TalkingItem) getIntent().getSerializableExtra("talking_item");

		setContentView(R.layout.add_talking_item_activity);

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		labelEditText = (EditText) findViewById(R.id.labelEditText);
		colorView = findViewById(R.id.colorView);
		daysOfWeekView = (TextView) findViewById(R.id.daysOfWeekView);
		timeChartScrollView = (TimeChartHorizontallScrollView) findViewById(R.id.timeChartScrollView);
		talkingPeriodsFlowLayout = (TalkingPeriodsFlowLayout) findViewById(R.id.talkingPeriodsFlowLayout);
		// the fragment is inflated from the layout, so its views exist before setTalkingPeriod
		addTalkingPeriodFragment = (AddTalkingPeriodFragment) getFragmentManager().findFragmentById(R.id.addTalkingPeriodFragment);
		addTalkingItemActivityTutorialHelper = new AddTalkingItemActivityTutorialHelper(this);

		if (savedInstanceState == null) {
			GoogleAnalyticsUtils.logEvent(this, GoogleAnalyticsUtils.ENTER_ACTIVITY_ADD_TALKING_ITEM);
		}

		/* a new item gets one period and the default colour, or the user is asked for one */
		if (talkingItem.getTalkingPeriods().isEmpty()) {
			// a start of -1 makes the fragment start an automatic period now
			talkingItem.getTalkingPeriods().add(new TalkingPeriod(-1, 3600));
		}
		if (talkingItem.getId() <= 0) {
			talkingItem.setColorIndex(PrefsUtils.getTalkingItemDefaultColorByMode(this));
			if (PrefsUtils.getTalkingItemDefaultColorMode(this) == PrefsUtils.TALKING_ITEM_DEFAULT_COLOR_MODE_ASK) {
				showColorPickerDialog();
			}
		}

		labelEditText.setText(talkingItem.getLabel());
		colorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showColorPickerDialog();
			}
		});
		// weekdays repeat automatic items only
		daysOfWeekView.setVisibility(talkingItem.isManual() ? View.GONE : View.VISIBLE);
		daysOfWeekView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDaysOfWeekDialog();
			}
		});

		addTalkingPeriodFragment.setOnTimeChartScaleAndPanRequestListener(this);
		talkingPeriodsFlowLayout.setOnTalkingPeriodOperationsListener(this);
		talkingPeriodsFlowLayout.setTalkingItem(talkingItem);
		// the chart needs its item before its first layout
		timeChartScrollView.setTalkingItem(talkingItem);
		showTalkingPeriod(0);

		addTalkingItemActivityTutorialHelper.showAtTimeGraphView(timeChartScrollView);
	}

	/**
	 * Opens the period at the index in the fragment and refreshes the rest of the screen.
	 */
	private void showTalkingPeriod(int index) {
		talkingPeriodIndex = index;
		addTalkingPeriodFragment.setTalkingPeriod(talkingItem, index, false);
		refreshViews();
	}

	private void refreshViews() {
		colorView.setBackgroundColor(ColorUtils.getColorForIndex(this, talkingItem.getColorIndex()));
		daysOfWeekView.setText(talkingItem.getDaysOfWeek().toString(this));
		talkingPeriodsFlowLayout.refreshTalkingPeriods();
		timeChartScrollView.scaleAndPanToContent();
	}

	@Override
	public void onTimeChartScaleAndPanRequestListener() {
		refreshViews();
	}

	@Override
	public void onTalkingPeriodClicked(View talkingPeriodView, int index) {
		// the index after the last period is the add box
		if (index == talkingItem.getTalkingPeriods().size()) {
			talkingItem.getTalkingPeriods().add(new TalkingPeriod(-1, 3600));
		}
		logTalkingPeriodSaved();
		GoogleAnalyticsUtils.logEvent(this, GoogleAnalyticsUtils.ENTER_ACTIVITY_ADD_TALKING_PERIOD);
		showTalkingPeriod(index);
	}

	@Override
	public void onTalkingPeriodRemoved(int index) {
		talkingItem.getTalkingPeriods().remove(index);
		// keep the shown period, or show its neighbour when it was the last one removed
		if (index < talkingPeriodIndex || talkingPeriodIndex == talkingItem.getTalkingPeriods().size()) {
			talkingPeriodIndex--;
		}
		showTalkingPeriod(talkingPeriodIndex);
	}

	private void showColorPickerDialog() {
		new ColorPickerDialog(this, null) {

			@Override
			public void onColorIndexPicked(int colorIndex) {
				talkingItem.setColorIndex(colorIndex);
				showTalkingPeriod(talkingPeriodIndex);
				// the first picked colour offers the choice of how new items get theirs
				if (PrefsUtils.getTalkingItemDefaultColorModeFirstTime(AddTalkingItemActivity.this)) {
					DefaultColorModePickerDialogBuilder.createNew(AddTalkingItemActivity.this, colorIndex, false, false, null, null).show();
				}
			}
		}.show();
	}

	private void showDaysOfWeekDialog() {
		// bit i of DaysOfWeek is item i of the array, Monday first
		new AlertDialog.Builder(this)
				.setTitle(R.string.add_talking_item_days_of_week)
				.setMultiChoiceItems(R.array.add_talking_item_days_of_week_array, talkingItem.getDaysOfWeek().getBooleanArray(),
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								talkingItem.getDaysOfWeek().set(which, isChecked);
								refreshViews();
							}
						})
				.setPositiveButton(R.string.generic_ok, null)
				.show();
	}

	private void logTalkingPeriodSaved() {
		TalkingPeriod talkingPeriod = addTalkingPeriodFragment.getSavedTalkingPeriod();
		Map<String, String> params = new HashMap<String, String>();
		params.put(GoogleAnalyticsUtils.PARAM_TALKING_PERIOD_START, String.valueOf(talkingPeriod.getStartSeconds()));
		params.put(GoogleAnalyticsUtils.PARAM_TALKING_PERIOD_OFFSET, String.valueOf(talkingPeriod.getOffsetSeconds()));
		params.put(GoogleAnalyticsUtils.PARAM_TALKING_PERIOD_DURATION, String.valueOf(talkingPeriod.getDurationSeconds()));
		params.put(GoogleAnalyticsUtils.PARAM_TALKING_PERIOD_TALKING_TYPE, String.valueOf(talkingPeriod.getTalkingType()));
		params.put(GoogleAnalyticsUtils.PARAM_TALKING_PERIOD_END_EVENT, String.valueOf(talkingPeriod.getEndEvent()));
		GoogleAnalyticsUtils.logEvent(this, GoogleAnalyticsUtils.TALKING_PERIOD_SAVED, params);
	}

	/**
	 * Saves the item with its periods in the background, enabling automatic items, which re-arms
	 * their alarms, backs up and refreshes the lists; then drops recordings no period uses.
	 */
	private void doSaveAndFinish() {
		talkingItem.setLabel(labelEditText.getText().toString());

		logTalkingPeriodSaved();
		Map<String, String> params = new HashMap<String, String>();
		params.put(GoogleAnalyticsUtils.PARAM_TALKING_ITEM_PERIODS_COUNT, String.valueOf(talkingItem.getTalkingPeriods().size()));
		params.put(GoogleAnalyticsUtils.PARAM_TALKING_ITEM_IS_MANUAL, String.valueOf(talkingItem.isManual()));
		params.put(GoogleAnalyticsUtils.PARAM_TALKING_ITEM_IS_REPEAT, String.valueOf(talkingItem.getDaysOfWeek().isRepeatSet()));
		params.put(GoogleAnalyticsUtils.PARAM_TALKING_ITEM_IS_TITLE_EMPTY, String.valueOf(TextUtils.isEmpty(talkingItem.getLabel())));
		GoogleAnalyticsUtils.logEvent(this, talkingItem.getId() > 0 ? GoogleAnalyticsUtils.TALKING_ITEM_EDITED : GoogleAnalyticsUtils.TALKING_ITEM_ADDED, params);

		new TalkingItemsEditHelper(this, DbHelper.getDbHelper(this), new TalkingItemDao(), null).changeTalkingItemBackgroundState(
				talkingItem, !talkingItem.isManual(),
				new TalkingItemsEditHelper.AdditionalBackgroundOperationListener() {

					@Override
					public void doAdditionalBackgroundOperation() {
						TalkingPeriodFilesHelper.removeUnusedSoundFiles(AddTalkingItemActivity.this);
					}
				},
				new TalkingItemsEditHelper.OnOperationCompleteListener() {

					@Override
					public void onOperationCompleteListener(boolean success) {
						setResult(RESULT_OK);
						finish();
					}
				});
	}

	/* the fragment's dialogs are shown on this activity, which hands their results to it */
	@Override
	public void onTimeSet(int dialogId, TimePicker timePicker, int hour, int minute) {
		addTalkingPeriodFragment.onTimeSet(dialogId, timePicker, hour, minute);
	}

	@Override
	public void onAudioFileRecorded(int dialogId, String audioFilePath) {
		addTalkingPeriodFragment.onAudioFileRecorded(dialogId, audioFilePath);
	}

	@Override
	public void onAudioFileRecordAborted(int dialogId) {
		addTalkingPeriodFragment.onAudioFileRecordAborted(dialogId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_talking_item_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		if (item.getItemId() == R.id.saveItem) {
			doSaveAndFinish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// an open tutorial consumes the back press first
		if (addTalkingItemActivityTutorialHelper.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}
}
