// Stand-in for firebase-analytics (not served here): FirebaseAnalytics. Screens are only recorded, in
// the log under the tag "FA".
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics
{
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context)
    {
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride)
    {
        String screenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
        Log.i("FA", "Current screen: " + screenName + " (" + screenClass + ")");
    }
}
