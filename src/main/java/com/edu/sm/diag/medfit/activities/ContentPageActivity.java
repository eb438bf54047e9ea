package com.edu.sm.diag.medfit.activities;

import android.support.v7.app.AppCompatActivity;

public class ContentPageActivity extends AppCompatActivity {
}
