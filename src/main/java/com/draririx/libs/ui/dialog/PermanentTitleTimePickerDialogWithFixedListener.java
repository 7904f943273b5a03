/*
 * Time picker dialog that keeps its title, with a time hint appended, across time changes and
 * reports the picked time only through its own positive-button handler. onTimeChanged caches the
 * picker and the latest hour and minute, and the click handler attached in onShow reads them.
 */
package com.draririx.libs.ui.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.draririx.libs.R;

/**
 * A dialog that has permanent title.
 * 
 * 
 */
public class PermanentTitleTimePickerDialogWithFixedListener extends TimePickerDialog {

	private int titleId;
	private TimePicker view;
	private int lastHourOfDay;
	private int lastMinute;

	/**
	 * @param context
	 * @param onTimeSetListener - called with the last picked time when the
	 *            positive button is clicked
	 * @param hourOfDay
	 * @param minute
	 * @param is24HourView
	 */

	public PermanentTitleTimePickerDialogWithFixedListener(final Context context, final OnTimeSetListener onTimeSetListener, int hourOfDay,
	        final int minute,
	        final boolean is24HourView) {

		// Hour is wrapped into 0-23, e.g. 25 becomes 1; a null callback is passed up so only the
		// positive-button handler below reports the time.
		super(context, null, hourOfDay % 24, minute, is24HourView);

		lastHourOfDay = hourOfDay % 24;
		lastMinute = minute;

		// An empty listener just makes the positive button exist; its real click handler is
		// swapped in once the dialog is shown, when getButton returns it.
		setButton(BUTTON_POSITIVE, context.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button pbutton = getButton(BUTTON_POSITIVE);
				if (pbutton != null) {
					pbutton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// The dialog is dismissed here only when no time is reported; view
							// stays null until onTimeChanged has run at least once.
							if (onTimeSetListener != null && lastHourOfDay >= 0 && lastMinute >= 0) {
								onTimeSetListener.onTimeSet(view, lastHourOfDay, lastMinute);
							} else {
								PermanentTitleTimePickerDialogWithFixedListener.this.dismiss();
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void setTitle(int titleId) {
		this.titleId = titleId;
		super.setTitle(titleId);
	}

	@Override
	public void onTimeChanged(TimePicker view, final int hourOfDay, final int minute) {

		this.view = view;
		this.lastHourOfDay = hourOfDay;
		this.lastMinute = minute;

		super.onTimeChanged(view, hourOfDay, minute);
		// Dialog.setTitle(int) loads the text and routes it through the CharSequence override, so
		// the hint is appended again after each change.
		super.setTitle(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Every CharSequence title gets a space and the time hint appended.
		super.setTitle(title + " " + getContext().getString(R.string.time_hhm_mm_hint));
	}
}
