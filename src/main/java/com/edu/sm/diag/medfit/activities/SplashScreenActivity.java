package com.edu.sm.diag.medfit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.edu.sm.diag.medfit.utilities.AppState;
import com.edu.sm.diag.medfit.utilities.HelperMethods;
import com.edu.sm.diag.medfit.utilities.preferences.UserSession;

import java.util.HashMap;

/**
 * The launcher: a user who has not chosen a gender yet goes to the gender screen, others home.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean newUser = new UserSession(this).getGender() == 0;
        if (newUser) {
            // A new user's journey: the next screens add their times to it and the register
            // request reports it.
            AppState.settings = new HashMap<>();
            AppState.settings.put("splash", HelperMethods.currentTimeSeconds());
        }
        startActivity(new Intent(this, newUser ? GenderSelectorActivity.class : HomePage.class));
        finish();
    }
}
