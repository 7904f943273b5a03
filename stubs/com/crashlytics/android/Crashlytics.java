// Stand-in for the Crashlytics kit: crash reporting is not rebuilt; an inert kit object.
package com.crashlytics.android;

public class Crashlytics {
}
