// Stand-in for VolleyPlus (dev.dworks.libs:volleyplus, not served here): com.android.volley.Request,
// the base of every request; its headers, form params, priority and retry policy drive RequestQueue.
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * Holds a request's method, URL, priority and retry policy. RequestQueue reads getHeaders and
 * getBody to send the request, and compareTo orders pending requests by higher priority first and
 * then by the sequence number that add assigns.
 */
public abstract class Request<T> implements Comparable<Request<T>>
{
    public interface Method
    {
        int GET = 0;
        int POST = 1;
    }

    /**
     * Higher priorities leave the queue first; equal ones keep the order they were added in.
     */
    public enum Priority
    {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Priority priority = Priority.NORMAL;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    private int sequence;

    public Request(int method, String url, Response.ErrorListener errorListener)
    {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod()
    {
        return method;
    }

    public String getUrl()
    {
        return url;
    }

    public Map<String, String> getHeaders() throws AuthFailureError
    {
        return Collections.emptyMap();
    }

    /**
     * The form fields of a POST; null sends no body.
     */
    protected Map<String, String> getParams() throws AuthFailureError
    {
        return null;
    }

    public String getBodyContentType()
    {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * getParams() form-encoded in UTF-8, or null when there are none.
     */
    public byte[] getBody() throws AuthFailureError
    {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty())
            return null;
        StringBuilder body = new StringBuilder();
        try
        {
            for (Map.Entry<String, String> param : params.entrySet())
            {
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            return body.toString().getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public void setPriority(Priority priority)
    {
        this.priority = priority;
    }

    public Priority getPriority()
    {
        return priority;
    }

    public Request<?> setRetryPolicy(DefaultRetryPolicy retryPolicy)
    {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DefaultRetryPolicy getRetryPolicy()
    {
        return retryPolicy;
    }

    void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error)
    {
        if (errorListener != null)
            errorListener.onErrorResponse(error);
    }

    @Override
    public int compareTo(Request<T> other)
    {
        Priority left = getPriority();
        Priority right = other.getPriority();
        return left == right ? sequence - other.sequence : right.ordinal() - left.ordinal();
    }
}
