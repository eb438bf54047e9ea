// Stand-in for the bug-reporting SDK's class (Instabug, not served here): tracks the resumed activity.
package com.instabug.library.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class InstabugInternalTrackingDelegate implements Application.ActivityLifecycleCallbacks {
    private static final InstabugInternalTrackingDelegate instance = new InstabugInternalTrackingDelegate();
    private Activity currentActivity;

    public static InstabugInternalTrackingDelegate getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
