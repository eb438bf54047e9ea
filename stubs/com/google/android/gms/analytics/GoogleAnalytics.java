// Stand-in for play-services-analytics (Google Analytics v4; its implementation is not served here):
// GoogleAnalytics, the factory of trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context)
    {
        return instance;
    }

    public Tracker newTracker(String trackingId)
    {
        return new Tracker(trackingId);
    }
}
