/*
 * Application base class that records which market and version the app runs as, and hands out one
 * analytics tracker per application object.
 */
package com.draririx.timeinthedark.application;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.draririx.nightclockbase.R;

public class MyApplication extends Application {

    public enum Market {
        GooglePlay, Amazon;
    }

    public enum Version {
        Free, Full;
    }

    /**
     * Static and shared by the whole process; onCreate switches the version to Full only for the
     * pro package name, and no code here changes the market.
     */
    public static Market appMarket = Market.GooglePlay;

    public static Version version = Version.Free;

    private boolean isSensorServiceRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The pro package is the full version
        if  ("com.draririx.nightclockpro".equals(getApplicationContext().getPackageName())) {
            version = Version.Full;
        }
    }

    private Tracker tracker;

    /**
     * Synchronized lazy creation gives concurrent callers the same tracker, built from the global
     * tracker configuration.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    /**
     * Returns null when the context is null or when neither it nor its application context is this
     * class.
     */
    public static Tracker getTracker(Context context) {
        MyApplication app = null;
        if (context instanceof MyApplication) {
            app = (MyApplication) context;
        } else if (context != null && context.getApplicationContext() instanceof MyApplication) {
            app = (MyApplication) context.getApplicationContext();
        }
        return app != null ? app.getTracker() : null;
    }

    /**
     * Both accessors lock on the application object so the flag is read and written consistently
     * across threads.
     */
    synchronized public boolean isSensorServiceRunning() {
        return isSensorServiceRunning;
    }

    synchronized public void setSensorServiceRunning(boolean isSensorServiceRunning) {
        this.isSensorServiceRunning = isSensorServiceRunning;
    }
}
