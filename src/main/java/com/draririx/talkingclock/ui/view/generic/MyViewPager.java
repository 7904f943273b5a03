/*
 * ViewPager whose touch handling can be switched off. While setScrollingBlocked(true) is in effect
 * it neither intercepts nor consumes touch events, so swiping between pages stops while child
 * views still receive touches.
 */
package com.draririx.talkingclock.ui.view.generic;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
    private boolean isScrollingBlocked;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isScrollingBlocked)
            return super.onTouchEvent(event);
        // Returning false consumes nothing, so the pager does not move.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isScrollingBlocked)
            return super.onInterceptTouchEvent(event);
        return false;
    }

    public void setScrollingBlocked(boolean scrollingBlocked) {
        this.isScrollingBlocked = scrollingBlocked;
    }
}
