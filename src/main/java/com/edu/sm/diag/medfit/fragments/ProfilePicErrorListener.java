/*
 * Handles a failed picture upload: it hides the picture progress bar, clears isUploadingPic so the
 * image can be tapped again, and shows a connection message.
 */
package com.edu.sm.diag.medfit.fragments;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

final class ProfilePicErrorListener implements Response.ErrorListener {

    final ProfileFragment fragment;

    ProfilePicErrorListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("PFrag", "Pic Exp: " + error);
        fragment.picProgress.setVisibility(View.GONE);
        fragment.isUploadingPic = false;
        fragment.messageHelper.show("Unable to update Profile Pic\nPlease Check Your Internet Connection", false);
    }
}
