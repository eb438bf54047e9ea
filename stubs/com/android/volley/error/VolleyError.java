// Stand-in for VolleyPlus (dev.dworks.libs:volleyplus, not served here): com.android.volley.error.VolleyError,
// a failed request: a non-2xx reply (networkResponse set) or the exception that stopped it.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class VolleyError extends Exception
{
    public final NetworkResponse networkResponse;

    public VolleyError()
    {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response)
    {
        super("HTTP " + response.statusCode);
        networkResponse = response;
    }

    public VolleyError(Throwable cause)
    {
        super(cause);
        networkResponse = null;
    }
}
