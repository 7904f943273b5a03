// Stand-in for Google Mobile Ads' AdListener: not the real ad service; callbacks that are never fired.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
