// Stand-in for VolleyPlus (dev.dworks.libs:volleyplus, not served here): com.android.volley.error.AuthFailureError,
// thrown by a request's getHeaders()/getParams() when it cannot authenticate; the request then fails with it.
package com.android.volley.error;

public class AuthFailureError extends VolleyError
{
}
