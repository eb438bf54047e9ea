/*
 * Entry screen where the user picks a gender before reaching the home page. On creation it loads
 * an animated GIF through Glide and plays an entry sound, stopping the GIF when the sound ends. It
 * also sends screen-view analytics on a background thread and builds a toolbar title with a
 * leading icon. A tap on either gender layout stores the choice, records the time in the shared
 * settings map and opens the home page. Leaving with Back before registration sends a one-off
 * "first_time_entry" POST to the backend.
 */
package com.edu.sm.diag.medfit.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.edu.sm.diag.medfit.MyApp;
import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.utilities.AppState;
import com.edu.sm.diag.medfit.utilities.Fonts;
import com.edu.sm.diag.medfit.utilities.HelperMethods;
import com.edu.sm.diag.medfit.utilities.PriorityStringRequest;
import com.edu.sm.diag.medfit.utilities.VolleyManager;
import com.edu.sm.diag.medfit.utilities.preferences.UserSession;
import com.edu.sm.diag.medfit.utilities.requests.RequestParams;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class GenderSelectorActivity extends AppCompatActivity {

    private final String logTag = "GenderSelector";
    private RelativeLayout maleLayout, femaleLayout;
    UserSession prefs;
    /**
     * Filled by Glide's onResourceReady, so it stays null until the GIF has loaded. The sound's
     * completion listener checks for null before stopping it.
     */
    private GifDrawable gifDrawable = null;
    /**
     * Created in onCreate, paused in onPause and released in onDestroy. It stays null if creation
     * throws before assignment.
     */
    private MediaPlayer mediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender_selector);

        prefs = new UserSession(this);

        //gif set
        ImageView gifImageView = findViewById(R.id.iv_gs_1);
        // The listener is set up before load/into so it is in place when the GIF arrives.
        // Returning false from both callbacks lets Glide still show the result or its error
        // handling in the ImageView.
        RequestBuilder<GifDrawable> requestBuilder = Glide.with(this).asGif();
        requestBuilder.listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                //mark this resource
                gifDrawable = resource;
                // Only the GIF drawable is captured. Glide still places it into the view because
                // false is returned.
                return false;
            }
        });

        requestBuilder
                .load(R.drawable.nurse_gif)
                .into(gifImageView);

        //entry sound play
        try {
            // MediaPlayer.create returns null if the resource cannot be prepared. The next call
            // would then throw and be logged by the catch, and the screen carries on without
            // sound.
            mediaPlayer = MediaPlayer.create(this, R.raw.gender_select);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The GIF may not have loaded yet when the sound ends, hence the null check
                    // before stopping it.
                    if (gifDrawable != null)
                        if (gifDrawable.isRunning()) {
                            gifDrawable.stop();
                        }
                }
            });
            mediaPlayer.start();
        }catch (Exception e){Log.e(logTag,"MP Ex: "+e);}
       
        //setup analytics
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on AsyncTask's shared background executor, so analytics setup does not
                // block the UI. Any failure is only logged.
                try {
                    Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Entry Gender Selection Screen"));
                    MyApp application = (MyApp) getApplication();
                    Tracker tracker = application.getDefaultTracker();
                    tracker.setScreenName("Image~" + "Entry Gender Selection Activity");
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(GenderSelectorActivity.this);
                    firebaseAnalytics.setCurrentScreen(GenderSelectorActivity.this, "Entry Gender Selection", "EntryGender");
                }catch (Exception e)
                {
                    Log.e(logTag,"Tracker Init: "+e);
                }
            }
        });

        // Kept as fields because GS_Click tells the choice apart by comparing the tapped view
        // against these two references.
        maleLayout = findViewById(R.id.lyt_gs_m);
        femaleLayout = findViewById(R.id.lyt_gs_f);

        Toolbar toolbar = findViewById(R.id.toolbar_content);
        setSupportActionBar(toolbar);

        TextView mTitleTextView = toolbar.findViewById(R.id.tv_toolbar);
        // The icon is sized to one line of the title text, so it matches the font height.
        int size = mTitleTextView.getLineHeight();
        Drawable d = ContextCompat.getDrawable(this, R.drawable.icon_toolbar);
        d.setBounds(0, 0, size, size);
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // A placeholder space is appended and then covered by the ImageSpan, so the title reads as
        // the icon, a space, then the toolbar title string.
        builder.append(" ");
        ImageSpan span = new ImageSpan(d);
        builder.setSpan(span, builder.length() - 1, builder.length(), 0);
        builder.append(" ").append(getString(R.string.toolbar_title));
        mTitleTextView.setText(builder);
        mTitleTextView.setTypeface(Fonts.titleFont);
        // The action bar's own title is cleared so that only the custom TextView title is shown.
        getSupportActionBar().setTitle("");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The player may be null if creation failed, so it is only released when it exists.
            if (mediaPlayer != null)
                mediaPlayer.release();
        }catch (Exception e)
        {
            Log.e(logTag,"Destroy: "+e);
        }
    }

    @Override
    protected void onPause() {
        // Pausing stops the entry sound when the screen leaves the foreground.
        super.onPause();
        try {
            if (mediaPlayer != null)
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
        }catch (Exception e)
        {
            Log.e(logTag,"Pause: "+e);
        }
    }

    /**
     * Click handler for both gender layouts. Male stores gender 1 with extra "Male", and female
     * stores 2 with "Female". Any other view still opens the home page, with no gender extra and
     * no change to the stored gender.
     */
    public void GS_Click(View view) {

        // The selection time, in seconds, goes into the shared settings map. That map is later
        // sent with the first-time-entry request.
        if (AppState.settings != null) {
            AppState.settings.put("gender_select",HelperMethods.currentTimeSeconds());
        }

        Intent intent = new Intent(this, HomePage.class);

        if (view == maleLayout) {
                intent.putExtra("gender", "Male");
                prefs.setGender(1);
            }

        else if (view == femaleLayout) {
                intent.putExtra("gender", "Female");
                prefs.setGender(2);
            }
        // CLEAR_TOP together with SINGLE_TOP reuses an existing HomePage instance on the back
        // stack instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // finish() follows at once, so this screen is removed and Back from the home page does not
        // return here.
        startActivityForResult(intent, 455);
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 467 is handled: its result code is passed on to this activity's caller
        // and this screen closes. The home page launch above uses 455, so it does not reach this
        // branch.
        if (requestCode == 467) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first. The request below still goes out
        // because it is queued through the application context.
        super.onBackPressed();

        // Only users who are not yet registered send the first-time entry report.
        if (!prefs.isRegistered()) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    //initiate first time entry analytics

                    try {
                        // POST whose reply body is ignored. Only errors are logged.
                        PriorityStringRequest inquiryRequest = new PriorityStringRequest(Request.Method.POST, "https://backend.example/v2/c72322b5923a4e81_register_b31aeed0975",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(logTag, "Journey error: " + error);
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                // "req_type" is put first, so a settings entry with the same key
                                // would overwrite it.
                                params.put("req_type", "first_time_entry");

                                // Copies every collected setting, such as the "gender_select"
                                // time, into the form parameters.
                                if (AppState.settings != null) params.putAll(AppState.settings);
                                // Put last, so "req_abort" is always "abort" whatever the settings
                                // map holds.
                                params.put("req_abort","abort");

                                return params;
                            }

                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                // The headers carry the user id and a code derived from the stored
                                // gender through HelperMethods.genderCode.
                                return RequestParams.buildParams(prefs.getUserId(), HelperMethods.genderCode(prefs.getGender()));
                            }
                        };

                        // IMMEDIATE priority moves this request ahead of lower-priority work in
                        // the shared Volley queue.
                        inquiryRequest.setPriority(Request.Priority.IMMEDIATE);
                        VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(inquiryRequest);
                    }catch (Exception e)
                    {
                        Log.e(logTag,"Journey Excep: "+e);
                    }
                }
            });

        }
    }
}
