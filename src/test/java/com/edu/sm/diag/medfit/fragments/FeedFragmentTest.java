/*
 * Exercises the feed tab of HomePage against the backend started by the Backend rule, and checks
 * the local database it fills. setUp sets AppState.settings so the feed is page 1, selects that
 * page, and waits until the first fetch has filled the list. Each test then uses row() to lay the
 * list out and find a post by its title, or the promotion card by having none. Clicks go through
 * the laid-out views, and opened() pops the next intent HomePage started. tearDown clears the
 * static settings so other test classes start without them.
 */
package com.edu.sm.diag.medfit.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.activities.ContentPageActivity;
import com.edu.sm.diag.medfit.activities.HomePage;
import com.edu.sm.diag.medfit.activities.QuizActivity;
import com.edu.sm.diag.medfit.activities.TestSupport;
import com.edu.sm.diag.medfit.activities.YoutubeVideoPlayer;
import com.edu.sm.diag.medfit.utilities.AppState;
import com.edu.sm.diag.medfit.utilities.database.LocalDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed tab's page fetch, its posts and promotion cards, the post actions, and the
 * article and video pages a post opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {
    /**
     * ARTICLE is the post whose likes and saves are stored under fd_1001. VIDEO's share link
     * carries fd_1002.
     */
    private static final String ARTICLE = "Five habits for better sleep", VIDEO = "A ten-minute morning stretch";
    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();
    private HomePage home;
    private HomePageFragment tabs;
    private RecyclerView list;
    /**
     * Opened on the same application context as the app, so it reads what the fragment stored.
     */
    private final LocalDatabase store = new LocalDatabase(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        // With settings the feed is page 1, which fetches its first page when first selected.
        AppState.settings = new HashMap<>();
        home = Robolectric.buildActivity(HomePage.class).setup().get();
        tabs = (HomePageFragment) home.getSupportFragmentManager().findFragmentByTag("home");
        // Selecting page 1 is what triggers the first page fetch.
        tabs.viewPager.setCurrentItem(1);
        // The page fragment's root view is the RecyclerView itself.
        list = (RecyclerView) tabs.pagerAdapter.getItem(1).getView();
        // The fetch answers on another thread. await sleeps and idles the main looper for up to 5
        // s until the adapter has items.
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() > 0));
    }

    @After
    public void tearDown() {
        // settings is static, so leaving it set would change the tabs of every later HomePage.
        AppState.settings = null;
    }

    /** The laid-out row whose title is the given one (null: the promotion card). */
    private View row(String title) {
        // Exact 1080 by 20000 specs give room for all four items, so each one is bound as a child
        // view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.tv_sfv2_title);
            // When title is null, the match is the child without a title view: the promotion card.
            if (title == null ? titleView == null : titleView != null && title.equals(titleView.getText().toString()))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Intent opened() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void feedTabFetchesFirstPageAndListsPostsWithTagsAndCounts() {
        // received() gives the form fields of each request whose path contains the given part, in
        // arrival order.
        Map<String, String> fetch = server.received("_feed_").get(0);
        assertEquals("feed_page", fetch.get("req_type"));
        assertEquals("1", fetch.get("page"));
        // All three posts from the answer are kept in the local store.
        assertEquals(3, store.countFeeds(1));
        // Three posts and a promotion card after the second.
        assertEquals(4, list.getAdapter().getItemCount());

        View article = row(ARTICLE);
        assertEquals("Sleep", text(article, R.id.tv_sfv2_tag1));
        assertEquals("Lifestyle", text(article, R.id.tv_sfv2_tag2));
        // Only two tags are sent for this post, so the third tag view is hidden.
        assertEquals(View.GONE, article.findViewById(R.id.tv_sfv2_tag3).getVisibility());
        // 210 likes, 1520 views
        assertEquals("210", text(article, R.id.tv_sfv2_likes));
        // Likes below a thousand are shown exactly, while 1520 views are cut to "1K+".
        assertEquals("1K+", text(article, R.id.tv_sfv2_share));

        // A later start shows what is stored, with no answer needed
        System.setProperty("medfit.backend", "http://127.0.0.1:1");
        // The backend property now points at a port with nothing listening, so this HomePage can
        // only show what is stored. The rule clears the property afterwards.
        HomePageFragment later = (HomePageFragment) Robolectric.buildActivity(HomePage.class).setup().get()
                .getSupportFragmentManager().findFragmentByTag("home");
        assertEquals(4, ((RecyclerView) later.pagerAdapter.getItem(1).getView()).getAdapter().getItemCount());
        // The running backend still saw only the first fetch.
        assertEquals(1, server.received("_feed_").size());
    }

    @Test
    public void likeAndSaveCountOnlyForLoggedInUser() {
        // With no logged-in flag, tapping the likes count stores no action, and the shown count
        // stays at 210.
        row(ARTICLE).findViewById(R.id.tv_sfv2_likes).performClick();
        assertFalse(store.hasAction("fd_1001", 1));
        assertEquals("210", text(row(ARTICLE), R.id.tv_sfv2_likes));

        // commit() writes synchronously, so the next click already sees the user as logged in.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserStautsPref", 0).edit()
                .putBoolean("is_logged_in", true).commit();
        row(ARTICLE).findViewById(R.id.ib_sfv2_like).performClick();
        row(ARTICLE).findViewById(R.id.tv_sfv2_save).performClick();
        assertTrue(store.hasAction("fd_1001", 1));
        // A like is stored as action 1 and a save as action 2 for the post id.
        assertTrue(store.hasAction("fd_1001", 2));
        // Shown again from the store
        list.getAdapter().notifyDataSetChanged();
        // A liked post prefixes "You & " to the unchanged count.
        assertEquals("You & 210", text(row(ARTICLE), R.id.tv_sfv2_likes));
        assertEquals("Saved", text(row(ARTICLE), R.id.tv_sfv2_save));
        // The saved post's row, recycled for an unsaved post, offers to save it
        RecyclerView.ViewHolder recycled = list.getChildViewHolder(row(ARTICLE));
        // The binding must set the save label in both cases. Otherwise the row reused for VIDEO
        // would keep "Saved".
        list.getAdapter().bindViewHolder(recycled, list.getChildAdapterPosition(row(VIDEO)));
        assertEquals("Save", text(recycled.itemView, R.id.tv_sfv2_save));
    }

    @Test
    public void postsOpenTheirPages() throws Exception {
        // Tapping an article's title starts ContentPageActivity with the post in its intent.
        row(ARTICLE).findViewById(R.id.tv_sfv2_title).performClick();
        ContentPageActivity page = Robolectric.buildActivity(ContentPageActivity.class, opened()).setup().get();
        assertEquals(ARTICLE, text(page.getWindow().getDecorView(), R.id.tv_cp_title));
        assertTrue(text(page.getWindow().getDecorView(), R.id.tv_cp_content).startsWith("Go to bed at the same time every day."));
        // The open is reported as a click.
        assertTrue(TestSupport.await(() -> server.received("_action_").toString().contains("Feed open: fd_1001")));

        // For a video post, the content area opens the video player instead of the article page.
        row(VIDEO).findViewById(R.id.cl_sfv2_content).performClick();
        Intent video = opened();
        assertEquals(YoutubeVideoPlayer.class.getName(), video.getComponent().getClassName());
        YoutubeVideoPlayer player = Robolectric.buildActivity(YoutubeVideoPlayer.class, video).setup().get();
        WebView webView = player.findViewById(R.id.wv_cp_video);
        // The player's WebView loads the YouTube embed address of the post's video.
        assertEquals("https://www.youtube.com/embed/M7lc1UVf-VE", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void shareSendsTitleAndLinkAndPromoCardsOpenTheirPages() {
        // Sharing starts a chooser, and the send intent sits inside it as EXTRA_INTENT.
        row(VIDEO).findViewById(R.id.ib_sfv2_share).performClick();
        Intent share = opened().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title, a newline, then a backend link that carries the post id
        // and the content type.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(VIDEO + "\nhttp://backend.example/v2/dy_link?zbb102e7z=fd_1002&zf0d4e08az=feed"));

        // The card after the second post is the quiz card, as wide as the posts.
        assertEquals(row(VIDEO).getWidth(), row(null).getWidth());
        // Tapping the card opens QuizActivity.
        row(null).performClick();
        assertEquals(QuizActivity.class.getName(), opened().getComponent().getClassName());
        // Any card other than quiz, profile and diagnosis opens the Q/A tab.
        ((FeedFragment) tabs.pagerAdapter.getItem(1)).onIndexChanged(102);
        // tabTypes maps tab types to pager positions, and type 100 is the Q/A tab.
        assertEquals(tabs.tabTypes.indexOf(100), tabs.viewPager.getCurrentItem());
    }
}
