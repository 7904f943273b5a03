/*
 * Shows a two-choice dialog whose manual and auto containers each report the choice to a subclass
 * through one abstract callback and then close the dialog. The layout must contain both container
 * views, because their click listeners are set right after setContentView.
 */
package com.draririx.talkingclock.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.draririx.talkingclock.lib.R;

public abstract class AddTalkingItemPreDialog extends Dialog {

	public AddTalkingItemPreDialog(Context context) {
        super(context);

		setTitle(R.string.add_talking_item_pre_dialog_title);
		setContentView(R.layout.add_talking_item_pre_dialog);

        View manualContainer = findViewById(R.id.manualContainer);
        View autoContainer = findViewById(R.id.autoContainer);

        manualContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowAddTalkingItemActivityClicked(true);
				dismiss();
			}
        });

        autoContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowAddTalkingItemActivityClicked(false);
				dismiss();
			}
        });
    }

	/**
	 * Receives true when the manual container was tapped and false for the auto one, and runs
	 * before dismiss.
	 */
	public abstract void onShowAddTalkingItemActivityClicked(boolean isManualSet);
}
