/*
 * Checks where the dynamic-link entry screen sends each link the app shares. Each case builds a
 * deep link with HelperMethods.buildShareLink and wraps it in the link query parameter of the
 * short-link host. It then starts DynamicLinks with a VIEW intent, waits for the screen that
 * activity starts for a result, and asserts which activity that screen is. Links resolve through
 * the recording backend rule. The medfit.backend system property is switched to point the app at
 * an unreachable port and then back to the rule.
 */
package com.edu.sm.diag.medfit.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.edu.sm.diag.medfit.utilities.AppState;
import com.edu.sm.diag.medfit.utilities.HelperMethods;
import com.edu.sm.diag.medfit.utilities.database.DiagnosticsDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicLinksTest {

    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachSharedLinkOpensItsScreen() throws Exception {
        // Feed ids resolve through the backend: fd_1001 opens the post page with request code 459,
        // while fd_1002 opens the video player with 458.
        IntentForResult post = open("feed", "fd_1001", ContentPageActivity.class);
        assertEquals(459, post.requestCode);
        // Back on the post goes on to the home page
        ContentPageActivity page = Robolectric.buildActivity(ContentPageActivity.class, post.intent).setup().get();
        page.onBackPressed();
        assertEquals(HomePage.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // AppState keeps the id of the post that was opened.
        assertEquals("fd_1001", AppState.openedPost.extra);
        assertEquals(458, open("feed", "fd_1002", YoutubeVideoPlayer.class).requestCode);
        Intent quiz = open("quiz", "dlq_101", QuizActivity.class).intent;
        // The score 7 passed to buildShareLink comes back as the quiz_score extra, with is_dynamic
        // set to true.
        assertEquals("dlq_101 7 true", quiz.getStringExtra("quiz_key") + " " + quiz.getStringExtra("quiz_score") + " " + quiz.getBooleanExtra("is_dynamic", false));
        assertEquals("dq_sleep", open("diag_quiz", "dq_sleep", DiagnosticActivity.class).intent.getStringExtra("dqid"));
        // Opening a diagnostic quiz link also stores that quiz as fetched from the backend.
        assertEquals("Dr. Meera Rao", new DiagnosticsDatabase(app).getDiagnosis("dq_sleep").evaluator);
        open("app_share", "u-1", SplashScreenActivity.class);
        open("feed", "fd_9999", SplashScreenActivity.class); // unknown to the backend: success false
    }

    @Test
    public void otherwiseTheSplashScreenOpens() throws Exception {
        // A diagnostic quiz while logged out after one was taken: stored, but the splash screen opens
        app.getSharedPreferences("UserStautsPref", 0).edit().putInt("total_diag_quiz", 1).commit();
        open("diag_quiz", "dq_heart", SplashScreenActivity.class);
        assertNotNull(new DiagnosticsDatabase(app).getDiagnosis("dq_heart"));
        // No link at all, and a backend that cannot be reached
        open(null, null, SplashScreenActivity.class);
        // Nothing listens on port 1 of loopback, so the fetch fails and the splash screen opens.
        System.setProperty("medfit.backend", "http://127.0.0.1:1");
        open("feed", "fd_1001", SplashScreenActivity.class);
        // A link to another host is not fetched: the request would carry the user's id
        System.setProperty("medfit.backend", server.url());
        open(link("feed", "fd_1001").replace("backend.example", "other.example"), SplashScreenActivity.class);
    }

    /** Opens the dynamic link the app shares (its deep link from HelperMethods.buildShareLink); expects the screen. */
    private static IntentForResult open(String kind, String id, Class<?> screen) throws Exception {
        // A null kind gives a VIEW intent with no data, which skips the manifest check below.
        return open(kind == null ? null : link(kind, id), screen);
    }

    private static String link(String kind, String id) {
        // The same score and sender values are used for every link, so the quiz case can expect a
        // score of 7.
        return HelperMethods.buildShareLink(kind, id, 7, "u-1", "Asha");
    }

    private static IntentForResult open(String deepLink, Class<?> screen) throws Exception {
        Uri link = deepLink == null ? null : Uri.parse("https://medfit.page.link/").buildUpon()
                .appendQueryParameter("link", deepLink).build();
        Intent view = new Intent(Intent.ACTION_VIEW, link);
        if (link != null) // the manifest's filter hands the link to DynamicLinks
            assertEquals(DynamicLinks.class.getName(), view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        Activity activity = Robolectric.buildActivity(DynamicLinks.class, view).setup().get();
        // The next screen is started asynchronously after the link is resolved, so the test polls
        // for it.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // DynamicLinks is expected to finish itself once it has handed the link on.
        assertTrue(activity.isFinishing());
        IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), opened.intent.getComponent().getClassName());
        return opened;
    }
}
