/*
 * Exercises the home screen's tab pager, its push-message extras and its menu against the
 * recording backend. Helpers find the tab fragment by its home tag and wait for the backend to
 * record a button_click action that names the selected tab. Another helper waits until a feed
 * page's list holds the backend's first page. AppState.settings is static and decides whether the
 * second tab is Vitals or Posts and where the feed sits. Tests therefore set it before building
 * the activity, and tearDown clears it. deliver replays a push intent through pause, newIntent and
 * resume.
 */
package com.edu.sm.diag.medfit.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.activities.pinlock.UserPinUnlockActivity;
import com.edu.sm.diag.medfit.fragments.HomePageFragment;
import com.edu.sm.diag.medfit.fragments.MyQuestionsFragment;
import com.edu.sm.diag.medfit.fragments.ProfileFragment;
import com.edu.sm.diag.medfit.utilities.AppState;
import com.edu.sm.diag.medfit.utilities.database.LocalDatabase;
import com.edu.sm.diag.medfit.utilities.preferences.PinPrefs;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three tabs, the tab-switch report, the feed fetch of page 1, and the pages HomePage
 * reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();

    @After
    public void tearDown() {
        // Clears the static settings so that the next test builds HomePage without any.
        AppState.settings = null;
    }

    private static HomePageFragment tabs(HomePage home) {
        // The tab pager lives in the fragment added under the tag home.
        return (HomePageFragment) home.getSupportFragmentManager().findFragmentByTag("home");
    }

    private static void assertTabs(HomePage home, String... titles) {
        // Compares the tab count and each title in order; the first title is empty, so only its
        // icon is checked.
        TabLayout tabLayout = home.findViewById(R.id.tab_layout_home_page);
        assertEquals(titles.length, tabLayout.getTabCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], tabLayout.getTabAt(i).getText().toString());
        assertNotNull(tabLayout.getTabAt(0).getIcon());
    }

    private boolean clicked(String details) {
        // A tab switch is reported as a button_click whose details field names the tab, for
        // example "Selected tab: Vitals".
        for (Map<String, String> p : server.received("_action_"))
            if (details.equals(p.get("details")) && "button_click".equals(p.get("action_req_type")))
                return true;
        return false;
    }

    private boolean switchAndWait(HomePage home, int page, String name) throws Exception {
        // Selecting a page triggers the report, so the wait succeeds only after the backend has
        // recorded it.
        tabs(home).viewPager.setCurrentItem(page);
        return TestSupport.await(() -> clicked("Selected tab: " + name));
    }

    /** Whether the feed tab at the page comes to list the backend's first page (three posts, a card). */
    private static boolean listsFirstPage(HomePage home, int page) throws Exception {
        return TestSupport.await(() -> {
            // The page's view is null until the pager has created that fragment, so the check
            // stays false until then.
            View list = tabs(home).pagerAdapter.getItem(page).getView();
            return list != null && ((RecyclerView) list).getAdapter().getItemCount() == 4;
        });
    }

    @Test
    public void withoutSettingsTheFeedComesFirstAndFetchesItsPage() throws Exception {
        // A screen whose physical dpi is not its density bucket
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // Setting xdpi to 1.5 times densityDpi means a margin computed from physical dpi would
        // differ from one computed from the density.
        metrics.xdpi = metrics.densityDpi * 1.5f;
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // Without settings, the second tab is titled Vitals.
        assertTabs(home, "", "Vitals", "Q/A");
        // Tabs keep 15 dp from each other, in the screen's density
        View tab = ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tab_layout_home_page)).getChildAt(0)).getChildAt(0);
        // The margin must equal 15 times density, rounded; for example, a density of 1.5 would
        // give 23 px.
        assertEquals(Math.round(15 * metrics.density), ((ViewGroup.MarginLayoutParams) tab.getLayoutParams()).getMarginStart());
        // The upload button shows on the feed page and is gone on the Vitals page.
        assertEquals(View.VISIBLE, home.findViewById(R.id.fab_home_upload).getVisibility());
        assertTrue(listsFirstPage(home, 0));
        assertTrue(switchAndWait(home, 1, "Vitals"));
        assertEquals(View.GONE, home.findViewById(R.id.fab_home_upload).getVisibility());
        assertTrue(switchAndWait(home, 2, "Q/A"));
        // Three page visits still made only one feed request.
        assertEquals(1, server.received("_feed_").size());
    }

    @Test
    public void feedPublishPushBringsUpTheFetchedFeed() throws Exception {
        // An empty map, rather than null, is enough to switch to the layout with the feed on page
        // 1.
        AppState.settings = new HashMap<>();
        HomePage home = Robolectric.buildActivity(HomePage.class, new Intent(RuntimeEnvironment.getApplication(),
                HomePage.class).putExtra("feed_pub_notif", 123)).setup().get();
        // The feed_pub_notif extra opens the pager on the feed page.
        assertEquals(1, tabs(home).viewPager.getCurrentItem());
        assertTrue(listsFirstPage(home, 1));
    }

    @Test
    public void withSettingsPageOneIsTheFeedFetchedOnce() throws Exception {
        AppState.settings = new HashMap<>();
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        assertTabs(home, "", "Posts", "Q/A");
        HomePageFragment tabs = tabs(home);
        // Page 1 is titled Posts, yet its selection is reported as Feeds.
        assertTrue(switchAndWait(home, 1, "Feeds"));
        tabs.viewPager.setCurrentItem(0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fab_home_upload).getVisibility());
        // Returning to the feed page must not fetch it a second time.
        tabs.viewPager.setCurrentItem(1);
        // The single request worker has sent any second fetch before the Q/A click.
        assertTrue(switchAndWait(home, 2, "Q/A"));
        List<Map<String, String>> fetched = server.received("_feed_");
        assertEquals(1, fetched.size());
        assertEquals("feed_page", fetched.get(0).get("req_type"));
        assertEquals("1", fetched.get(0).get("page"));
    }

    @Test
    public void menuListenerAndPushExtrasBringUpTheirPages() {
        ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePage.class).putExtra("ques_notif", 12)).setup();
        HomePage home = controller.get();
        // The ques_notif extra puts the My Questions fragment in the container instead of the
        // tabs.
        assertTrue(page(home) instanceof MyQuestionsFragment);
        // My questions is empty: a tap on its empty text brings up the Q/A tab.
        home.findViewById(R.id.tv_no_ques).performClick();
        assertTrue(page(home) instanceof HomePageFragment);
        assertEquals(2, tabs(home).viewPager.getCurrentItem());

        // A new_diag_quiz push brings up page 1 of the tabs.
        deliver(controller, "new_diag_quiz");
        assertEquals(1, tabs(home).viewPager.getCurrentItem());

        shadowOf(home).clickMenuItem(R.id.menu_home_profile);
        assertTrue(page(home) instanceof ProfileFragment);
        // After the profile page has been opened, a go_home push restores the tab fragment.
        deliver(controller, "go_home");
        assertTrue(page(home) instanceof HomePageFragment);

        shadowOf(home).clickMenuItem(R.id.menu_home_notifs);
        Dialog notifications = ShadowDialog.getLatestDialog();
        // The close button dismisses the notifications dialog.
        notifications.findViewById(R.id.btn_notifs_close).performClick();
        assertFalse(notifications.isShowing());

        // A stored "Feed Publish" notification, tapped in the list, brings up the feed tab.
        new LocalDatabase(home).saveNotification(7, 0, "New post$_$Read it", "n_7", 1L);
        // The tip_notif extra opens the notifications dialog again, which now lists the stored
        // row.
        deliver(controller, "tip_notif");
        notifications = ShadowDialog.getLatestDialog();
        RecyclerView list = notifications.findViewById(R.id.rv_notifs);
        // Robolectric does not lay out the dialog's list, so measure and layout are forced to
        // create its rows before one is tapped.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        assertFalse(notifications.isShowing());
        // Tapping the stored notification dismisses the dialog and selects page 0, the feed page
        // in this no-settings layout.
        assertEquals(0, tabs(home).viewPager.getCurrentItem());
    }

    @Test
    public void shopPromotionOpensTheShopBehindThePinAndItsGoHomeBringsTheTabsBack() throws Exception {
        PinPrefs pin = new PinPrefs(RuntimeEnvironment.getApplication());
        // With a saved PIN and ask-PIN turned on, the shop page requires the lock screen.
        pin.savePin("1234", 100);
        pin.setAskPin(true);
        ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).setup();
        HomePage home = controller.get();
        shadowOf(home).clickMenuItem(R.id.menu_home_profile);
        // The shop_notif push starts WebviewActivity for a result, with the shop address in the
        // url extra.
        deliver(controller, "shop_notif");
        IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("https://shop.example/", opened.intent.getStringExtra("url"));

        WebviewActivity shop = Robolectric.buildActivity(WebviewActivity.class, opened.intent).setup().get();
        IntentForResult lock = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(UserPinUnlockActivity.class.getName(), lock.intent.getComponent().getClassName());
        // Returning RESULT_OK from the lock lets the shop page stay open.
        shadowOf(shop).receiveResult(lock.intent, Activity.RESULT_OK, null);
        // Calls the page's exdroid bridge method goBacktoHome with the argument 1, as the web page
        // would.
        WebviewActivityTest.call(shadowOf((WebView) shop.findViewById(R.id.wv_shop)).getJavascriptInterface("exdroid"), "goBacktoHome", 1);
        // Hands the shop's result back to HomePage, which must then show the tabs again.
        shadowOf(home).receiveResult(opened.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        assertTrue(page(home) instanceof HomePageFragment);
    }

    /** A push message's intent reaching the open HomePage (SINGLE_TOP): pause, new intent, resume. */
    private static void deliver(ActivityController<HomePage> controller, String extra) {
        controller.pause().newIntent(new Intent(controller.get(), HomePage.class).putExtra(extra, 123)).resume();
    }

    private static Fragment page(HomePage home) {
        // Fragment transactions run on the main looper, so it is idled before the container is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.lyt_home_container);
    }
}
