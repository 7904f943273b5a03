/*
 * Builds the clock's time fields as flip tiles: createTimeFieldView returns a new
 * ModernFlipClockFieldBaseView for each field type, and for hours and minutes sets a large camera
 * distance so their rotationX flip is drawn with little perspective stretch.
 */
package com.draririx.modernflipclock.base.view.watchface;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.draririx.libs.util.Utils;
import com.draririx.modernflipclock.base.ifc.GenericBaseClockFieldCustomViewIfc;
import com.draririx.modernflipclock.base.view.GenericClockBaseView;

public class ModernFlipClockBaseView extends GenericClockBaseView
{

    public ModernFlipClockBaseView(Context context)
    {
        super(context);
    }

    public ModernFlipClockBaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ModernFlipClockBaseView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Only the hours and minutes fields get a far camera distance for their rotationX flip; the
     * seconds field keeps the default.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    protected GenericBaseClockFieldCustomViewIfc createTimeFieldView(int fieldType)
    {
        //-------- create field view
        ModernFlipClockFieldBaseView fieldView = new ModernFlipClockFieldBaseView(getContext());

        //---------- setup cam distance
        if (fieldType == FIELD_TYPE_HOURS || fieldType == FIELD_TYPE_MINUTES)
        {
            // setCameraDistance only exists from API 12, so older devices skip it and keep the
            // default distance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            {
                // The 2500 is first passed through Utils.getPixelsF, so the distance the view
                // receives depends on that conversion for the current context.
                fieldView.setCameraDistance(Utils.getPixelsF(getContext(), 2500.0f));
            }
        }
        return fieldView;
    }

}
