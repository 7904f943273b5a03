/*
 * Detects the whole app moving between foreground and background by counting started activities in
 * static fields shared by all instances. Each instance wraps one activity, which forwards its
 * onStart, onStop and onWindowFocusChanged calls. A stop that leaves no started activity and no
 * focused window marks the app as backgrounded, and the next start from zero then runs the
 * foreground work.
 */
package com.draririx.talkingclock.util;

import android.app.Activity;
import android.util.Log;

import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.demo.util.DemoVersionUtils;
import com.draririx.talkingclock.ui.activity.MyApplication;

public class ActivityGoesForegroundHelper {

    private static boolean isWindowFocused;
    private static boolean isAppWentToBg;
    private static boolean cancelAddsIfFirstTime;
    private static final String TAG = "ActivityBackgroundForegroundHelper";

    private static int startedActivitiesCount;

    private Activity context;

    /**
     * Setting isAppWentToBg makes the next onStart with no other started activity run
     * appGoesForeground, which then clears cancelAddsIfFirstTime.
     */
    public static void setCancelAddsIfFirstTime() {
        ActivityGoesForegroundHelper.cancelAddsIfFirstTime = true;
        isAppWentToBg = true;
    }

    public ActivityGoesForegroundHelper(Activity activity) {
        this.context = activity;
    }

    /**
     * Should be called in activity's onStart() method!
     */
    public void onStart() {
        // Register headset receiver while an activity is started
        AudioHelper.registerAudioHeadsetReceiver(context);
        if (isAppWentToBg) {
            isAppWentToBg = false;
            // Checked before the increment below, so zero means no other activity is started, as
            // when the first screen opens after the app was backgrounded.
            if (startedActivitiesCount == 0) {
                appGoesForeground();
            }
        }
        startedActivitiesCount++;

    }

    /**
     * Should be called in activity's onStop() method!
     */
    public void onStop() {
        AudioHelper.unregisterAudioHeadsetReceiver(context);
        startedActivitiesCount--;
        // Background is recorded only when no window holds focus at stop time; zero after the
        // decrement means the stopping activity was the last one started.
        if (!isWindowFocused) {
            isAppWentToBg = true;
            if (startedActivitiesCount == 0) {
                appGoesBackground();
            }
        }

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        isWindowFocused = hasFocus;
    }

    private void appGoesForeground() {

        UUIDHelper.markAsUsedIfNeeded(context, false);

        if (cancelAddsIfFirstTime) {
            cancelAddsIfFirstTime = false;
        }

        Log.e("ActivityGoesForeground", "appGoesForegroud");

        if (PrefsUtils.isMasterSwitchEnabled(context)) {
            DemoVersionUtils.updateSessionStartMillis();
        }
    }

    private void appGoesBackground() {
        // set flag
        Log.e("ActivityGoesForeground", "appGoesBackgroud");
        if (MyApplication.isFree(context)) {
            PrefsUtils.setIsFreeAppInBg(context, true);
        }
    }

}
