// Stand-in for ShowcaseView: a plain dimmed overlay on the activity's content with the title and text,
// hidden by its OK button (or by a tap when it has no button); one-shot ids are remembered as
// "hasShot"+id in the "showcase_internal" preferences and not shown again. No ring or hand is drawn.
package com.github.espiandev.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShowcaseView extends FrameLayout implements View.OnClickListener {

    public static class ConfigOptions {
        public int showcaseId;
        public boolean noButton;
        public int insert;
        public int shotType;
    }

    public interface OnShowcaseEventListener {

        void onShowcaseViewHide(ShowcaseView showcaseView);

        void onShowcaseViewShow(ShowcaseView showcaseView);
    }

    private static final String PREFS_SHOWCASE_INTERNAL = "showcase_internal";

    private final Activity activity;
    private final View target;
    private final int showcaseId;
    private final int shotType;
    private final LinearLayout box;
    private OnShowcaseEventListener listener;

    private ShowcaseView(Activity activity, View target, int titleRes, int detailRes, ConfigOptions options) {
        super(activity);
        this.activity = activity;
        this.target = target;
        // The options object is shared and changed by the caller between showcases, so keep copies.
        showcaseId = options.showcaseId;
        shotType = options.shotType;
        setBackgroundColor(0x99000000);
        setClickable(true);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.DKGRAY);
        box.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setText(activity.getString(titleRes) + "\n\n" + activity.getString(detailRes));
        box.addView(text);
        if (options.noButton) {
            setOnClickListener(this);
        } else {
            Button button = new Button(activity);
            button.setText(android.R.string.ok);
            button.setOnClickListener(this);
            box.addView(button);
        }
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public static ShowcaseView insertShowcaseView(View viewToShowcase, Activity activity, int title,
            int detailText, ConfigOptions options) {
        return new ShowcaseView(activity, viewToShowcase, title, detailText, options);
    }

    public static ShowcaseView insertShowcaseView(int viewId, Activity activity, int title,
            int detailText, ConfigOptions options) {
        return insertShowcaseView(activity.findViewById(viewId), activity, title, detailText, options);
    }

    /**
     * The type and itemId are ignored here and the overlay gets no target, whereas ShowcaseView
     * points the showcase at the given action-bar item.
     */
    public static ShowcaseView insertShowcaseViewWithType(int type, int itemId, Activity activity, int title,
            int detailText, ConfigOptions options) {
        return new ShowcaseView(activity, null, title, detailText, options);
    }

    public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing in this stub; ShowcaseView scales its showcase ring by this factor.
     */
    public void setShowcaseIndicatorScale(float scale) {
    }

    /**
     * Does nothing in this stub; ShowcaseView animates a hand gesture between these offsets
     * relative to the target.
     */
    public void animateGesture(float offsetStartX, float offsetStartY, float offsetEndX, float offsetEndY) {
    }

    public void show() {
        if (shotType == 1 && activity.getSharedPreferences(PREFS_SHOWCASE_INTERNAL, Context.MODE_PRIVATE)
                .getBoolean("hasShot" + showcaseId, false)) {
            return;
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Once laid out, the text goes to the half of the screen away from the target.
        post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    int[] targetXY = new int[2];
                    int[] overlayXY = new int[2];
                    target.getLocationInWindow(targetXY);
                    getLocationInWindow(overlayXY);
                    boolean targetLow = targetXY[1] - overlayXY[1] + target.getHeight() / 2 > getHeight() / 2;
                    ((LayoutParams) box.getLayoutParams()).gravity = targetLow ? Gravity.TOP : Gravity.BOTTOM;
                    box.requestLayout();
                }
            }
        });
        if (listener != null) {
            listener.onShowcaseViewShow(this);
        }
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onShowcaseViewHide(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (shotType == 1) {
            activity.getSharedPreferences(PREFS_SHOWCASE_INTERNAL, Context.MODE_PRIVATE).edit()
                    .putBoolean("hasShot" + showcaseId, true).apply();
        }
        hide();
    }
}
