/*
 * Reports a screen view to Google Analytics for an activity, and does nothing when the application
 * returns no tracker.
 */
package com.draririx.timeinthedark.utils;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draririx.timeinthedark.application.MyApplication;

public class GAUtils {

	/**
	 * Sends a screen view named after the activity's simple class name.
	 */
	public static void initGoogleAnalytics(Activity activity) {
		Tracker tracker = MyApplication.getTracker(activity);
		if (tracker != null) {
			tracker.setScreenName(activity.getClass().getSimpleName());
			// This hit carries the screen name set just above.
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}
}
