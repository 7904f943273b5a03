/*
 * Applies a font loaded from an asset path to a stretch of text, in measuring and drawing alike,
 * and can be sent through a Parcel by writing just that path; on read the font is fetched again
 * through the shared typeface cache.
 */
package com.draririx.libs.util.typeface;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceResourceSpan extends MetricAffectingSpan implements Parcelable {
    public static final Parcelable.Creator<TypefaceResourceSpan> CREATOR =
            new Parcelable.Creator<TypefaceResourceSpan>() {
                @Override
                public TypefaceResourceSpan createFromParcel(Parcel in) {
                    return new TypefaceResourceSpan(in);
                }

                @Override
                public TypefaceResourceSpan[] newArray(int size) {
                    return new TypefaceResourceSpan[size];
                }
            };
    private Typeface tf;
    private String resourceName;

    public TypefaceResourceSpan(String resourceName) {
        this.resourceName = resourceName;
        tf = MyTypefaceManager.getTypeface(resourceName);
    }

    /**
     * Reads the single string that writeToParcel writes, so both must keep the same order if
     * fields are added.
     */
    public TypefaceResourceSpan(Parcel src) {
        resourceName = src.readString();
        tf = MyTypefaceManager.getTypeface(resourceName);
    }

    public int getSpanTypeId() {
        int SPAN_TYPE_ID = 123456;
        return SPAN_TYPE_ID;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceName);
    }

    @Override public void updateMeasureState(TextPaint p) {
        // Fake bold/italic when the current typeface lacks a style the span's typeface has
        Typeface oldStyle = p.getTypeface();
        if (oldStyle != null && !oldStyle.isBold() && tf != null && tf.isBold()) {
            p.setFakeBoldText(true);
        }
        if (oldStyle != null && !oldStyle.isItalic() && tf != null && tf.isItalic()) {
            // A negative skew slants glyphs to the right, standing in for the italic style the old
            // typeface lacks.
            p.setTextSkewX(-0.25f);
        }
        p.setTypeface(tf);
    }

    /**
     * Repeats the measuring logic so drawn text matches the widths computed in updateMeasureState;
     * if tf is null, no faking happens and null is set as the typeface.
     */
    @Override public void updateDrawState(TextPaint tp) {
        Typeface oldStyle = tp.getTypeface();
        if (oldStyle != null && !oldStyle.isBold() && tf != null && tf.isBold()) {
            tp.setFakeBoldText(true);
        }
        if (oldStyle != null && !oldStyle.isItalic() && tf != null && tf.isItalic()) {
            tp.setTextSkewX(-0.25f);
        }
        tp.setTypeface(tf);
    }
}
