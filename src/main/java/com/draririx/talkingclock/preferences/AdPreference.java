/*
 * Preference whose whole row is the redirect banner layout rather than the standard title and
 * summary view.
 */
package com.draririx.talkingclock.preferences;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draririx.talkingclock.lib.R;

public class AdPreference extends Preference {

    public AdPreference(Context context) {
        super(context);
    }


    @Override
    protected View onCreateView(ViewGroup parent) {
        // A null parent means the banner's root gets no layout params from the list.
        return LayoutInflater.from(getContext()).inflate(R.layout.redirect_banner_layout, null);
    }
}
