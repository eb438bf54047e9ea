package com.edu.sm.diag.medfit.fragments;

import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.edu.sm.diag.medfit.utilities.HelperMethods;
import com.edu.sm.diag.medfit.utilities.requests.RequestParams;

import java.util.Map;

/**
 * Multipart POST. The auth token and gender code headers are read from prefs when the request is
 * sent.
 */
final class ProfilePicUploadRequest extends SimpleMultiPartRequest {

    final ProfileFragment fragment;

    ProfilePicUploadRequest(ProfileFragment fragment, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.fragment = fragment;
    }
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return RequestParams.buildParams(fragment.prefs.getUserId(), HelperMethods.genderCode(fragment.prefs.getGender()));
    }
}
