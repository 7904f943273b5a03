/*
 * Runs the main screen's three showcases: the master switch, the active items title and the quick
 * clock. Each method sets the options, returns if that showcase was already marked shot, inserts a
 * ShowcaseView and sets a listener. On show the listener schedules a hand gesture after a delay;
 * on hide it cancels the gesture and clears sv. The active-items and quick-clock methods return
 * early while sv is set, so neither starts over another showcase. The master switch method has no
 * such check.
 */
package com.draririx.talkingclock.ui.tutorial;

import android.content.Context;
import android.widget.CompoundButton;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.MainActivity;

public class MainActivityTutorialHelper extends ShowcaseTutorialHelper {

    private MainActivity mainActivity;

    public MainActivityTutorialHelper(MainActivity activity) {
        super(activity);
        this.mainActivity = activity;
    }

    /**
     * Static, so callers can check before building a helper; true means the id has not yet been
     * marked as shot.
     */
    public static boolean shouldShowTutorial(Context context, int showReqId) {
        return !hasShot(context, showReqId);
    }

    public void showAtMasterToggleButtonIfNeeded(CompoundButton toggleButton) {
        // The options are set before hasShot because hasShot(mOptions) reads mOptions.showcaseId.
        mOptions.showcaseId = SHOWCASE_MAIN_MASTER_SWITCH;
        mOptions.noButton = true;
        if (hasShot(mOptions)) {
            return;
        }

        sv = ShowcaseView.insertShowcaseView(
                toggleButton,
                mainActivity,
                R.string.main_showcase_master_switch_title,
                R.string.main_showcase_master_switch_desc, mOptions);

        final Runnable turnOnSwitchRunable = new Runnable() {
            @Override
            public void run() {
                if (sv != null) {
                    // Both x values are 0 before the hand offset is subtracted, and the y offset
                    // is the 20-unit click offset from the base class.
                    animateGestureWithXHandOffset(0, showcaseHandYClickOffset, 0, 0);
                }
            }
        };

        sv.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                // Drops a gesture that is still pending if the showcase is dismissed within 1500
                // ms. Clearing sv lets the other showcases start.
                showcaseView.removeCallbacks(turnOnSwitchRunable);
                sv = null;
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                showcaseView.postDelayed(turnOnSwitchRunable, 1500);
            }

        });
        sv.setShowcaseIndicatorScale(0.7f);
        sv.show();

    }

    public void showAtAciveItemsTitleIfNeeded() {
        // Another showcase is still on screen.
        if (sv != null) {
            return;
        }
        mOptions.showcaseId = SHOWCASE_MAIN_ACTIVE_ITEMS;
        mOptions.noButton = false;
        if (hasShot(mOptions)) {
            return;
        }

        // This showcase is positioned by a type and coordinates, both passed as 0, instead of by a
        // target view.
        sv = ShowcaseView.insertShowcaseViewWithType(
                0, 0,
                mainActivity,
                R.string.main_showcase_active_items_title,
                R.string.main_showcase_active_items_desc, mOptions);

        final Runnable doClickRunable = new Runnable() {
            @Override
            public void run() {
                if (sv != null) {
                    animateGestureWithXHandOffset(0, showcaseHandYClickOffset, 0, 0);
                }
            }
        };

        sv.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                // This listener works on the field sv rather than the callback argument, so it
                // checks sv for null first.
                if (sv != null) {
                    sv.removeCallbacks(doClickRunable);
                }
                sv = null;
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                if (sv != null) {
                    // Waits 2000 ms, longer than the 1500 ms used by the other two showcases.
                    sv.postDelayed(doClickRunable, 2000);
                }
            }

        });
        sv.setShowcaseIndicatorScale(0.7f);
        sv.show();
    }

    public void showAtQuickClockIfNeeded() {
        if (sv != null) {
            return;
        }
        mOptions.showcaseId = SHOWCASE_MAIN_QUICK_CLOCK;
        mOptions.noButton = true;
        if (hasShot(mOptions)) {
            return;
        }

        // quickClockButton is looked up in the activity's current layout at call time.
        sv = ShowcaseView.insertShowcaseView(
                mainActivity.findViewById(R.id.quickClockButton),
                mainActivity,
                R.string.main_showcase_quick_clock_title,
                R.string.main_showcase_quick_clock_desc, mOptions);

        final Runnable clickOnQuickClockRunable = new Runnable() {
            @Override
            public void run() {
                if (sv != null) {
                    animateGestureWithXHandOffset(0, showcaseHandYClickOffset, 0, 0);
                }
            }
        };
        sv.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                showcaseView.removeCallbacks(clickOnQuickClockRunable);
                sv = null;
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                showcaseView.postDelayed(clickOnQuickClockRunable, 1500);
            }

        });
        sv.setShowcaseIndicatorScale(0.7f);
        sv.show();
    }

}
