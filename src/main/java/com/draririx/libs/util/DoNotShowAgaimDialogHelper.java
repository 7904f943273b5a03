/*
 * Inflates a checkbox layout into an AlertDialog and returns the checkbox so the caller can read
 * its state, while a description view is shown only when the box is checked.
 */
package com.draririx.libs.util;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.draririx.libs.R;

/**
 * Helper to add "Do not show again" CheckBox to alert dialog
 */
public class DoNotShowAgaimDialogHelper {

	public static final CheckBox addToAlertDialog(AlertDialog alertDialog) {

		LayoutInflater inflater = LayoutInflater.from(alertDialog.getContext());

        View checkBoxHolder = inflater.inflate(R.layout.do_not_show_again_alert_dialog_checkbox, null);
		// The inflated layout has no parent and becomes the dialog's custom view.
		alertDialog.setView(checkBoxHolder);

		final CheckBox checkBox = (CheckBox) checkBoxHolder.findViewById(R.id.checkBox);
		final View checkBoxDescriptionView = checkBoxHolder.findViewById(R.id.checkBoxDescriptionView);

        // Matches the description to the checkbox's initial state from the layout before any
        // change fires the listener.
        checkBoxDescriptionView.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBoxDescriptionView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});

		return checkBox;

	}
}
