/*
 * Toggles the fragment's details layout after a successful profile update, reaching the fragment
 * through the response listener.
 */
package com.edu.sm.diag.medfit.fragments;

final class ProfileUpdateRunnable implements Runnable {

    final ProfileUpdateResponseListener listener;

    ProfileUpdateRunnable(ProfileUpdateResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.toggleDetails();
    }

}
