/*
 * Shows a time-picker dialog for one caller-chosen id. newInstance stores the id, title resource,
 * starting time in seconds and a 24-hour flag in the fragment arguments, so Android can rebuild
 * the fragment from them, and onCreateDialog reads them back. When a time is set, the listener is
 * looked up at that moment: first the target fragment, then the parent fragment, then the
 * activity. The first one that implements OnFragmentTimeSetListener gets the id, hour and minute,
 * and the dialog is then dismissed whether or not a listener was found.
 */
package com.draririx.talkingclock.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.libs.ui.dialog.PermanentTitleTimePickerDialogWithFixedListener;

public class TimePickerDialogFragment extends DialogFragment {

	public static interface OnFragmentTimeSetListener {

		/**
		 * dialogId is the value given to newInstance, so one listener can tell several pickers
		 * apart.
		 */
		public void onTimeSet(int dialogId, TimePicker timePicker, int hour, int minute);

	}

	/**
	 * Arguments are kept in a Bundle rather than fields because only arguments are restored when
	 * the framework recreates the fragment.
	 */
	public static TimePickerDialogFragment newInstance(int dialogId, int titleResId, int totalSeconds, boolean is24hour) {
		Bundle b = new Bundle();
		b.putInt("dialog_id", dialogId);
		b.putInt("title_res_id", titleResId);
		b.putInt("total_seconds", totalSeconds);
		b.putBoolean("force_24h", is24hour);
		TimePickerDialogFragment f = new TimePickerDialogFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int titleResId = getArguments().getInt("title_res_id", 0);
		int totalSeconds = getArguments().getInt("total_seconds", 0);
		boolean force24h = getArguments().getBoolean("force_24h", false);
		// The picker's starting hour and minute come from the hours and minutes fields that
		// HoursMinutes builds from the stored total seconds.
		HoursMinutes hoursMinutes = new HoursMinutes(totalSeconds);
		Dialog dialog = null;
		// The picker uses 24-hour mode when the caller forced it or when the system time format is
		// 24-hour.
		dialog = new PermanentTitleTimePickerDialogWithFixedListener(getActivity(),

		new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int hour, int minute) {
				OnFragmentTimeSetListener timeSetListener = null;
				// The host is looked up when the time is set rather than stored earlier, so a
				// recreated host is still reached.
				if (getTargetFragment() instanceof OnFragmentTimeSetListener) {
					// target fragment implements OnFragmentTimeSetListener
					timeSetListener = (OnFragmentTimeSetListener) getTargetFragment();
				} else if (getParentFragment() instanceof OnFragmentTimeSetListener) {
					// nested fragment (fragment in fragment) is used
					timeSetListener = (OnFragmentTimeSetListener) getParentFragment();
				} else if (getActivity() instanceof OnFragmentTimeSetListener) {
					// "parent" activity implements OnFragmentTimeSetListener
					timeSetListener = (OnFragmentTimeSetListener) getActivity();
				}
				if (timeSetListener != null) {
					// If the argument is missing, 0 is passed as the dialog id.
					timeSetListener.onTimeSet(getArguments().getInt("dialog_id", 0), timePicker, hour, minute);
				}
				dismiss();// close dialog
			}
		}
		, hoursMinutes.hours, hoursMinutes.minutes, force24h || DateFormat.is24HourFormat(getActivity()));

		// The title is set from the resource id after the dialog is built.
		dialog.setTitle(titleResId);

		return dialog;

	}
}
