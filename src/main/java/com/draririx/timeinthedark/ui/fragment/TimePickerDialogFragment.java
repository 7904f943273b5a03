/*
 * Shows a time picker inside a DialogFragment that rebuilds itself entirely from its argument
 * bundle. newInstance stores the dialog id, title resource, starting time in seconds and 24-hour
 * flag, and onCreateDialog reads them back. The picked time goes to the first listener found among
 * the target fragment, the parent fragment and the activity. The result is tagged with the dialog
 * id, so one receiver can tell several pickers apart.
 */
package com.draririx.timeinthedark.ui.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.libs.ui.dialog.PermanentTitleTimePickerDialogWithFixedListener;

public class TimePickerDialogFragment extends DialogFragment {
	/**
	 * Implemented by whatever should receive the picked time; dialogId echoes the id passed to
	 * newInstance.
	 */
	public interface OnFragmentTimeSetListener {
		void onTimeSet(final int dialogId, final TimePicker view, final int hourOfDay, final int minute);
	}

	public static TimePickerDialogFragment newInstance(final int dialogId, final int titleResId, final int totalSeconds,
			final boolean is24HourView) {
		TimePickerDialogFragment frag = new TimePickerDialogFragment();
		Bundle args = new Bundle();
		args.putInt("dialog_id", dialogId);
		args.putInt("title_res_id", titleResId);
		args.putInt("total_seconds", totalSeconds);
		args.putBoolean("force_24h", is24HourView);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final int titleResId = getArguments().getInt("title_res_id", 0);
		int totalSeconds = getArguments().getInt("total_seconds", 0);
		boolean is24H = getArguments().getBoolean("force_24h", false);
		// The starting time arrives as total seconds, and HoursMinutes supplies the hours and
		// minutes that the picker opens at.
		HoursMinutes hourMinutes = new HoursMinutes(totalSeconds);
		Dialog dialog = new PermanentTitleTimePickerDialogWithFixedListener(getActivity(),
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

						// Deliver the result to the target fragment, else the parent fragment, else the activity
						OnFragmentTimeSetListener fragment = null;
						if (getTargetFragment() instanceof OnFragmentTimeSetListener) {
							fragment = (OnFragmentTimeSetListener) getTargetFragment();
						} else if (getParentFragment() instanceof OnFragmentTimeSetListener) {
							fragment = (OnFragmentTimeSetListener) getParentFragment();
						} else if (getActivity() instanceof OnFragmentTimeSetListener) {
							fragment = (OnFragmentTimeSetListener) getActivity();
						}
						if (fragment != null) {
							fragment.onTimeSet(getArguments().getInt("dialog_id", 0), view, hourOfDay, minute);
						}
						// The dialog is dismissed even when no receiver was found, in which case
						// the picked time is dropped.
						TimePickerDialogFragment.this.dismiss();
					}
				}, hourMinutes.hours, hourMinutes.minutes, is24H);
		dialog.setTitle(titleResId);
		return dialog;
	}

}
