package com.edu.sm.diag.medfit.activities.pinlock;

import android.support.v7.app.AppCompatActivity;

public class UserPinUnlockActivity extends AppCompatActivity {
}
