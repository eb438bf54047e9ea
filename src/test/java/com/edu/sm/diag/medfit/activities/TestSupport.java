package com.edu.sm.diag.medfit.activities;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the paused main looper while the Volley stand-in's worker thread talks to the backend.
 */
public final class TestSupport {

    /** Polls until done holds, for 5 s at most; returns its last value. */
    public static boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.call();
    }
}
