/*
 * Shows the web page named by the "url" intent extra in a WebView and lets that page drive native
 * checkout steps. PageLoadClient and ProgressChromeClient handle page loads: they show and hide a
 * full-screen spinner and a horizontal progress bar, and they send links to other hosts to an
 * outside viewer. Page script calls ExdroidBridge under the name "exdroid" to open an order
 * confirmation dialog, store a cash balance in UserSession, or close the activity with a result.
 * OrderConfirmListener answers the page by loading a javascript: URL that calls exdroid_confirm
 * with 'yes' or 'no', queued on the WebView's thread through loadUrlOnUiThread.
 */
package com.edu.sm.diag.medfit.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.utilities.Fonts;
import com.edu.sm.diag.medfit.utilities.HelperMethods;
import com.edu.sm.diag.medfit.utilities.Toaster;
import com.edu.sm.diag.medfit.utilities.preferences.UserSession;

public class WebviewActivity extends PinBaseActivity {

    private static final String TAG = "WebView";
    private WebView webView;
    private UserSession userWallet;
    /**
     * Stays true only until the first page starts loading, so the spinner and the "Loading..."
     * toast appear once per activity and not on each later navigation.
     */
    private boolean showLoadingDialog = true;
    private ProgressBar horizontalProgress;
    private ProgressBar loadingProgress;

    /**
     * The result handed back to the caller by goBacktoHome; it is created in onCreate and may gain
     * a "go_home" extra before setResult.
     */
    Intent resultIntent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        userWallet = new UserSession(this);
        resultIntent = new Intent();

        Toolbar toolbar = findViewById(R.id.toolbar_content);
        setSupportActionBar(toolbar);

        TextView title = toolbar.findViewById(R.id.tv_toolbar);
        // The title becomes an icon sized to one text line followed by the title string: the
        // single space appended first is drawn as the ImageSpan covering index 0 to 1.
        int size = title.getLineHeight();
        Drawable d = ContextCompat.getDrawable(this, R.drawable.icon_toolbar);
        d.setBounds(0, 0, size, size);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(" ");
        builder.setSpan(new ImageSpan(d), builder.length() - 1, builder.length(), 0);
        builder.append(" ").append(getString(R.string.toolbar_title));
        title.setText(builder);
        title.setTypeface(Fonts.titleFont);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");


        // A missing extra becomes an empty string, so the length check below covers both the
        // missing and the empty case.
        String url = getIntent().hasExtra("url") ? getIntent().getStringExtra("url") : "";
        if (url.length() == 0) {
            finish();
        }

        loadingProgress = findViewById(R.id.pb_webact);
        loadingProgress.setVisibility(View.VISIBLE);

        horizontalProgress = findViewById(R.id.pb_wv_hor);
        horizontalProgress.setIndeterminate(false);
        horizontalProgress.setProgress(0);
        // A maximum of 100 matches the 0 to 100 range that onProgressChanged reports.
        horizontalProgress.setMax(100);

        webView = findViewById(R.id.wv_shop);
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new PageLoadClient());
        // Clearing the cache and history before the first load makes the page come from the
        // network and leaves Back with no older entries.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge as window.exdroid, for example
        // exdroid.checkout_confirm(...); this only works because JavaScript is enabled on the line
        // before.
        webView.addJavascriptInterface(new ExdroidBridge(this, this), "exdroid");
        webView.loadUrl(url);


    }

    @Override
    protected void onNewIntent(@Nullable Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When opened with a "chat" extra, leaving goes to HomePage. SINGLE_TOP with CLEAR_TOP
        // reuses a HomePage already in the task and drops the activities above it, and "go_home"
        // tells it to show home. super.onBackPressed has already run, so this activity is
        // finishing.
        if (getIntent() != null && getIntent().hasExtra("chat")) {
            Intent i = new Intent(this, HomePage.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("go_home", true);
            startActivityForResult(i, 455);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is torn down after super; any exception is only logged, so shutdown goes on.
        try {
            webView.removeAllViews();
            webView.destroy();
        } catch ( Exception e)
        {
            Log.e(TAG, "On Destroy: " + e );
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_toolbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigates back inside the page history first
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // With no page history left, Up behaves like Back, including the "chat" return to
                // HomePage.
                onBackPressed();
            }
        } else if (item.getItemId() == R.id.menu_wv_home) {
            // The menu home item closes the screen without calling setResult itself.
            finish();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware Back walks the page history first; only when none is left does default handling
        // run, which reaches onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private final class PageLoadClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Pages of other hosts open outside, away from the exdroid bridge
            if (String.valueOf(Uri.parse(url).getHost()).equals(Uri.parse(getIntent().getStringExtra("url")).getHost()))
                view.loadUrl(url);
            else
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (showLoadingDialog) {
                loadingProgress.setVisibility(View.VISIBLE);
                new Toaster(WebviewActivity.this).show("Loading...", false);
                showLoadingDialog = false;
            }

            horizontalProgress.setVisibility(View.VISIBLE);
            // The bar is reset to 0 on every page start, including same-host navigations after the
            // first.
            horizontalProgress.setProgress(0);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Both indicators are hidden on finish and on error, so a failed load does not leave
            // the spinner showing.
            horizontalProgress.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            horizontalProgress.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    private final class ProgressChromeClient extends WebChromeClient {
        Context context;

        ProgressChromeClient(Context context) {
            this.context = context;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Reaching 100 hides the bar even if onPageFinished has not yet been called.
            horizontalProgress.setProgress(newProgress);
            if (newProgress == 100)
                horizontalProgress.setVisibility(View.GONE);
        }
    }

    /**
     * loadUrl must run on the WebView's thread; posting lets the bridge thread and the dialog both
     * call this.
     */
    public final void loadUrlOnUiThread(final String url) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    private final class ExdroidBridge {
        Context context;
        WebviewActivity activity;

        ExdroidBridge(Context context, WebviewActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        @JavascriptInterface
        public void checkout_confirm(final String amount, final boolean cash) {
            // The bridge runs on its own thread; the dialog is made on the main one
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new OrderConfirmListener(amount, cash, context);
                }
            });
        }

        @JavascriptInterface
        public void update_exed_cash_balance(int excash) {
            // Values of 0 or below are logged but never stored; storage failures are also only
            // logged.
            Log.e(TAG, "Cash Value: " + excash);
            if (excash > 0)
                try {
                    userWallet.setCashBalance(excash);
                } catch (Exception e) {
                    Log.e(TAG, "Excash Update Ex: " + e);
                }
        }

        @JavascriptInterface
        public void goBacktoHome(int goBack) {
            // Any value other than 1 still returns RESULT_OK and closes the screen, just without
            // the "go_home" extra.
            if (goBack == 1) {
                resultIntent.putExtra("go_home", true);
            }
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * The constructor builds and shows the dialog at once; the instance then lives on only as the
     * click listener of the dialog's two buttons.
     */
    private final class OrderConfirmListener implements View.OnClickListener {
        Dialog dialog;
        TextView captchaLabel;
        EditText captchaInput;
        Button cancelButton;
        Button okButton;
        String captcha;
        String amountText;
        boolean cashOnDelivery;
        Context context;
        private String shopEmail;

        OrderConfirmListener(String amount, boolean cashOnDelivery, Context context) {
            this.amountText = amount;
            this.cashOnDelivery = cashOnDelivery;
            this.context = context;
            shopEmail = userWallet.getUserId().replace('-', '_') + "@shoporders.example";
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.order_conf_dialog);
            dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.oconf_bg_curved));

            TextView orderConfTitle = dialog.findViewById(R.id.tv_docnf_title);
            TextView amountLabel = dialog.findViewById(R.id.tv_dconf_tamt_lbl);
            TextView amountValue = dialog.findViewById(R.id.tv_dconf_tamt);
            TextView pModeLabel = dialog.findViewById(R.id.tv_dconf_pmode_lbl);
            TextView pModeValue = dialog.findViewById(R.id.tv_dconf_pmode);
            captchaLabel = dialog.findViewById(R.id.tv_dconf_cpt_code);
            TextView captchaHelp = dialog.findViewById(R.id.tv_dconf_cpt_text);
            captchaInput = dialog.findViewById(R.id.et_dconf_cpt_code);
            cancelButton = dialog.findViewById(R.id.btn_dconf_cancel);
            okButton = dialog.findViewById(R.id.btn_dconf_ok);
            RelativeLayout titleCodeLayout = dialog.findViewById(R.id.lyt_dconf_title_cod);

            amountValue.setText(amountText);
            pModeValue.setText(this.cashOnDelivery ? "Cash On Delivery" : "Online");
            // Cash on delivery shows a 4-character upper-cased random code. Online payment sets
            // the code to empty and hides its row, and onClick skips the check for it.
            if (this.cashOnDelivery) {
                captcha = HelperMethods.randomString(4).toUpperCase();
                titleCodeLayout.setVisibility(View.VISIBLE);
                captchaLabel.setText(captcha);
            } else {
                captcha = "";
                titleCodeLayout.setVisibility(View.GONE);
            }

            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);

            dialog.show();
        }

        @Override
        public final void onClick(View view) {
            if (view == okButton) {
                // Cash on delivery orders must be confirmed with the shown captcha
                if (cashOnDelivery && !captchaInput.getText().toString().toLowerCase().equals(captcha.toLowerCase())) {
                    new Toaster(context).show("Wrong Captcha\n Please try Again", false);
                    captcha = HelperMethods.randomString(4).toUpperCase();
                    captchaLabel.setText(captcha);
                } else {
                    // The cast of context to WebviewActivity holds because the bridge builds this
                    // listener with the activity as its context.
                    dialog.dismiss();
                    ((WebviewActivity) context).loadUrlOnUiThread("javascript:exdroid_confirm('yes')");
                }
            } else if (view == cancelButton) {
                ((WebviewActivity) context).loadUrlOnUiThread("javascript:exdroid_confirm('no')");
                // Cancel answers 'no'. Closing the dialog any other way, such as with Back, sends
                // no answer to the page.
                dialog.dismiss();
            }
        }
    }
}
