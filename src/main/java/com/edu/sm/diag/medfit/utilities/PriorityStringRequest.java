/*
 * A Volley string request whose queue priority lives in its own field, so setPriority can change
 * it. The queue reads it through getPriority when ordering pending requests.
 */
package com.edu.sm.diag.medfit.utilities;

import com.android.volley.Response;
import com.android.volley.request.StringRequest;

public class PriorityStringRequest extends StringRequest
{
    /**
     * HIGH unless setPriority is called, as sendButtonClickAction does with NORMAL.
     */
    private Priority priority = Priority.HIGH;

    public PriorityStringRequest(int method, String url, Response.Listener<String> listener,
                                 Response.ErrorListener errorListener)
    {
        super(method, url, listener, errorListener);
    }

    @Override
    public void setPriority(Priority priority) throws IllegalStateException
    {
        this.priority = priority;
    }

    @Override
    public Priority getPriority()
    {
        return priority;
    }
}
