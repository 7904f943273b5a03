/*
 * Shows a showcase on the start/end view of the clock screen with a dismiss button (noButton is
 * false). It does not check hasShot first, and the only work its listener does is clear sv when
 * the showcase is hidden.
 */
package com.draririx.talkingclock.ui.tutorial;

import android.app.Activity;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.draririx.talkingclock.lib.R;

public class ShowClockActivityTutorialHelper extends ShowcaseTutorialHelper {

    public ShowClockActivityTutorialHelper(Activity activity) {
        super(activity);
    }

    public void showStartEndView() {
        mOptions.showcaseId = SHOWCASE_SHOW_CLOCK_QUICK_CLOCK2;
        mOptions.noButton = false;
        // The target is given as a view id for the library to find in mActivity.
        sv = ShowcaseView.insertShowcaseView(
                R.id.startEndView,
                mActivity,
                R.string.show_clock_showcase_quick_clock_title,
                R.string.show_clock_showcase_quick_clock_desc, mOptions);

        sv.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                sv = null;
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

        });

        sv.setShowcaseIndicatorScale(0.7f);
        sv.show();
    }

}
