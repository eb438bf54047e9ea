// Stand-in for VolleyPlus (dev.dworks.libs:volleyplus, not served here): com.android.volley.DefaultRetryPolicy,
// the timeout of each attempt and how many timed-out attempts are tried again.
package com.android.volley;

import com.android.volley.error.VolleyError;

public class DefaultRetryPolicy
{
    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    /**
     * 2.5 s per attempt, one retry.
     */
    public DefaultRetryPolicy()
    {
        this(2500, 1, 1f);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier)
    {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout()
    {
        return currentTimeoutMs;
    }

    /**
     * Counts one more attempt and lengthens the timeout; throws the error once retries are used up.
     */
    public void retry(VolleyError error) throws VolleyError
    {
        currentRetryCount++;
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        if (currentRetryCount > maxNumRetries)
            throw error;
    }
}
