// Stand-in for the bug-reporting SDK's entry class (Instabug, not served here): keeps the application
// context and starts tracking the current activity.
package com.instabug.library;

import android.app.Application;
import android.content.Context;

import com.instabug.library.tracking.InstabugInternalTrackingDelegate;

public final class Instabug {
    private static Context applicationContext;

    public static void init(Application application) {
        applicationContext = application;
        application.registerActivityLifecycleCallbacks(InstabugInternalTrackingDelegate.getInstance());
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
