/*
 * Fills its bounds with a rounded rectangle whose color comes from a resource color list, picked
 * by index. The list is loaded once into a static array shared by all instances, and setColorIndex
 * repaints with another entry.
 */
package com.draririx.modernflipclock.base.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.lib.R;

public class ColorRoundRectDrawable extends Drawable {

    private final Paint framePaint = new Paint();

    private final RectF frameBounds;

    /**
     * Filled on first use from the first Context passed in, then kept for the life of the process.
     */
    private static int[] colorsArray;

    private final float roundRectRadius;

    private final float antiAliasingBorderSize;

    public ColorRoundRectDrawable(Context context, int colorIndex) {
        framePaint.setColor(getColorForIndex(context, colorIndex));
        framePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        framePaint.setAntiAlias(true);
        framePaint.setDither(true);
        framePaint.setFilterBitmap(true);
        frameBounds = new RectF();
        roundRectRadius = Utils.getPixelsF(context, 5f);
        antiAliasingBorderSize = 1f;
    }

    public void setColorIndex(Context context, int colorIndex) {
        framePaint.setColor(getColorForIndex(context, colorIndex));
        invalidateSelf();
    }

    private int getColorForIndex(Context context, int colorIndex) {
        if (colorsArray == null) {
            colorsArray = getColorsArray(context);
        }

        // Negative indices map to the first color and larger ones wrap: with 5 colors, index 7
        // gives 2 and -3 gives 0; an empty list would make the modulo throw.
        if (colorIndex < 0) {
            colorIndex = 0;
        }

        return colorsArray[colorIndex % colorsArray.length];
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        frameBounds.set(left, top, right, bottom);
        // Shrinks the shape by one pixel per side so the anti-aliased edge stays inside the
        // bounds, e.g. 0,0,100,50 becomes 1,1,99,49.
        frameBounds.inset(antiAliasingBorderSize, antiAliasingBorderSize);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(frameBounds, roundRectRadius, roundRectRadius, framePaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave pixels unpainted, so the result is never opaque.
        return PixelFormat.TRANSLUCENT;
    }

    private static int[] getColorsArray(Context context) {
        final TypedArray typedArray = context.getResources().obtainTypedArray(R.array.colors_clock);
        final int[] colorsArray = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            // Undefined entries read as 0.
            colorsArray[i] = typedArray.getColor(i, 0);
        }
        typedArray.recycle();
        return colorsArray;
    }
}
