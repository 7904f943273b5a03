/*
 * Base activity that initializes Google Analytics on create and forwards onStart, onStop and
 * window focus changes, each after the superclass call, to an ActivityGoesForegroundHelper built
 * from itself, so extending activities get that foreground tracking without repeating the calls.
 */
package com.draririx.talkingclock.ui.activity.generic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.draririx.talkingclock.util.ActivityGoesForegroundHelper;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;

public class ActivityGoesForegroundActivity extends FragmentActivity {
	private ActivityGoesForegroundHelper activityGoesForegroundHelper = new ActivityGoesForegroundHelper(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleAnalyticsUtils.initGoogleAnalytics(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		super.onStart();
		activityGoesForegroundHelper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		activityGoesForegroundHelper.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		activityGoesForegroundHelper.onWindowFocusChanged(hasFocus);
	}
}
