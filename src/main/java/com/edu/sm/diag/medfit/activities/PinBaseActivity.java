package com.edu.sm.diag.medfit.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that the PIN lock protects.
 */
public abstract class PinBaseActivity extends AppCompatActivity {
}
