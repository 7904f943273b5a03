package com.draririx.modernflipclock.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.draririx.modernflipclock.base.ifc.GenericBaseClockFieldCustomViewIfc;

/**
 * A square clock field showing its two digits centred, sized to the field.
 */
public abstract class GenericClockFieldBaseTextView extends TextView implements GenericBaseClockFieldCustomViewIfc {

    /**
     * True while a flip runs.
     */
    protected boolean isAnimating;

    public GenericClockFieldBaseTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public GenericClockFieldBaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public GenericClockFieldBaseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setIsHoursType() {
        // An hours field looks the same as the others.
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The clock sizes its fields to the screen, so the digits follow the field's height.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.6f);
    }
}
