/*
 * Applies a successful profile update locally. When the JSON reply has success set to true, it
 * stores the nick name, age, profession and relation in the user prefs, refreshes the greeting and
 * queues ProfileUpdateRunnable to toggle the details layout. A reported failure or an unreadable
 * reply only shows a message, and the form is unlocked at the end through setFormEnabled.
 */
package com.edu.sm.diag.medfit.fragments;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.edu.sm.diag.medfit.R;

import org.json.JSONObject;

final class ProfileUpdateResponseListener implements Response.Listener {

    final ProfileFragment fragment;
    final String nickName , profession;
    /**
     * The parsed int age, so it can be stored with setAge; the request itself sent the text form.
     */
    final int age;

    ProfileUpdateResponseListener(ProfileFragment fragment, String nickName, int age, String profession) {
        this.fragment = fragment;
        this.nickName = nickName;
        this.age = age;
        this.profession = profession;
    }

    @Override
    public void onResponse(Object response) {
        String updateResponse = (String) response;
        String logTag = "PFrag";
        try {
            JSONObject resp = new JSONObject(updateResponse);
            if (resp.getBoolean("success")) {
                fragment.prefs.editor = fragment.prefs.preferences.edit();
                fragment.prefs.editor.putString("name", nickName.trim());
                fragment.prefs.editor.commit();
                fragment.prefs.setAge(age);
                fragment.prefs.setProfession(profession);
                fragment.nameText.setText(fragment.getResources().getString(R.string.pfrag_greeting, nickName));
                // shown also when no name was stored before (onCreateView hides it then)
                fragment.nameText.setVisibility(View.VISIBLE);
                fragment.prefs.editor = fragment.prefs.preferences.edit();
                // Married is stored as 1 and single as 2, the values onCreateView reads back,
                // where only 1 counts as married.
                fragment.prefs.editor.putInt("relation", fragment.isMarried ? 1 : 2);
                fragment.prefs.editor.apply();
                fragment.messageHelper.show("Profile Updated Successfully", true);
                fragment.getActivity().runOnUiThread(new ProfileUpdateRunnable(this));
            } else {
                fragment.messageHelper.show("Unable to update Profile\nPlease Try after Some time", false);
            }
        } catch (Exception e) {
            Log.e(logTag, "Upd Resp Excep: " + e);
            fragment.messageHelper.show("Unable to update Profile\nPlease Check your Internet Connection", false);
        }
        // Reached after either branch or a caught exception, so the form is unlocked whether the
        // update succeeded or not.
        fragment.setFormEnabled(true);
    }
}
