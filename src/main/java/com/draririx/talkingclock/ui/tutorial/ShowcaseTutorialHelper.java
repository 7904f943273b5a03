/*
 * Base class for the tutorial helpers. It holds the current ShowcaseView in sv and one
 * ConfigOptions object that subclasses reuse by changing showcaseId before each insert. Showcases
 * are recorded as shot in the "showcase_internal" SharedPreferences, keyed "hasShot" plus the id.
 * saveAndHide, onBackPressed and hide act only on a showcase that is currently shown.
 */
package com.draririx.talkingclock.ui.tutorial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.ShowcaseView.ConfigOptions;
import com.draririx.libs.util.Utils;

public class ShowcaseTutorialHelper {

    /**
     * Each id forms its own preference key, e.g. 101 gives "hasShot101".
     */
    public static final int SHOWCASE_MAIN_MASTER_SWITCH = 100;
    public static final int SHOWCASE_MAIN_QUICK_CLOCK = 101;
    public static final int SHOWCASE_MAIN_ACTIVE_ITEMS = 102;

    public static final int SHOWCASE_ADD_TALKING_ITEM_TIME_GRAPH_VIEW = 300;

    /**
     * Converted to pixels once in the constructor and subtracted from the gesture x coordinates.
     */
    private final static int SHOWCASE_HAND_X_OFFSET_DP = 18;

    public static final int SHOWCASE_SHOW_CLOCK_QUICK_CLOCK2 = 200;

    protected ShowcaseView sv;
    protected final ConfigOptions mOptions = new ConfigOptions();
    protected final Activity mActivity;
    protected final int showcaseHandXOffsetPx;
    protected final int showcaseHandYClickOffset;
    /**
     * hasShot reads true only when this is 1, and markAsShot writes only when the options'
     * shotType is 1.
     */
    private static int SHOT_TYPE = 1;

    public ShowcaseTutorialHelper(Activity activity) {
        mActivity = activity;
        mOptions.insert = 0;
        mOptions.shotType = SHOT_TYPE;
        showcaseHandXOffsetPx = Utils.getPixels(mActivity, SHOWCASE_HAND_X_OFFSET_DP);
        showcaseHandYClickOffset = Utils.getPixels(mActivity, 20);
    }

    public void saveAndHide() {
        if (sv != null && sv.isShown()) {
            // Passing null to onClick dismisses the showcase as if it had been clicked.
            sv.onClick(null);
        }
    }

    /**
     * @return true if consumed, it means you should not close application
     */
    public boolean onBackPressed() {
        // Returns true only when a visible showcase was dismissed, telling the caller the back
        // press is consumed.
        if (sv != null && sv.isShown()) {
            sv.onClick(null);
            return true;
        }
        return false;
    }

    public void hide() {
        if (sv != null && sv.isShown()) {
            sv.hide();
        }
    }

    public void animateGestureWithXHandOffset(float x1, float y1, float x2, float y2) {
        // The offset is subtracted from both x values; with an offset of 36 px, x1 = 0 becomes
        // -36.
        sv.animateGesture(x1 - showcaseHandXOffsetPx, y1, x2 - showcaseHandXOffsetPx, y2);
    }

    public boolean hasShot(ConfigOptions options) {
        return hasShot(mActivity, options.showcaseId);
    }

    public static boolean hasShot(Context context, int showReqId) {
        // Reads through the application context, while markAsShot writes through the activity;
        // both open the same file name.
        return SHOT_TYPE == 1 &&
                context.getApplicationContext().getSharedPreferences("showcase_internal", Context.MODE_PRIVATE).
                        getBoolean("hasShot" + showReqId, false);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void markAsShot(ConfigOptions options) {
        if (options.shotType == 1) {
            SharedPreferences sharedPreferences = mActivity
                    .getSharedPreferences("showcase_internal", Context.MODE_PRIVATE);
            // apply() writes in the background on API 9 and later; older versions fall back to the
            // blocking commit().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                sharedPreferences.edit().putBoolean("hasShot" + options.showcaseId, true).apply();
            else
                sharedPreferences.edit().putBoolean("hasShot" + options.showcaseId, true).commit();
        }
    }
}
