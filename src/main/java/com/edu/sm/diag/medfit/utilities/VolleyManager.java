/*
 * A lazy singleton that owns the app's single Volley RequestQueue, and the network helpers add
 * their requests to it. getInstance is synchronized, so concurrent first calls still create one
 * instance. Only the first caller's context is used, and later contexts are ignored.
 */
package com.edu.sm.diag.medfit.utilities;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public final class VolleyManager
{
    private static VolleyManager instance = null;
    private static Context appContext;
    private RequestQueue requestQueue;

    public static synchronized VolleyManager getInstance(Context context)
    {
        if (null == instance)
            instance = new VolleyManager(context);
        return instance;
    }

    private VolleyManager(Context context)
    {
        VolleyManager.appContext = context;

        // Build and start the request queue, cached in the app's "volley" cache folder
        if (requestQueue == null)
        {
            Context applicationContext = appContext.getApplicationContext();
            // Using the application context keeps the long-lived queue from holding on to an
            // activity.
            requestQueue = Volley.newRequestQueue(applicationContext);
        }
    }

    public <T> void addToRequestQueue(Request<T> req)
    {
        requestQueue.add(req);
    }
}
