/*
 * Reports when the app moves to background or foreground by counting started activities in static
 * fields shared by all instances. Each activity calls onStart, onStop and onWindowFocusChanged
 * from its matching lifecycle callbacks; subclasses receive onAppGoesBackground and
 * onAppGoesForeground with the stored context.
 */
package com.draririx.libs.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * Helper helps to know that app goes foreground/background.
 */
public abstract class ActivityGoesForegroundHelper {

	private static final String TAG = ActivityGoesForegroundHelper.class.getSimpleName();

	/**
	 * Shared by every helper; a stopping activity whose window still has focus is not treated as
	 * leaving.
	 */
	private static boolean isWindowFocused = false;
	private static boolean isAppWentToBg = false;
	private static int startedActivitiesCount;

	private Context context;

	public ActivityGoesForegroundHelper(Context context) {
        super();

		this.context = context;
	}

	public void onStart() {
		// Foreground is reported only after a recorded background transition and only when no
		// activity is started yet, checked before incrementing.
		if (isAppWentToBg) {
			isAppWentToBg = false;
			if (this.startedActivitiesCount == 0) {
				appGoesForeground();
			}
		}
        startedActivitiesCount++;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onStop() {

		this.startedActivitiesCount--;

		boolean isFinishing = false;
        boolean isChangingConfigurations = false;

        if (context instanceof Activity) {
            isFinishing = ((Activity) this.context).isFinishing();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                isChangingConfigurations = ((Activity) this.context)
                        .isChangingConfigurations();
            }
        }

		// Configuration changes, a still-focused window and finishing activities never mark the
		// app as gone to background.
		if (!isChangingConfigurations && !isWindowFocused && !isFinishing) {
			isAppWentToBg = true;
			if (this.startedActivitiesCount == 0) {
				appGoesBackground();
			}
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		isWindowFocused = hasFocus;
	}

	private void appGoesForeground() {
		onAppGoesForeground(this.context);
	}

	private void appGoesBackground() {
		onAppGoesBackground(this.context);
	}

	protected abstract void onAppGoesBackground(Context context);

	protected abstract void onAppGoesForeground(Context context);

}
