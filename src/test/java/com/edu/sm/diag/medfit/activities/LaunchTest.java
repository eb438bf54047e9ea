/*
 * Follows a cold start from the manifest's launcher intent. The splash screen finishes and starts
 * the next screen: gender selection for a new user, or HomePage once a gender is stored. The
 * gender screen's entry sound is registered with ShadowMediaPlayer, so the test can advance the
 * clock past its end. AppState.settings is filled by these screens and is static, so tearDown
 * clears it. The second test leaves the gender screen without a choice and checks the first-entry
 * report the backend records.
 */
package com.edu.sm.diag.medfit.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.utilities.AppState;
import com.edu.sm.diag.medfit.utilities.preferences.UserSession;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher from the manifest, the gender choice and the first-entry report.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clears the settings that the splash and gender screens write, so the next test starts
        // without them.
        AppState.settings = null;
    }

    private Intent launch() {
        // Builds the splash screen with the same launcher intent the package manager returns for
        // the app.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void newUserChoosesGenderAndReturningUserGoesHome() throws Exception {
        Intent next = launch();
        assertEquals(GenderSelectorActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric's media player needs registered info for each data source; this gives the
        // entry sound a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.gender_select), new ShadowMediaPlayer.MediaInfo(500, 0));
        GenderSelectorActivity screen = Robolectric.buildActivity(GenderSelectorActivity.class, next).setup().get();
        // The nurse GIF plays until the entry sound completes.
        ImageView nurse = screen.findViewById(R.id.iv_gs_1);
        // Glide loads the GIF asynchronously, so the test polls until the drawable is a
        // GifDrawable.
        assertTrue(TestSupport.await(() -> nurse.getDrawable() instanceof GifDrawable));
        GifDrawable gif = (GifDrawable) nurse.getDrawable();
        gif.setVisible(true, false); // Robolectric's window does not show itself to the drawable
        assertTrue(gif.isRunning());
        // Advancing the clock by one second passes the 500 ms sound, and its completion stops the
        // GIF.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(gif.isRunning());
        screen.findViewById(R.id.lyt_gs_f).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), home.getComponent().getClassName());
        assertEquals("Female", home.getStringExtra("gender"));
        // Choosing Female stores gender 2 in the user session.
        assertEquals(2, new UserSession(app).getGender());
        // Each screen on the way records an entry in the static settings.
        assertTrue(AppState.settings.containsKey("splash") && AppState.settings.containsKey("gender_select"));
        assertTrue(screen.isFinishing());

        // With a gender now stored, the same launch goes straight to HomePage.
        assertEquals(HomePage.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void backWithoutChoiceReportsFirstEntry() throws Exception {
        GenderSelectorActivity screen = Robolectric.buildActivity(GenderSelectorActivity.class, launch()).setup().get();
        screen.onBackPressed();
        assertTrue(TestSupport.await(() -> !server.received("_register_").isEmpty()));
        Map<String, String> posted = server.received("_register_").get(0);
        assertEquals("first_time_entry", posted.get("req_type"));
        // The report carries the splash value recorded in settings and marks the entry as aborted.
        assertEquals(AppState.settings.get("splash"), posted.get("splash"));
        assertEquals("abort", posted.get("req_abort"));
        // Leaving without a choice stores no gender, which reads back as 0.
        assertEquals(0, new UserSession(app).getGender());
    }
}
