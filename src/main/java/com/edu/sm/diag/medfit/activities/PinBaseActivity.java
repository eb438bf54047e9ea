package com.edu.sm.diag.medfit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.edu.sm.diag.medfit.activities.pinlock.UserPinUnlockActivity;
import com.edu.sm.diag.medfit.utilities.preferences.PinPrefs;

/**
 * Base of the screens that the PIN lock protects: while a PIN is set and asking is on, the screen
 * goes on once UserPinUnlockActivity reports it unlocked, and closes when the lock is left.
 */
public abstract class PinBaseActivity extends AppCompatActivity {
    private static final int PIN_REQUEST = 471;
    /**
     * Once unlocked, the screen is not locked again on each resume.
     */
    private boolean unlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unlocked = savedInstanceState != null && savedInstanceState.getBoolean("pin_unlocked");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("pin_unlocked", unlocked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PinPrefs pinPrefs = new PinPrefs(this);
        if (!unlocked && !isFinishing() && pinPrefs.isPinSet() && pinPrefs.getAskPin())
            startActivityForResult(new Intent(this, UserPinUnlockActivity.class), PIN_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PIN_REQUEST) {
            unlocked = resultCode == RESULT_OK;
            if (!unlocked)
                finish();
        }
    }
}
