/*
 * Shows one stored diagnosis result, chosen by the "resp_key" intent extra, and lets the user
 * share it as a short link. onCreate builds the toolbar title and fills the text views from the
 * local diagnostics database. When "notif_id" is present, it also reports the notification as
 * opened and logs analytics on a background thread. It stores the matching Quiz as the share
 * view's tag, and onClick reads that tag to reuse a cached dynamic link or build, cache and report
 * a new one before handing it to shareReport. A flag set in onCreate decides whether back
 * navigation reopens the home page.
 */
package com.edu.sm.diag.medfit.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.edu.sm.diag.medfit.MyApp;
import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.data_models.Notification;
import com.edu.sm.diag.medfit.data_models.diagnosis.Quiz;
import com.edu.sm.diag.medfit.data_models.diagnosis.QuizQuestion;
import com.edu.sm.diag.medfit.utilities.Fonts;
import com.edu.sm.diag.medfit.utilities.HelperMethods;
import com.edu.sm.diag.medfit.utilities.PriorityStringRequest;
import com.edu.sm.diag.medfit.utilities.Toaster;
import com.edu.sm.diag.medfit.utilities.VolleyManager;
import com.edu.sm.diag.medfit.utilities.requests.RequestParams;
import com.edu.sm.diag.medfit.utilities.database.DiagnosticsDatabase;
import com.edu.sm.diag.medfit.utilities.database.DynamicLinkDatabase;
import com.edu.sm.diag.medfit.utilities.preferences.UserSession;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener for the share view, so onClick checks the view id and tag
 * before doing anything.
 */
public class DiagnosisReportActivity extends PinBaseActivity implements View.OnClickListener {
    /**
     * Used by every Log.e call in the class, including those inside background runnables and
     * request callbacks.
     */
    private final String logTag = "DiagReport";
    private UserSession userSession;
    /**
     * Local store of short links already created, keyed by quiz key. onClick reads it before
     * building a link and writes to it once a new link arrives.
     */
    private DynamicLinkDatabase dynamicLinkStore;
    /**
     * Set in onCreate when the "report_notif" extra is present, whatever its value, and read only
     * in onBackPressed.
     */
    private boolean openedFromReportNotif = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_report);

        dynamicLinkStore = new DynamicLinkDatabase(DiagnosisReportActivity.this);
        userSession = new UserSession(DiagnosisReportActivity.this);

        Toolbar toolbar = findViewById(R.id.toolbar_content);
        setSupportActionBar(toolbar);

        TextView titleView = toolbar.findViewById(R.id.tv_toolbar);

        // Sizes the icon to the title's line height so the image fits one text line; a 48px line
        // height gives a 48x48 bounds box.
        int iconSize = titleView.getLineHeight();
        Drawable drawable = ContextCompat.getDrawable(DiagnosisReportActivity.this, R.drawable.icon_toolbar);
        drawable.setBounds(0, 0, iconSize, iconSize);

        // The first space is a placeholder that the ImageSpan draws over. The span covers
        // [length-1, length), which is exactly that one character, and the second space separates
        // the icon from the title text.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(" ");
        ImageSpan imageSpan = new ImageSpan(drawable);
        builder.setSpan(imageSpan, builder.length() - 1, builder.length(), 0);
        builder.append(" ").append(getString(R.string.toolbar_diag_report));

        titleView.setText(builder);
        titleView.setTypeface(Fonts.titleFont);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title is blanked so that only the custom title view with the icon span is shown.
        getSupportActionBar().setTitle("");

        // The opened-notification report and all analytics calls run only in this case. They run
        // on AsyncTask's shared executor, and any exception inside is logged rather than thrown,
        // so the report still renders.
        if (getIntent().hasExtra("notif_id")) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Declared final so the anonymous request subclass below can capture it in
                        // getParams.
                        final String notifId = getIntent().getStringExtra("notif_id");

                        // Report the notification as opened
                        PriorityStringRequest request = new PriorityStringRequest(Request.Method.POST,
                                "https://api.backend.example/v2/67f4d26e0d52489b_notif_98c967516cac2cd3",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(logTag, "Action error: " + error);
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                // Volley asks for headers when it sends the request, so the user
                                // id and session time come from a fresh UserSession at that
                                // moment.
                                UserSession session = new UserSession(DiagnosisReportActivity.this);
                                return RequestParams.buildParams(session.getUserId(),
                                        HelperMethods.formatTimestamp(session.getSessionTime()));
                            }

                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> map = new HashMap<>();
                                map.put("type", "opened");
                                map.put("notif_id", notifId);
                                map.put("time", HelperMethods.currentTimeSeconds());
                                return map;
                            }
                        };
                        // The opened-notification report is queued at IMMEDIATE priority, while
                        // the share action report later uses HIGH.
                        request.setPriority(Request.Priority.IMMEDIATE);
                        VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(request);

                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Diagnosis Report Screen"));

                        // Obtain the shared Tracker instance.
                        MyApp app = (MyApp) getApplication();
                        Tracker tracker = app.getDefaultTracker();
                        tracker.setScreenName("Image~Diagnosis Report Activity");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());

                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(DiagnosisReportActivity.this);
                        analytics.setCurrentScreen(DiagnosisReportActivity.this,
                                "Diagnosis Report", "DiagnosisReport");
                    } catch (Exception e) {
                        Log.e(logTag, "Tracker Init: " + e);
                    }
                }
            });
        }

        // Only the extra's presence matters; the value is never read.
        if (getIntent().hasExtra("report_notif")) {
            // opened from a report notification
            openedFromReportNotif = true;
        }

        // Without "resp_key" the else branch finishes the activity, so nothing below runs.
        if (getIntent().hasExtra("resp_key")) {
            String respKey = getIntent().getStringExtra("resp_key");

            DiagnosticsDatabase databaseHandler = new DiagnosticsDatabase(getApplicationContext());
            QuizQuestion response = databaseHandler.getDiagnosisResult(respKey);

            // If no result is stored under the key, the activity closes before any view is
            // touched.
            if (response == null) {
                finish();
                return;
            }

            TextView diagName = findViewById(R.id.tv_dr_txt_name);
            TextView docInfo = findViewById(R.id.tv_dr_doc_name);
            TextView smvText = findViewById(R.id.tv_dr_smv);
            TextView sdvText = findViewById(R.id.tv_dr_sdv);
            TextView docQual = findViewById(R.id.tv_dr_doc_qual);
            TextView shareRep = findViewById(R.id.tv_dr_share);

            diagName.setTypeface(Fonts.boldFont);
            sdvText.setTypeface(Fonts.regularFont);
            shareRep.setTypeface(Fonts.boldFont);
            shareRep.setOnClickListener(this);

            diagName.setText(getString(R.string.dr_rep_title, response.title));

            docInfo.setText(HelperMethods.htmlToSpanned("<b>Report By:</b><br/>" + response.docName));
            String qual = response.doctorQual;
            // An empty qualification hides the view with INVISIBLE, which keeps its space in the
            // layout. Otherwise each "$_$" separator becomes a comma, so "A$_$B" is shown as "A,
            // B".
            if (qual.length() > 0) {
                if (qual.contains("$_$")) {
                    qual = qual.replace("$_$", ", ");
                }
                // The qualification text is placed after a bold label in HTML and converted to
                // spans before it is shown.
                docQual.setText(HelperMethods.htmlToSpanned(String.format("<b>Qualification:</b> %s Experience", qual)));
            } else {
                docQual.setVisibility(View.INVISIBLE);
            }
            smvText.setText(response.summary);
            sdvText.setText(response.result);

            // If looking up the quiz throws, the share view is removed. Otherwise its tag holds
            // the lookup result, and onClick ignores clicks while that tag is null.
            try {
                String quizKey = response.quizKey;
                Quiz diagQuiz = databaseHandler.getDiagnosis(quizKey);
                shareRep.setTag(diagQuiz);
            } catch (Exception ex) {
                shareRep.setVisibility(View.GONE);
                Log.e(logTag, "QDF: " + ex);
            }
        } else {
            finish();
        }
    }

    // onClick for share report button
    @Override
    public void onClick(View v) {
        try {
            // The click is handled only for the share view and only when onCreate attached a quiz
            // as its tag.
            if (v.getId() == R.id.tv_dr_share && v.getTag() != null) {
                final Quiz quiz = (Quiz) v.getTag();
                Toaster toaster = new Toaster(DiagnosisReportActivity.this);
                // The toast is shown before any link work so the user gets feedback while a new
                // link is built in the background.
                toaster.show("Sharing...", false);

                // A cached link is reused only when one was found. Any exception here, including
                // from the lookup, is caught below and hides the share button.
                final Notification diagDL = dynamicLinkStore.getDynamicLink(quiz.key);
                // A cached link is shared at once on the UI thread. Otherwise a new link is built
                // off the main thread.
                if (diagDL.found) {
                    shareReport(diagDL.dynamicLink, quiz);
                } else {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Builds the deep link the short link will point to, using type
                                // "diag_quiz", the quiz key, a score of 0 and the sharing user's
                                // id and name.
                                String dlLink = HelperMethods.buildShareLink("diag_quiz",
                                        quiz.key, 0, userSession.getUserId(), userSession.getName());
                                Log.e(logTag, quiz.title);
                                // Today's time.
                                final String currentTime = HelperMethods.currentTimeSeconds();
                                // Requests a short link with an unguessable suffix, social preview
                                // tags drawn from the quiz title and string resources, and a
                                // minimum Android app version of 17. The completion listener is
                                // registered against this activity.
                                FirebaseDynamicLinks.getInstance()
                                        .createDynamicLink()
                                        .setLink(Uri.parse(dlLink))
                                        .setDynamicLinkDomain(getString(R.string.dl_domain))
                                        .setAndroidParameters(
                                                new DynamicLink.AndroidParameters.Builder(getString(R.string.package_name))
                                                        .setMinimumVersion(17)
                                                        .build())
                                        .setSocialMetaTagParameters(
                                                new DynamicLink.SocialMetaTagParameters.Builder()
                                                        .setTitle(quiz.title)
                                                        .setDescription(getString(R.string.dg_dl_desc))
                                                        .setImageUrl(Uri.parse(getString(R.string.dl_logo_link)))
                                                        .build())
                                        .buildShortDynamicLink(ShortDynamicLink.Suffix.UNGUESSABLE)
                                        .addOnCompleteListener(DiagnosisReportActivity.this, new OnCompleteListener<ShortDynamicLink>() {
                                            @Override
                                            public void onComplete(Task<ShortDynamicLink> task) {
                                                try {
                                                    // getResult throws if link creation failed. The
                                                    // catch below then shares a generic app link
                                                    // instead.
                                                    final String shortLink = task.getResult().getShortLink().toString();
                                                    // The share intent is launched before the link is
                                                    // cached and reported.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            shareReport(shortLink, quiz);
                                                        }
                                                    });

                                                    // Cache the link locally
                                                    dynamicLinkStore.insertDynamicLink(quiz.key,
                                                            "diag_quiz",
                                                            shortLink, 0, currentTime);

                                                    // Reports the new link to the server with the same
                                                    // key, type, score "0" and time that were written to
                                                    // the local cache.
                                                    PriorityStringRequest request = new PriorityStringRequest(Request.Method.POST,
                                                            "https://api.backend.example/v2/7190c7dd0d434b29_action_a7a4bc322b26099c",
                                                            new Response.Listener<String>() {
                                                                @Override
                                                                public void onResponse(String response) {

                                                                }
                                                            }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            Log.e(logTag, "DL Action Update Ex: " + error);
                                                        }
                                                    }) {
                                                        @Override
                                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                                            return RequestParams.buildParams(userSession.getUserId(),
                                                                    HelperMethods.formatTimestamp(userSession.getSessionTime()));
                                                        }

                                                        @Override
                                                        protected Map<String, String> getParams() throws AuthFailureError {
                                                            Map<String, String> map = new HashMap<>();
                                                            map.put("action_req_type", "create_dy_link");

                                                            // dylink — (dynamic link url)
                                                            map.put("dylink", shortLink);
                                                            map.put("c_key", quiz.key);
                                                            map.put("c_type", "diag_quiz");
                                                            map.put("q_score", "0");
                                                            map.put("time", currentTime);
                                                            return map;
                                                        }
                                                    };
                                                    // HIGH priority places this report behind IMMEDIATE
                                                    // requests in the Volley queue.
                                                    request.setPriority(Request.Priority.HIGH);
                                                    VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(request);
                                                } catch (Exception ex) {
                                                    // In the fallback, the text shared is the app URL
                                                    // message, with neither the report title nor a link.
                                                    Log.e(logTag, "Dl task ex:" + ex);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Intent whatsappInvite = new Intent();
                                                            whatsappInvite.setAction(Intent.ACTION_SEND);
                                                            whatsappInvite.putExtra(Intent.EXTRA_TEXT, getString(R.string.dg_share_t2, getString(R.string.app_url)));
                                                            whatsappInvite.setType("text/plain");
                                                            startActivity(Intent.createChooser(whatsappInvite, getString(R.string.dg_share_t1)));
                                                        }
                                                    });
                                                }
                                            }
                                        });
                            } catch (Exception e) {
                                // Catches failures raised before the completion listener is
                                // registered, such as building the deep link, and shares the same
                                // generic message.
                                Log.e(logTag, "DL Ex: " + e);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent whatsappInvite = new Intent();
                                        whatsappInvite.setAction(Intent.ACTION_SEND);
                                        whatsappInvite.putExtra(Intent.EXTRA_TEXT, getString(R.string.dg_share_t2, getString(R.string.app_url)));
                                        whatsappInvite.setType("text/plain");
                                        startActivity(Intent.createChooser(whatsappInvite, getString(R.string.dg_share_t1)));
                                    }
                                });
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            // Any exception in the click path hides the share view for the rest of this screen's
            // life.
            findViewById(R.id.tv_dr_share).setVisibility(View.GONE);
            Log.e(logTag, "QDFC: " + ex);
        }
    }

    /**
     * The subject holds the app URL text and the body holds the quiz title and link. The intent
     * first targets one fixed package. If startActivity throws, for example because that app is
     * not installed, the same intent is shown through the system chooser.
     */
    void shareReport(String link, Quiz q) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.dg_share_t2, getString(R.string.app_url)));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.dg_share_msg, q.title, link));
        try {
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } catch (Exception e) {
            // WhatsApp not available, fall back to the system chooser
            startActivity(Intent.createChooser(intent, getString(R.string.dg_share_t1)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar up arrow through onBackPressed so the notification case also reopens
        // the home page.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only when the screen came from a report notification is HomePage started. SINGLE_TOP
        // with CLEAR_TOP reuses an existing HomePage instance and clears the activities above it
        // instead of stacking a new one.
        if (openedFromReportNotif) {
            Intent intent = new Intent(DiagnosisReportActivity.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 455);

            // close this activity
            finish();
        }
    }
}
