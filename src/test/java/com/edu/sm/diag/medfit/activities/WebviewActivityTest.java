/*
 * Drives WebviewActivity under Robolectric by building it with a "url" extra, then acting the way
 * its page would. The page's calls arrive through the "exdroid" JavaScript interface, which call()
 * invokes by reflection on a separate thread before idling the main looper, so UI work the bridge
 * posts has run before each assertion. The first test follows the order confirmation dialog, with
 * and without a captcha, then the stored cash balance and the return home. The second test covers
 * the progress bars, link routing, back navigation and the home menu item.
 */
package com.edu.sm.diag.medfit.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    /**
     * Passed as the "url" extra. The view loads it first, and links on the same host stay inside
     * the view.
     */
    private static final String SHOP = "https://shop.example/cart";

    @Test
    public void shopPageConfirmsOrdersAndUpdatesTheCashBalance() throws Exception {
        WebviewActivity activity = open(SHOP);
        WebView web = activity.findViewById(R.id.wv_shop);
        assertEquals(SHOP, shadowOf(web).getLastLoadedUrl());
        // This is the object the page reaches under the name "exdroid". Every call() below goes
        // through it.
        Object bridge = shadowOf(web).getJavascriptInterface("exdroid");

        // Cash on delivery: a wrong captcha gives a new one and a message, the shown one confirms
        call(bridge, "checkout_confirm", "499", true);
        // call() has already idled the main looper, so the dialog the bridge asked for is showing
        // and is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("499", text(dialog, R.id.tv_dconf_tamt));
        assertEquals("Cash On Delivery", text(dialog, R.id.tv_dconf_pmode));
        // The code is kept so the test can check that a wrong entry replaces it.
        String captcha = text(dialog, R.id.tv_dconf_cpt_code);
        ((EditText) dialog.findViewById(R.id.et_dconf_cpt_code)).setText("wrong");
        dialog.findViewById(R.id.btn_dconf_ok).performClick();
        // A wrong entry only shows this toast. The dialog stays open.
        assertEquals("Wrong Captcha\n Please try Again", ShadowToast.getTextOfLatestToast());
        // The dialog also draws a new code, so the old one can no longer be used.
        assertNotEquals(captcha, text(dialog, R.id.tv_dconf_cpt_code));
        ((EditText) dialog.findViewById(R.id.et_dconf_cpt_code)).setText(text(dialog, R.id.tv_dconf_cpt_code).toLowerCase());
        // The shown code typed in lower case is accepted, so the check does not depend on the case
        // being typed exactly.
        dialog.findViewById(R.id.btn_dconf_ok).performClick();
        // Idling lets the answer the dialog posts to the page be loaded before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The answer reaches the page as a javascript: URL that calls exdroid_confirm with 'yes'
        // or 'no'.
        assertEquals("javascript:exdroid_confirm('yes')", shadowOf(web).getLastLoadedUrl());

        // Online: no captcha; cancel answers no, confirm answers yes
        call(bridge, "checkout_confirm", "120", false);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Online", text(dialog, R.id.tv_dconf_pmode));
        // With the online mode the captcha block is hidden, so OK confirms directly.
        assertEquals(View.GONE, dialog.findViewById(R.id.lyt_dconf_title_cod).getVisibility());
        dialog.findViewById(R.id.btn_dconf_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:exdroid_confirm('no')", shadowOf(web).getLastLoadedUrl());
        // Cancel dismissed the previous dialog, so a fresh call is needed to test confirm.
        call(bridge, "checkout_confirm", "120", false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dconf_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:exdroid_confirm('yes')", shadowOf(web).getLastLoadedUrl());

        // Only a positive balance is stored
        call(bridge, "update_exed_cash_balance", 50);
        // A zero balance must leave the stored 50 in place. The -1 default would show if nothing
        // had been stored.
        call(bridge, "update_exed_cash_balance", 0);
        assertEquals(50f, activity.getSharedPreferences("UserStautsPref", 0).getFloat("cash_balance", -1), 0);

        // The bridge ends the activity with RESULT_OK and go_home=true in its result, so the
        // caller can go on to its home screen.
        call(bridge, "goBacktoHome", 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("go_home", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressHistoryAndMenu() {
        // An empty url closes the activity at once, with nothing to load.
        assertTrue(open("").isFinishing());

        WebviewActivity activity = open(SHOP);
        WebView web = activity.findViewById(R.id.wv_shop);
        // Progress reported by the chrome client goes straight to the horizontal bar: 40 in, 40
        // shown.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, ((android.widget.ProgressBar) activity.findViewById(R.id.pb_wv_hor)).getProgress());
        // Finishing the page hides the separate loading spinner.
        shadowOf(web).getWebViewClient().onPageFinished(web, SHOP);
        assertEquals(View.GONE, activity.findViewById(R.id.pb_webact).getVisibility());

        // Links of the shop load in the view, other hosts open outside it
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example/item/7");
        // This host differs from the shop's, so it must not load in the view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/");
        // The last URL loaded is still the shop item, which shows the other host was never loaded
        // here.
        assertEquals("https://shop.example/item/7", shadowOf(web).getLastLoadedUrl());
        // The other host went to an outside activity instead, with the URL as its data.
        assertEquals(Uri.parse("https://other.example/"), shadowOf(activity).getNextStartedActivity().getData());

        // Up goes back in the page history first; home closes the shop
        shadowOf(web).setCanGoBack(true);
        // With page history present, Up goes back in the WebView instead of closing. The back key
        // does the same.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // canGoBack stays true in the shadow, so both presses go back: two invocations.
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // This menu item closes the activity whatever the page history is.
        shadowOf(activity).clickMenuItem(R.id.menu_wv_home);
        assertTrue(activity.isFinishing());
    }

    private static WebviewActivity open(String url) {
        // setup() runs the activity through create, start and resume, so the WebView and its
        // clients are ready.
        return Robolectric.buildActivity(WebviewActivity.class, new Intent().putExtra("url", url)).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Calls a method of the JS bridge the way the page does: on the bridge's own thread. */
    static void call(Object bridge, String name, Object... args) throws Exception {
        // A one-slot array lets the lambda hand an exception back, because a lambda cannot assign
        // a local variable.
        Throwable[] failure = new Throwable[1];
        Thread page = new Thread(() -> {
            // Every declared method with that name is invoked with the given args. An overload
            // whose parameters don't fit throws, and that is recorded as a failure.
            for (Method method : bridge.getClass().getDeclaredMethods()) {
                if (method.getName().equals(name)) {
                    try {
                        // This lets the reflective call reach a bridge class or method that is not
                        // public.
                        method.setAccessible(true);
                        method.invoke(bridge, args);
                    } catch (Throwable e) {
                        // Exceptions thrown by the bridge method arrive wrapped in
                        // InvocationTargetException. The last one caught is kept.
                        failure[0] = e;
                    }
                }
            }
        });
        page.start();
        // Joining makes the failure slot and the bridge's effects visible here before they are
        // checked.
        page.join();
        if (failure[0] != null)
            throw new AssertionError(failure[0]);
        // This runs the work the bridge posted to the main thread, such as showing a dialog or
        // loading a URL.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
