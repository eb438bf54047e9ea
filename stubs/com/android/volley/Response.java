// Stand-in for VolleyPlus (dev.dworks.libs:volleyplus, not served here): com.android.volley.Response,
// a parsed result and the listener interfaces that receive results and errors on the main thread.
package com.android.volley;

import com.android.volley.error.VolleyError;

public class Response<T>
{
    public interface Listener<T>
    {
        void onResponse(T response);
    }

    public interface ErrorListener
    {
        void onErrorResponse(VolleyError error);
    }

    public final T result;

    private Response(T result)
    {
        this.result = result;
    }

    public static <T> Response<T> success(T result)
    {
        return new Response<T>(result);
    }
}
