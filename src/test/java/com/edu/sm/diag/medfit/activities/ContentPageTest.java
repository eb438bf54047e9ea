/*
 * Robolectric tests of the content pages, each run with the TestSupport.Backend rule active. The
 * push test feeds a message into MyFBMessagingService, waits for its notification, fires its
 * content intent and builds the activity that intent starts. The other test hands posts to the
 * pages through the static AppState.openedPost.
 */
package com.edu.sm.diag.medfit.activities;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.data_models.FeedItem;
import com.edu.sm.diag.medfit.services.MyFBMessagingService;
import com.edu.sm.diag.medfit.utilities.AppState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The article page of a push message's post, the video page's player, and no post at all.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();

    @Before
    public void setUp() {
        // openedPost is static and outlives a test, so without this reset a post left by one test
        // would reach the next.
        AppState.openedPost = null;
    }

    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static FeedItem post(String category, String link) {
        // Only category and link vary between calls; every other field is fixed, so each test's
        // expectations depend on just these two.
        return new FeedItem("Post", "Fitness$", "Gana", 10, 2, "", "https://img.example/i.png", link, "", category, 1, "", "fd_x", "Gana");
    }

    @Test
    public void suggestedFeedMessageOpensTheStoredArticle() throws Exception {
        Intent push = new Intent().putExtra("type", "Suggested Feed").putExtra("feed_key", "fd_1005").putExtra("notif_v2_sent", "n1");
        Robolectric.buildService(MyFBMessagingService.class, push).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService("notification"));
        // The notification is posted asynchronously, so the test polls for tag MedFit with id 121
        // instead of checking once.
        assertTrue(TestSupport.await(() -> notifications.getNotification("MedFit", 121) != null));
        // Sending the pending intent starts the article page, which the application's shadow then
        // reports as its next started activity.
        notifications.getNotification("MedFit", 121).contentIntent.send();

        ContentPageActivity page = Robolectric.buildActivity(ContentPageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Know your blood pressure numbers", text(page, R.id.tv_cp_title));
        // The tags are expected to be joined by three spaces each.
        assertEquals("Heart   Health   Checkups", text(page, R.id.tv_cp_tags));
        // trim drops whitespace around the rendered body, so only the text itself is compared.
        assertEquals("A reading below 120/80 is normal.\nHave it checked once a year, or more often if your doctor asks.",
                text(page, R.id.tv_cp_content).trim());
    }

    @Test
    public void videoPagePlaysAFullLinkAsItIsAndImagesWithoutPlayer() {
        AppState.openedPost = post("video", "https://videos.example/stretch.mp4");
        YoutubeVideoPlayer player = Robolectric.buildActivity(YoutubeVideoPlayer.class).setup().get();
        // A full URL is expected to be loaded into the web view unchanged.
        assertEquals("https://videos.example/stretch.mp4", shadowOf((WebView) player.findViewById(R.id.wv_cp_video)).getLastLoadedUrl());

        AppState.openedPost = post("image", "");
        player = Robolectric.buildActivity(YoutubeVideoPlayer.class).setup().get();
        // A null last URL means the image post loaded nothing into the player.
        assertNull(shadowOf((WebView) player.findViewById(R.id.wv_cp_video)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_cp_image).getVisibility());

        // Nothing handed over: the page closes
        AppState.openedPost = null;
        // With no post set, the page finishes itself during setup.
        assertTrue(Robolectric.buildActivity(ContentPageActivity.class).setup().get().isFinishing());
    }
}
