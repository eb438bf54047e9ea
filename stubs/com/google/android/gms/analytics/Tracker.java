// Stand-in for play-services-analytics (Google Analytics v4; its implementation is not served here):
// Tracker. Hits are only recorded: kept in a list and written to the log under the tag "GAv4".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker
{
    private final Map<String, String> params = new HashMap<String, String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId)
    {
        params.put("&tid", trackingId);
    }

    public void setScreenName(String screenName)
    {
        params.put("&cd", screenName);
    }

    /**
     * The hit with the tracker's own values (tracking id, screen name) added.
     */
    public void send(Map<String, String> hit)
    {
        Map<String, String> recorded = new HashMap<String, String>(params);
        recorded.putAll(hit);
        hits.add(recorded);
        Log.i("GAv4", "Hit: " + recorded);
    }
}
