/*
 * Free-build application that starts Crashlytics crash reporting after the base setup.
 */
package com.draririx.timeinthedark.application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MyApplicationFree extends MyApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }
}
