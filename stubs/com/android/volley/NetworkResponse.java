// Stand-in for VolleyPlus (dev.dworks.libs:volleyplus, not served here): com.android.volley.NetworkResponse,
// the status, body and headers of one HTTP reply.
package com.android.volley;

import java.util.Map;

public class NetworkResponse
{
    public final int statusCode;
    public final byte[] data;
    /**
     * Looked up without regard to case.
     */
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers)
    {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
