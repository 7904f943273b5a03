/*
 * Stores the application instance in a static field on creation, so code without a Context can
 * fetch one through the static getter.
 */
package com.draririx.libs;

import android.app.Application;
import android.content.Context;

public class StaticContextApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        appContext = this;
        super.onCreate();
    }

    public static Context getAppContext() {
        return appContext;
    }

}
