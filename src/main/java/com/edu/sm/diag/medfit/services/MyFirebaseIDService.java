/*
 * Handles a Firebase instance-ID token refresh. It first saves the new token in the user's session
 * preferences, then posts it to the backend as an update_instance_id request. The save is
 * committed before the request is queued, so the local copy is kept even if the POST fails, and
 * failures are only logged. The request is authenticated by headers built from the session's user
 * id and gender code, and by the session's API key in the form body.
 */
package com.edu.sm.diag.medfit.services;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.Response;
import com.edu.sm.diag.medfit.utilities.HelperMethods;
import com.edu.sm.diag.medfit.utilities.PriorityStringRequest;
import com.edu.sm.diag.medfit.utilities.VolleyManager;
import com.edu.sm.diag.medfit.utilities.requests.RequestParams;
import com.edu.sm.diag.medfit.utilities.preferences.UserSession;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseIDService extends FirebaseInstanceIdService
{
    private final String instanceTag = "InstanceService";

    @Override
    public void onTokenRefresh()
    {
        final String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        final UserSession session = new UserSession(getApplicationContext());
        // UserSession exposes its preferences and editor as fields, so the editor must be set
        // before putString is called on it.
        session.editor = session.preferences.edit();
        session.editor.putString("instance_id", refreshedToken);
        // commit writes to disk on this thread and blocks until it finishes, unlike apply.
        session.editor.commit();


        // A POST, so getParams becomes the form body. The default priority is
        // HIGH.
        PriorityStringRequest request = new PriorityStringRequest(Request.Method.POST, "https://backend.example/v2/94d8f55247584e62_profile_907c46dd8f28", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e(instanceTag, "Instance Update: " + error);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return RequestParams.buildParams(session.getUserId(), HelperMethods.genderCode(session.getGender()));
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();

                params.put("req_type", "update_instance_id");
                params.put("instance_id", refreshedToken);
                params.put("user_api_key", session.getApiKey() );

                return params;
            }

        };

        // The shared singleton queue sends the request asynchronously, so onTokenRefresh returns
        // right away.
        VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(request);

    }
}
