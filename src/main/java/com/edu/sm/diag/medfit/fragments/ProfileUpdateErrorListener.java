/*
 * Handles a failed profile update: it unlocks the form through setFormEnabled, which also clears
 * isSaving, then logs the error and shows a retry message.
 */
package com.edu.sm.diag.medfit.fragments;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

final class ProfileUpdateErrorListener implements Response.ErrorListener {

    final ProfileFragment fragment;

    ProfileUpdateErrorListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.setFormEnabled(true);
        Log.e("PFrag", "Upd Exp: " + error);
        fragment.messageHelper.show("Unable to update Profile\nPlease Try after Some time", false);
    }
}
