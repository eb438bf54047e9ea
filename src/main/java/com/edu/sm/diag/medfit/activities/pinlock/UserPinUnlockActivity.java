package com.edu.sm.diag.medfit.activities.pinlock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.utilities.Fonts;
import com.edu.sm.diag.medfit.utilities.Toaster;
import com.edu.sm.diag.medfit.utilities.preferences.PinPrefs;

/**
 * The PIN lock: the current PIN unlocks (result OK). Opened from the Pin OTP push message (reset,
 * mpin, notif_id), it stores the master PIN, asks for it, then takes a new PIN.
 */
public class UserPinUnlockActivity extends AppCompatActivity implements View.OnClickListener {

    private PinPrefs pinPrefs;
    private Toaster messageHelper;
    private TextView titleText;
    private EditText pinInput;
    /**
     * What the typed PIN is: 100 the current PIN, 101 the master PIN, 102 the new PIN.
     */
    private int step = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_unlock);
        pinPrefs = new PinPrefs(this);
        messageHelper = new Toaster(this);
        titleText = findViewById(R.id.tv_pin_title);
        titleText.setTypeface(Fonts.titleFont);
        pinInput = findViewById(R.id.et_pin);
        findViewById(R.id.btn_pin_ok).setOnClickListener(this);
        readReset(getIntent());
    }

    /**
     * The push message's intent reaches the lock already shown (SINGLE_TOP) when the PIN is lost.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readReset(intent);
    }

    private void readReset(Intent intent) {
        if (intent.getBooleanExtra("reset", false) && intent.hasExtra("mpin")) {
            pinPrefs.savePin(intent.getStringExtra("mpin"), 101);
            step = 101;
            titleText.setText("Enter the Master PIN sent to you");
        }
    }

    @Override
    public void onClick(View v) {
        String pin = pinInput.getText().toString().trim();
        pinInput.setText("");
        if (step == 102) {
            if (pin.length() < 4) {
                messageHelper.show("Enter a 4 digit PIN", false);
                return;
            }
            pinPrefs.savePin(pin, 100);
            messageHelper.show("New PIN set", false);
            setResult(RESULT_OK);
            finish();
        } else if (!pinPrefs.verifyPin(pin, step)) {
            messageHelper.show("Wrong PIN, please try again", false);
        } else if (step == 101) {
            step = 102;
            titleText.setText("Enter a new PIN");
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
