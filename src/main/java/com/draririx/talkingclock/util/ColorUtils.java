/*
 * Picks display colours for talking periods from a colour resource array loaded once into a static
 * cache. A period's own colour index wins when set. Otherwise the colour is interpolated between
 * the item's colour and its partner in the second half of the array, stepped by the period's
 * position in the item's list, and optionally greyed.
 */
package com.draririx.talkingclock.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;

public class ColorUtils {

    /**
     * Positions at or beyond this step count all reach the end colour.
     */
    public static final int COLOR_GRADIENT_STEPS = 4;

    /**
     * Filled lazily from whichever context is used first and kept for the life of the process.
     */
    private static int[] colorsArray;

    public static int getColorForPeriod(final Context context,
                                        TalkingItem item,
                                        TalkingPeriod talkingPeriodDBO) {
        return getColorForPeriod(context, item, talkingPeriodDBO, false);
    }

    public static int getColorForPeriod(final Context context,
                                        TalkingItem item,
                                        TalkingPeriod talkingPeriodDBO, boolean grayedColor) {
        // Check if period colorIndex is -1, that means need to get colorIndex and gradient of it based
        // on item. Otherwise return color for colorIndex, is shows that user manually changed color index
        if (talkingPeriodDBO != null && talkingPeriodDBO.getColorIndex() >= 0) {
            // An explicit index bypasses both the gradient and grayedColor.
            return getColorForIndex(context, talkingPeriodDBO.getColorIndex());
        } else {
            // The end colour comes from the same index offset by half the array.
            int startColor = getColorForIndex(context, item.getColorIndex());
            // The partner colour sits half the array further on, e.g. with 20 colours index 3
            // pairs with 13.
            int endColor = getColorForIndex(context,
                    item.getColorIndex() + getUniqueColorsCount(context));
            if (item != null && item.getTalkingPeriods() != null) {
                int colorsGradientPosition = item.getTalkingPeriods().indexOf(talkingPeriodDBO);
                // A period not in the list, such as one not yet added, takes the position after
                // the existing ones.
                if (colorsGradientPosition < 0) {
                    colorsGradientPosition = item.getTalkingPeriods().size();
                }
                int startRed = Color.red(startColor);
                int startGreen = Color.green(startColor);
                int startBlue = Color.blue(startColor);
                int endRed = Color.red(endColor);
                int endGreen = Color.green(endColor);
                // Start red 200, end red 100 and position 2 give 200 - 100 * 2 / 4 = 150; position
                // 6 is clamped to 4 and gives 100.
                startRed = getValueForGradient(startRed, endRed, colorsGradientPosition);
                startGreen = getValueForGradient(startGreen, endGreen, colorsGradientPosition);
                startBlue = getValueForGradient(startBlue, Color.blue(endColor), colorsGradientPosition);
                if (grayedColor) {
                    return getColorGrayed(startRed, startGreen, startBlue);
                } else {
                    return Color.rgb(startRed, startGreen, startBlue);
                }
            } else {
                return startColor;
            }
        }
    }

    /**
     * Converts color R, G and B values to grayed variant of same color:
     * 7/8 of the average gray level mixed with 1/8 of the original channel value.
     */
    private static int getColorGrayed(int r, int g, int b) {
        // The average is taken in integers before scaling: r=200, g=100, b=0 gives 100 * 7 / 8 =
        // 87.5, so the result is (112, 99, 87). Channels stay within 0–255, since 255 maps to 223
        // + 31.
        float grayLevel = (r + g + b) / 3 * 7 / 8.0f;
        return Color.rgb((int) grayLevel + r / 8, (int) grayLevel + g / 8, (int) grayLevel + b / 8);
    }

    /**
     * Helper method to calculate value for gradient at gradientPosition
     */
    private static final int getValueForGradient(int fromValue, int toValue, int gradientPosition) {
        return (int) (fromValue + (toValue - fromValue) * Math.min(gradientPosition,
                COLOR_GRADIENT_STEPS) / (float) COLOR_GRADIENT_STEPS);
    }

    private static int[] getColorsArray(final Context context) {
        TypedArray colors = context.getResources().obtainTypedArray(R.array.colors);
        int[] colorsArray = new int[colors.length()];
        for (int i = 0; i < colors.length(); i++) {
            // Entries that do not resolve to a colour default to 0.
            int color = colors.getColor(i, 0);
            colorsArray[i] = color;
        }
        colors.recycle();
        return colorsArray;
    }

    public static int getColorsCount(final Context context) {
        if (colorsArray == null) {
            colorsArray = getColorsArray(context);
        }
        return colorsArray.length;
    }

    public static int getUniqueColorsCount(final Context context) {
        // Integer division; getColorForPeriod treats the first half as start colours and this
        // count as the offset to their end colours.
        return getColorsCount(context) / 2;
    }

    public static int getColorForIndex(final Context context, int index) {
        if (colorsArray == null) {
            colorsArray = getColorsArray(context);
        }
        if (index < 0) {
            index = 0;
        }
        // Negative indexes clamp to 0 and larger ones wrap, e.g. 23 with 20 colours gives index 3.
        return colorsArray[index % colorsArray.length];
    }
}
