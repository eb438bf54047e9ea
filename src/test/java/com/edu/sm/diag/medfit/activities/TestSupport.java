package com.edu.sm.diag.medfit.activities;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the paused main looper while the Volley stand-in's worker thread talks to the backend, and
 * the backend stand-in itself around each test.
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

    /** The backend stand-in, started before each test with the app pointed at it. */
    public static final class Backend extends ExternalResource {
        private BackendServer server;

        @Override
        protected void before() {
            server = BackendServer.start();
            System.setProperty("medfit.backend", server.url());
        }

        @Override
        protected void after() {
            System.clearProperty("medfit.backend");
            server.stop();
        }

        public String url() {
            return server.url();
        }

        public List<Map<String, String>> received(String pathPart) {
            return server.received(pathPart);
        }
    }
}
