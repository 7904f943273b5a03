/*
 * Dims the system navigation with the low-profile flag and dims it again five seconds after it
 * shows, unless a touch is in progress. Touch events, clock refreshes and the start and stop of
 * the host drive the delayed hide, which is a single Runnable posted on the registered view.
 */
package com.draririx.modernflipclock.base.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class HideSystemNavigationHelper {
    private static final long HIDE_NAVIGATION_AFTER = 5000;

    private boolean preventFromHidingNavigation;

    private View view;

    private Runnable hideNavigationRunnable = new Runnable() {
        @Override
        public void run() {
            hideNavigation(false);
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onViewCreated(View view) {
        this.view = view;
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int flags) {
                    // A flag value of 0 means the bars are fully shown again, so a re-hide is
                    // scheduled.
                    if (flags == View.SYSTEM_UI_FLAG_VISIBLE && !preventFromHidingNavigation) {
                        hideNavigationAfterDelay();
                    }
                }
            });
        }
    }

    public void onStart() {
        hideNavigation(false);
    }

    public void onStop() {
        removeCallbacks();
    }

    /**
     * Removes every pending post of the runnable, not just the last one.
     */
    public void removeCallbacks() {
        if (view != null) {
            view.removeCallbacks(hideNavigationRunnable);
        }
    }

    /**
     * Dims at once; with keepVisible false, a second dim is also scheduled five seconds later.
     */
    public void onClockRefresh(boolean keepVisible) {
        hideNavigation(true);
        if (!keepVisible) {
            hideNavigationAfterDelay();
        }
    }

    public void handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // While a finger is down, the pending hide is cancelled and visibility changes do
                // not reschedule it.
                preventFromHidingNavigation = true;
                removeCallbacks();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                preventFromHidingNavigation = false;
                hideNavigationAfterDelay();
                break;
        }
    }

    public void hideNavigationAfterDelay() {
        if (view != null) {
            view.postDelayed(hideNavigationRunnable, HIDE_NAVIGATION_AFTER);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void hideNavigation(boolean keepVisible) {
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // ORs the flag in so other visibility flags already set on the view are kept.
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }
}
