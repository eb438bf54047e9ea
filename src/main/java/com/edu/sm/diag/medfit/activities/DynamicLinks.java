/*
 * Turns an incoming Firebase dynamic link into an app screen, and falls back to the splash screen
 * whenever that cannot be done. When the resolved link points at the backend host, its URL is
 * fetched with a single GET. The JSON reply's "dl_for" field picks the target: a feed post (stored
 * in AppState.openedPost, then opened in the article or video screen), a quiz, or a diagnostic
 * quiz (saved to the local database first). The linkHandled flag is shared between the link
 * callbacks and a five-second timer, and the timer opens the splash screen only if no callback has
 * claimed the link.
 */
package com.edu.sm.diag.medfit.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.data_models.FeedItem;
import com.edu.sm.diag.medfit.data_models.diagnosis.Quiz;
import com.edu.sm.diag.medfit.utilities.AppState;
import com.edu.sm.diag.medfit.utilities.PriorityStringRequest;
import com.edu.sm.diag.medfit.utilities.Toaster;
import com.edu.sm.diag.medfit.utilities.VolleyManager;
import com.edu.sm.diag.medfit.utilities.database.DiagnosticsDatabase;
import com.edu.sm.diag.medfit.utilities.preferences.UserSession;
import com.edu.sm.diag.medfit.utilities.requests.RequestParams;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicLinks extends AppCompatActivity{
    /**
     * Set to true by every path that takes charge of the link: the non-backend redirect, the start
     * of the backend fetch, and a resolution failure. While it stays false, the timer in
     * onComplete opens the splash screen.
     */
    boolean linkHandled = false;
    UserSession prefs;
    Toaster messages;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitt_dinamic_link);

        prefs = new UserSession(this);
        messages = new Toaster(this);

        // Resolves the link carried by the launching intent. The success and failure listeners are
        // bound to this activity, so they run on the main thread and are dropped when it stops.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri deepLink = null;
                        // A successful lookup can still yield no link data, for example on a
                        // normal launch, so deepLink stays null and the splash branch is taken.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        // Only links to the backend's host (where HelperMethods.buildShareLink points) are
                        // fetched: the request carries the user's id in its headers.
                        if (deepLink == null || !"backend.example".equals(deepLink.getHost())) {
                            // This branch starts the splash screen directly rather than through
                            // openSplashScreen, so no welcome toast is shown.
                            startActivity(new Intent(DynamicLinks.this, SplashScreenActivity.class));
                            linkHandled = true;
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        }
                        else {
                            // Captured as a final local so the anonymous Runnable and the Volley
                            // request can use it.
                            final String url = deepLink.toString();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messages.show("Hey There!!!!!",false);
                                    // Marked before the request is queued, so the fallback timer
                                    // stays quiet while the network call runs. From here on, each
                                    // outcome of the request leads to a new screen itself.
                                    linkHandled = true;
                                    //get the data from link

                                    PriorityStringRequest dl_request = new PriorityStringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String dlResponse) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(dlResponse);
                                                // getBoolean throws if "success" is missing. That
                                                // exception, like any JSON parse error, reaches the
                                                // outer catch and ends on the splash screen.
                                                if (jsonObject.getBoolean("success")) {
                                                    try {
                                                        // Each getString("dl_for") throws if the key is
                                                        // absent. The inner catch turns that into the splash
                                                        // screen.
                                                        if (jsonObject.getString("dl_for").equals("feed")) {
                                                            Random rand = new Random();
                                                            // Only the first element of the "feed" array is
                                                            // used. An empty array throws and leads to the
                                                            // splash screen.
                                                            JSONObject dlFeed = jsonObject.getJSONArray("feed").getJSONObject(0);
                                                            JSONArray feedCategories = dlFeed.getJSONArray("feed_categories");

                                                            // Each category is lower-cased, its first letter is
                                                            // upper-cased, and a "$" follows it. For ["HEALTH",
                                                            // "diet"] this gives "Health$Diet$". An empty
                                                            // category string throws at charAt(0) and ends on
                                                            // the splash screen.
                                                            StringBuilder collect_categories = new StringBuilder();
                                                            for (int i = 0; i < feedCategories.length(); i++) {
                                                                String category = feedCategories.get(i).toString().toLowerCase();
                                                                collect_categories.append(Character.toString(category.charAt(0)).toUpperCase()).append(category.substring(1)).append("$");
                                                            }

                                                            // One random index into AppState.names is drawn, and
                                                            // that same name fills both name arguments of the
                                                            // FeedItem.
                                                            int authorIndex = rand.nextInt(AppState.names.length);
                                                            AppState.openedPost = new FeedItem(dlFeed.getString("feed_title"), collect_categories.toString(), AppState.names[authorIndex],
                                                                    dlFeed.getInt("views"), dlFeed.getInt("likes"), dlFeed.getString("featured_image_url"), dlFeed.getString("main_image_url"),
                                                                    dlFeed.getString("main_video_url"), dlFeed.getString("main_article_content"), dlFeed.getString("feed_type"),
                                                                    dlFeed.getInt("feed_number"), "", dlFeed.getString("feed_key"), AppState.names[authorIndex]);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        // The post's category decides the screen: "article"
                                                                        // opens the content page, and any other value opens
                                                                        // the video player. Both screens get "is_dynamic" so
                                                                        // they can tell they were launched from a link.
                                                                        if (AppState.openedPost.category.equals("article")) {
                                                                            //content page activity
                                                                            Intent request_intent = new Intent(DynamicLinks.this, ContentPageActivity.class);
                                                                            request_intent.putExtra("is_dynamic",true);
                                                                            request_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                            request_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                                            startActivityForResult(request_intent, 459);

                                                                        } else {
                                                                            //video activity open
                                                                            Intent request_intent = new Intent(DynamicLinks.this, YoutubeVideoPlayer.class);
                                                                            request_intent.putExtra("is_dynamic",true);
                                                                            request_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                            request_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                                            startActivityForResult(request_intent, 458);

                                                                        }
                                                                        // This activity finishes right after the launch, so
                                                                        // it leaves the back stack.
                                                                        finish();
                                                                    } catch (Exception e) {Log.e("DeepLink",e.toString());openSplashScreen();}
                                                                }
                                                            });
                                                        } else if (jsonObject.getString("dl_for").equals("quiz")) {
                                                            // The quiz key and score are both read as strings
                                                            // from the top level of the reply and passed through
                                                            // unchanged.
                                                            final Intent request_intent = new Intent(DynamicLinks.this, QuizActivity.class);
                                                            request_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                            request_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            request_intent.putExtra("is_dynamic",true);
                                                            request_intent.putExtra("quiz_key",jsonObject.getString("quiz_key"));
                                                            request_intent.putExtra("quiz_score",jsonObject.getString("quiz_score"));
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    startActivityForResult(request_intent, 457);finish();
                                                                }
                                                            });
                                                        } else if (jsonObject.getString("dl_for").equals("diag_quiz") && jsonObject.getBoolean("success")) {
                                                            //data for diagnostic quiz
                                                            Quiz quiz = new Quiz(jsonObject.getString("title"),jsonObject.getString("description"),jsonObject.getString("image_url"),
                                                                    jsonObject.getString("quiz_key"),false,jsonObject.getString("doc_name"),
                                                                    jsonObject.getString("quiz_quote"),jsonObject.getString("hex_color"),jsonObject.getString("doc_qualification"));

                                                            // The quiz metadata is upserted before the login
                                                            // check, so it is stored locally even when the user
                                                            // is then sent to the splash screen.
                                                            DiagnosticsDatabase metaData = new DiagnosticsDatabase(getApplicationContext());
                                                            metaData.upsertDiagnosis(quiz,jsonObject.getLong("quiz_added_time"));

                                                            // A user who is not logged in and already has at
                                                            // least one diagnostic quiz goes to the splash
                                                            // screen. Otherwise the stored quiz opens by its key
                                                            // under the "dqid" extra.
                                                            if (!prefs.isLoggedIn() && prefs.getTotalDiagQuizzes()>0) {
                                                                openSplashScreen();

                                                            } else {

                                                                final Intent request_intent = new Intent(DynamicLinks.this, DiagnosticActivity.class);
                                                                request_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                                request_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                request_intent.putExtra("is_dynamic",true);
                                                                request_intent.putExtra("dqid",quiz.key);
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        startActivityForResult(request_intent, 457);finish();
                                                                    }
                                                                });
                                                            }

                                                        } else if (jsonObject.getString("dl_for").equals("app_share")) {

                                                            // App-share links carry no content to open, so they
                                                            // lead to the same splash screen as an unknown
                                                            // "dl_for" value.
                                                            openSplashScreen();
                                                            
                                                        } else {


                                                            //splash screen
                                                            openSplashScreen();
                                                        }
                                                    } catch (Exception e) {
                                                        // Catches a missing field or a failed database or
                                                        // intent step inside one of the branches above.
                                                        Log.e("DeepLink",e.toString());
                                                        openSplashScreen();}
                                                } else {
                                                    // A reply with "success" false is treated like any
                                                    // other failure.
                                                    openSplashScreen();
                                                }
                                            } catch (Exception e) {
                                                Log.e("DeepLink",e.toString());
                                                openSplashScreen();}
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            //splash screen
                                            Log.e("DeepLink",error.toString());
                                            // Network errors and timeouts come here. With the
                                            // retry policy below, a GET that takes longer than 4
                                            // seconds ends on the splash screen.
                                            openSplashScreen();
                                        }
                                    }) {

                                        @Override
                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                            // The user id goes into the request headers, and "f"
                                            // is passed as the second argument.
                                            return RequestParams.buildParams(prefs.getUserId(), "f");
                                        }
                                    };
                                    // IMMEDIATE priority puts this request ahead of lower-priority
                                    // requests already waiting in the shared queue.
                                    dl_request.setPriority(Request.Priority.IMMEDIATE);
                                    // 4000 ms timeout, zero retries, backoff multiplier 1.0: one
                                    // attempt of at most about 4 seconds.
                                    dl_request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
                                    VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(dl_request);
                                }
                            });
                        }
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<PendingDynamicLinkData>() {
                    @Override
                    public void onComplete(Task<PendingDynamicLinkData> task) {
                        // The interval equals the total of 5000 ms, so onTick does nothing useful.
                        // The timer acts as a single five-second delay, started once the link
                        // lookup has finished, whether it succeeded or failed.
                        CountDownTimer countDownTimer = new CountDownTimer(5 * 1000, 5 * 1000) {
                            @Override
                            public void onTick(long l) {

                            }

                            // Fires five seconds after the lookup completes. If any path has
                            // already set linkHandled, nothing happens, so the splash screen is
                            // not opened twice.
                            @Override
                            public void onFinish() {
                                //start splash screen activity
                                if (!linkHandled) openSplashScreen();
                            }
                        };
                        countDownTimer.start();
                    }
                })

                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("DeepLink", "Failure: " + e);
                        // Setting the flag here keeps the fallback timer from starting a second
                        // splash screen after this one.
                        linkHandled = true;
                        openSplashScreen();
                    }
                });
    }
    /**
     * Shared exit for every failed or unsupported link. It is wrapped in runOnUiThread so any
     * callback can call it. It shows a welcome toast, fades into the splash screen and finishes
     * this activity.
     */
    final void openSplashScreen()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built from the app_name string resource.
                String toast_sentence = "Welcome to " + getString(R.string.app_name);
                messages.show(toast_sentence,true);
                startActivity(new Intent(DynamicLinks.this, SplashScreenActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });

    }
}
