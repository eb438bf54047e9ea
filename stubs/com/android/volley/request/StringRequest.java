// Stand-in for VolleyPlus (dev.dworks.libs:volleyplus, not served here): com.android.volley.request.StringRequest,
// a request whose reply body is handed to the listener as text (charset from Content-Type, else UTF-8).
package com.android.volley.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String>
{
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        // With no charset in Content-Type the text is read as UTF-8 here, whereas Volley's
        // StringRequest uses ISO-8859-1; Volley also attaches a cache entry, this stub none.
        String charset = "UTF-8";
        String contentType = response.headers.get("Content-Type");
        if (contentType != null)
        {
            for (String part : contentType.split(";"))
            {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset"))
                    charset = pair[1].trim();
            }
        }
        try
        {
            return Response.success(new String(response.data, charset));
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("Volley", "Charset " + charset + ": " + e);
            return Response.success(new String(response.data));
        }
    }

    @Override
    protected void deliverResponse(String response)
    {
        if (listener != null)
            listener.onResponse(response);
    }
}
