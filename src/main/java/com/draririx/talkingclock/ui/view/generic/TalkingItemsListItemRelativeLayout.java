/*
 * Tracks a Switch child and an enlarged touch box around it, and tells a listener when a touch
 * starts inside that box and again when any touch ends or is cancelled. addView records the
 * Switch, onLayout recomputes the box after each layout, and onTouchEvent tests down events
 * against the box from the latest layout. The listener gets true on a qualifying down event and
 * false on every up or cancel.
 */
package com.draririx.talkingclock.ui.view.generic;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.draririx.libs.util.Utils;

/**
 * RelativeLayout that tells a listener when a touch starts close to its Switch child,
 * so that sliding of the list item can be suspended until the touch ends.
 */
public class TalkingItemsListItemRelativeLayout extends RelativeLayout {
    private OnSlidingViewProtectionEnabled onSlidingViewProtectionEnabled;
    private View switchView;
    /**
     * Hit area in this layout's coordinates; it stays empty until a Switch has been laid out, so
     * no down event matches before then.
     */
    private Rect switchViewRect; 
    
    public TalkingItemsListItemRelativeLayout(Context context) {
        super(context);
        init();
    }

    public TalkingItemsListItemRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TalkingItemsListItemRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }   
    
    private void init(){
        switchViewRect = new Rect();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only a Switch added on API 14 or above is tracked; if several are added, the last one is
        // kept.
        if (Utils.isICSOrAbove() && child instanceof Switch) //API 14        
            switchView = child;
        super.addView(child, index, params);
    }

    public void setOnSlidingViewProtectionEnabled(OnSlidingViewProtectionEnabled onSlidingViewProtectionEnabled) {
        this.onSlidingViewProtectionEnabled = onSlidingViewProtectionEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Event coordinates are relative to this layout, the same frame that getHitRect
                // fills in for a child.
                if (switchViewRect.contains((int)event.getX(), (int)event.getY())) {
                    if (onSlidingViewProtectionEnabled != null) {
                        onSlidingViewProtectionEnabled.onSlidingViewProtectionEnabled(true);
                        // The superclass still sees the down event, but true is returned so the
                        // rest of the gesture is delivered here.
                        super.onTouchEvent(event);
                        return true;
                    } 
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onSlidingViewProtectionEnabled != null) {
                    onSlidingViewProtectionEnabled.onSlidingViewProtectionEnabled(false);
                }  
                return super.onTouchEvent(event);
            
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (switchView != null && switchViewRect != null) {
            // enlarge the switch's hit area on every side
            switchView.getHitRect(switchViewRect);
            // Math.max(0, 100) is always 100, so the box grows by 100 pixels on each side: a 40x40
            // switch at left 200, top 10 gives left 100, top -90, right 340, bottom 150.
            switchViewRect.top -= Math.max(0, 100);
            switchViewRect.bottom += Math.max(0, 100);
            switchViewRect.left -= Math.max(0, 100);
            switchViewRect.right += Math.max(0, 100);
        } 
        
    }

    public static interface OnSlidingViewProtectionEnabled {
        /**
         * Called with true when a touch starts near the switch and with false whenever a touch
         * ends or is cancelled.
         */
        void onSlidingViewProtectionEnabled(boolean enabled);
    }
}
