/*
 * A POST that sends a profile update to the server. The field values are fixed when the request is
 * built, while the user headers and API key are read from the fragment's prefs each time Volley
 * asks for headers or params.
 */
package com.edu.sm.diag.medfit.fragments;

import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.edu.sm.diag.medfit.utilities.HelperMethods;
import com.edu.sm.diag.medfit.utilities.PriorityStringRequest;
import com.edu.sm.diag.medfit.utilities.requests.RequestParams;

import java.util.HashMap;
import java.util.Map;

final class ProfileUpdateRequest extends PriorityStringRequest {

    final ProfileFragment fragment;
    /**
     * Strings as the save handler prepares them: age is the trimmed text, profession may be NA and
     * relStatus is Married or Single.
     */
    final String nickName, age, profession, relStatus;

    ProfileUpdateRequest(ProfileFragment fragment, String url, Response.Listener listener, Response.ErrorListener errorListener, String nickName, String age, String profession, String relStatus) {
        super(Method.POST, url, listener, errorListener);
        this.fragment = fragment;
        this.nickName = nickName;
        this.age = age;
        this.profession = profession;
        this.relStatus = relStatus;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return RequestParams.buildParams(fragment.prefs.getUserId(), HelperMethods.genderCode(fragment.prefs.getGender()));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // req_type selects the update_profile operation on the endpoint that also takes picture
        // uploads.
        params.put("req_type", "update_profile");
        params.put("nick_name", nickName);
        params.put("age", age);
        params.put("profession", profession);
        params.put("rel_status", relStatus);
        params.put("user_api_key", fragment.prefs.getApiKey());

        return params;
    }

}
