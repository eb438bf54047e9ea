package com.edu.sm.diag.medfit;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: sets up the analytics libraries the screens log to.
 */
public class MyApp extends Application {
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // The screens' AppEventsLogger calls need the Facebook SDK initialised first.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * One tracker for the whole app, created on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null)
            tracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID");
        return tracker;
    }
}
