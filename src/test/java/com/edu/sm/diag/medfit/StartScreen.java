/*
 * Runs as a Robolectric test with native graphics, so drawing yields real pixels. It starts the
 * backend server, publishes its URL as a system property and launches the launcher activity. It
 * then follows at most one activity that this one starts and renders that screen to a PNG named
 * after its class. The server is stopped in finally, even if launching fails.
 */
package com.edu.sm.diag.medfit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's driver (README): launches the manifest's launcher activity with the backend
 * stand-in running, follows the screen it opens and writes that screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        // Set before any activity is built, so code that reads this property at startup sees the
        // server's URL.
        System.setProperty("medfit.backend", server.url());
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = launch(intent);
            // Only one hop is followed: if the second activity starts a third, the second is still
            // the one drawn.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null)
                activity = launch(next);
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the tasks posted during setup, so work the activity queued, including starting the
        // next activity, is done before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }
}
