/*
 * Adds a single showcase to the shared tutorial helper that points at the time graph view on the
 * add-item screen, without a dismiss button.
 */
package com.draririx.talkingclock.ui.tutorial;

import android.app.Activity;
import android.view.View;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.draririx.talkingclock.lib.R;

public class AddTalkingItemActivityTutorialHelper extends ShowcaseTutorialHelper {

    public AddTalkingItemActivityTutorialHelper(Activity activity) {
        super(activity);
    }

    public void showAtTimeGraphView(final View view) {
        // Setup is deferred with view.post so the showcase is inserted after the view is attached
        // and laid out. This helper does not check hasShot.
        view.post(new Runnable() {
            @Override
            public void run() {
                mOptions.showcaseId = SHOWCASE_ADD_TALKING_ITEM_TIME_GRAPH_VIEW;
                mOptions.noButton = true;
                sv = ShowcaseView.insertShowcaseView(view, mActivity,
                        R.string.add_talking_item_showcase_time_graph_title, R.string.add_talking_item_showcase_time_graph_desc, mOptions);
                sv.setShowcaseIndicatorScale(0.7f);
                sv.show();
            }
        });

    }

}
