/*
 * A span preset to the bold Roboto font asset; its parcel constructor restores the path through
 * the superclass instead.
 */
package com.draririx.libs.util.typeface;

import android.os.Parcel;
import android.os.Parcelable;

public class RobotoBoldTypeface extends TypefaceResourceSpan {
    static final Parcelable.Creator<TypefaceResourceSpan> CREATOR =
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

    public RobotoBoldTypeface() {
        super("fonts/Roboto-Bold.ttf");
    }

    /**
     * The asset path is read back from the parcel, so the path written by writeToParcel decides
     * the font.
     */
    public RobotoBoldTypeface(Parcel src) {
        super(src);
    }
}
