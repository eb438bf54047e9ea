/*
 * Handles the server reply to a picture upload. It first clears the fragment's upload state
 * whatever the outcome, then parses the reply as JSON. When success is true, it stores the
 * returned pic_url in the user prefs, where onCreateView reads it.
 */
package com.edu.sm.diag.medfit.fragments;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

final class ProfilePicResponseListener implements Response.Listener {

    final ProfileFragment fragment;

    ProfilePicResponseListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object response) {
        String uploadResponse = (String) response;
        fragment.picProgress.setVisibility(View.GONE);
        fragment.isUploadingPic = false;
        String logTag = "PFrag";
        try {
            // The reply is parsed inside the try, so invalid JSON or a missing key shows the same
            // retry message as a reported failure.
            JSONObject responseJson = new JSONObject(uploadResponse);
            if (responseJson.getBoolean("success")) {
                String picUrl = responseJson.getString("pic_url");
                fragment.prefs.editor = fragment.prefs.preferences.edit();
                fragment.prefs.editor.putString("pic_url", picUrl.trim());
                fragment.prefs.editor.apply();
                fragment.messageHelper.show("Profile Pic Updated", false);
            } else {
                Log.e(logTag, "Pic Failure: " + responseJson.getString("message"));
                fragment.messageHelper.show("Unable to update Profile Pic\nPlease Try after Some time",false);
            }
        } catch (Exception e) {
            Log.e(logTag, "Pic Try Exp: " + e);
            fragment.messageHelper.show("Unable to update Profile Pic\nPlease Try after Some time",false);
        }
    }
}
