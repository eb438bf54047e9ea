// Stand-in for VolleyPlus (dev.dworks.libs:volleyplus, not served here): com.android.volley.toolbox.Volley,
// the factory of a started RequestQueue.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley
{
    public static RequestQueue newRequestQueue(Context context)
    {
        RequestQueue queue = new RequestQueue();
        queue.start();
        return queue;
    }
}
