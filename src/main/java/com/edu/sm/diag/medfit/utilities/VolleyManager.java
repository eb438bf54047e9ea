package com.edu.sm.diag.medfit.utilities;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.android.volley.Request;
import com.android.volley.cache.DiskBasedCache;
import com.android.volley.g;
import com.android.volley.misc.i;

import java.io.File;

/**
 * A single request queue for the whole process.
 */
public final class VolleyManager
{
    private static VolleyManager instance = null;
    private static Context appContext;
    private g requestQueue;

    /**
     * Only the first caller's context is used. Contexts passed later are ignored.
     */
    public static synchronized VolleyManager getInstance(Context context)
    {
        if (null == instance)
            instance = new VolleyManager(context);
        return instance;
    }

    private VolleyManager(Context context)
    {
        // Keeps the first context in a static field for the process's lifetime.
        VolleyManager.appContext = context;

        // Build and start the request queue, cached in the app's "volley" cache folder
        if (requestQueue == null)
        {
            // The queue is built from the application context, not the caller's.
            Context applicationContext = appContext.getApplicationContext();
            File cacheDir = new File(applicationContext.getCacheDir(), "volley");
            com.android.volley.toolbox.e stack = i.c() ? new com.android.volley.toolbox.f()
                    : new com.android.volley.toolbox.c(AndroidHttpClient.newInstance(com.android.volley.misc.f.a(applicationContext)));
            com.android.volley.toolbox.a_2 network = new com.android.volley.toolbox.a_2(stack);
            g queue = new g(new DiskBasedCache(cacheDir), network, (byte) 0);
            queue.a();
            requestQueue = queue;
        }
    }

    public <T> void addToRequestQueue(Request<T> req)
    {
        // Throws if the queue is null, which can only happen if construction failed.
        requestQueue.a(req);
    }
}
