/*
 * Loads fonts from the app's assets by asset path and keeps them in a static map so each path is
 * read once; a failed load stores null, which later reads as a miss, so the next call tries again.
 */
package com.draririx.libs.util.typeface;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.draririx.libs.StaticContextApplication;

import java.util.HashMap;

public class MyTypefaceManager {
    private static final HashMap<String, Typeface> typefaceMap = new HashMap<>();

    public static Typeface getTypeface(final String name) {
        Typeface tf = typefaceMap.get(name);
        if (tf == null) {
            tf = createTypeface(name);
            typefaceMap.put(name, tf);
        }

        return tf;
    }

    private static Typeface createTypeface(String assetPath) {
        Context c = StaticContextApplication.getAppContext();
        // Returns null when no app context or asset manager is available yet.
        if (c == null) return null;
        AssetManager am = c.getAssets();
        if (am == null) return null;

        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(am, assetPath);
        } catch (Exception e) {
        }
        return tf;
    }
}
