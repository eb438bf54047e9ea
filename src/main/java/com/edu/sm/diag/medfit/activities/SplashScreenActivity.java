package com.edu.sm.diag.medfit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.edu.sm.diag.medfit.utilities.preferences.UserSession;

/**
 * The launcher: a user who has not chosen a gender yet goes to the gender screen, others home.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean newUser = new UserSession(this).getGender() == 0;
        startActivity(new Intent(this, newUser ? GenderSelectorActivity.class : HomePage.class));
        finish();
    }
}
