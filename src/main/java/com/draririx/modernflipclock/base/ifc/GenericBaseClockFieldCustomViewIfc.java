package com.draririx.modernflipclock.base.ifc;

import android.view.View;
import android.view.ViewGroup;

/**
 * A field of the clock (hours, minutes or seconds). Its implementations are Views.
 */
public interface GenericBaseClockFieldCustomViewIfc {

    void setIsHoursType();

    void refreshTime(int newTimeFieldValue, String newTimeValueString);

    void refreshTimeWithAnimation(boolean goesUp, boolean isFlickerMode, int timeFieldValue, String valueString, int newTimeFieldValue, String newValueString);

    void refreshTheSameTimeWithAnimation(boolean goesUp, boolean isFlickerMode, int originalTimeFieldValue, String originalValueString);

    void setOnTouchListener(View.OnTouchListener l);

    ViewGroup.LayoutParams getLayoutParams();

    void setLayoutParams(ViewGroup.LayoutParams params);
}
