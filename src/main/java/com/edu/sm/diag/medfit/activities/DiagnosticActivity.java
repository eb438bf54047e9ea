/*
 * Runs a diagnostic quiz in three stages that share one screen: a start panel filled from a
 * locally stored quiz picked by the "dqid" extra, a question panel fed by questions fetched from
 * the server, and a result panel shown after the last answer. Control flows through onClick. The
 * start button posts a fetch whose response fills questions and calls showQuestion. The next
 * button validates input and calls submitAnswer, which adds to answers and either shows the next
 * question or sends everything through submitQuizResponse. With the assistant on, one MediaPlayer
 * plays each question's clip, and the nurse animation follows it through onPrepared and
 * onCompletion.
 */
package com.edu.sm.diag.medfit.activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.Response;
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
import com.edu.sm.diag.medfit.data_models.Notification;
import com.edu.sm.diag.medfit.data_models.diagnosis.Quiz;
import com.edu.sm.diag.medfit.data_models.diagnosis.QuizEntry;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, completion and prepared listener, so onClick tells callers apart
 * by view identity or view id, and both MediaPlayer callbacks act on the shared mediaPlayer field
 * rather than the player passed in.
 */
public class DiagnosticActivity extends PinBaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
    private final String logTag = "Diagnostic";
    UserSession prefs;
    Toaster messageHelper;
    DynamicLinkDatabase linkDao;
    RelativeLayout
            startLayout,
            resultLayout;
    ScrollView
            questionLayout;
    /**
     * Starts true to match the pre-checked box and is overwritten from the checkbox when the start
     * button is pressed; every audio and animation step checks it, because mediaPlayer is only
     * created by the fetch callback when it is true.
     */
    boolean
            assistantEnabled = true;
    TextView questionNumberText;
    TextView questionText;
    TextView nextButton;
    TextView viewQuestionText;
    ImageButton replayButton;
    /**
     * Stays null until Glide reports the animation ready, so every use checks for null first; the
     * question stage and the result stage each load their own copy into this field.
     */
    GifDrawable nurseGif = null;
    /**
     * Created per quiz in the fetch callback when the assistant is on, released by
     * resetAudio(true) after the last answer, then replaced by a player for the closing sound.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Replaced wholesale by each successful fetch, so its order is the server's order and fixes
     * the numbering shown to the user.
     */
    ArrayList<QuizEntry> questions = new ArrayList<>();
    LinearLayout answerBlock;
    /**
     * Zero-based position of the current question; submitAnswer increments it, and it equals
     * questions.size() once every question has been answered.
     */
    private int questionIndex = 0;
    /**
     * Text of the chosen option for a type-1 question; an empty string means nothing is chosen
     * yet, and it is cleared after every submit so a choice never carries over.
     */
    private String selectedAnswer = "";
    /**
     * Rebound by showQuestion for type-2 and type-3 questions only; during a type-1 question it
     * still points at the last text box shown, or is null if none has been.
     */
    private EditText answerInput;
    /**
     * True while the quiz fetch is pending, so repeated start taps do not queue duplicate
     * requests; both response paths clear it.
     */
    boolean fetchingQuiz = false;
    Quiz quiz = null;
    /**
     * One JSON object per submitted answer, appended in question order and sent as a whole by
     * submitQuizResponse.
     */
    private JSONArray answers = new JSONArray();
    /**
     * True from the first rendered question until the last answer is submitted; while set, back
     * presses ask for confirmation.
     */
    boolean quizInProgress = false;
    /**
     * Read by finish to decide whether closing the quiz should open another screen instead of just
     * returning.
     */
    private boolean isDynamicLink=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic);
        prefs = new UserSession(this);
        messageHelper = new Toaster(this);
        linkDao=new DynamicLinkDatabase(this);
        // Only the presence of the extra matters; its value is never read.
        if (getIntent().hasExtra("is_dynamic")) {
            isDynamicLink=true;
        }
        if (getIntent().hasExtra("dqid")) {
            quiz = new DiagnosticsDatabase(this).getDiagnosis(getIntent().getStringExtra("dqid"));
        }
        // Without a quiz, from a missing extra or an id the local database does not find, the
        // activity closes before any layout work, since everything below reads fields of quiz.
        if (quiz == null) {
            finish();
            return;
        }
        // Screen-view analytics go to a background thread; any failure is only logged and does not
        // affect the quiz.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Diagnostic Quiz Screen"));
                    Tracker tracker = ((MyApp) getApplication()).getDefaultTracker();
                    tracker.setScreenName("Image~" + "Diagnostic Quiz Activity");
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                    FirebaseAnalytics.getInstance(DiagnosticActivity.this).setCurrentScreen(DiagnosticActivity.this, "Diagnostic Quiz", "DiagnosticQuiz");
                } catch (Exception e) {
                    Log.e(logTag, "Tracker Init: " + e);
                }
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar_content);
        setSupportActionBar(toolbar);
        TextView toolText = toolbar.findViewById(R.id.tv_toolbar);
        // The toolbar icon is sized to one line of text. A single space is appended first and then
        // covered by an ImageSpan from length-1 to length, so a one-character builder gets the
        // span 0..1 and the title text follows after a second space.
        int h = toolText.getLineHeight();
        Drawable d = ContextCompat.getDrawable(this, R.drawable.icon_toolbar);
        d.setBounds(0, 0, h, h);
        SpannableStringBuilder s = new SpannableStringBuilder();
        s.append(" ");
        s.setSpan(new ImageSpan(d), s.length() - 1, s.length(), 0);
        s.append(" ").append(getString(R.string.toolbar_diag));
        toolText.setText(s);
        toolText.setTypeface(Fonts.titleFont);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        startLayout = findViewById(R.id.lyt_qd_s1);
        questionLayout = findViewById(R.id.lyt_qd_s2);
        resultLayout = findViewById(R.id.lyt_qd_s3);
        // Only the start panel is visible at first; the question and result panels are revealed by
        // the fetch callback and by submitAnswer.
        startLayout.setVisibility(View.VISIBLE);
        questionLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        findViewById(R.id.btn_s1_start).setOnClickListener(this);
        CheckBox assistantCheck = findViewById(R.id.cb_s1_qda_assistant);
        TextView
                qdTitle = findViewById(R.id.tv_s1_qda_title),
                qdInstruction = findViewById(R.id.tv_s1_qda_info),
                qdTerms = findViewById(R.id.tv_s1_qda_tnc);
        qdTerms.setPaintFlags(qdTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        qdTerms.setOnClickListener(this);
        qdTitle.setTypeface(Fonts.lightFont);
        qdInstruction.setTypeface(Fonts.regularFont);
        assistantCheck.setChecked(true);
        assistantCheck.setTypeface(Fonts.lightFont);
        qdTitle.setText(quiz.title);

        TextView
                eval_quote = findViewById(R.id.tv_qda_s1_quote),
                evalBY = findViewById(R.id.tv_qda_s1_eval_by),
                evalQual = findViewById(R.id.tv_qda_s1_eval_qual);
        eval_quote.setTypeface(Fonts.boldFont);
        String
                quote = quiz.testQuote,
                evaluator = quiz.evaluator,
                qualification = quiz.doctorQual;
        eval_quote.setText(quote);
        // An empty evaluator hides the line with INVISIBLE, keeping its space in the layout,
        // whereas the question panel uses GONE for the same case.
        if (evaluator.length() > 0) {
            evalBY.setText(HelperMethods.htmlToSpanned("<b>Evaluator:</b> " + evaluator));
        } else {
            evalBY.setVisibility(View.INVISIBLE);
        }
        if (qualification.length() > 0) {
            // Qualifications are stored joined by "$_$"; "A$_$B" becomes "A, B" and is rendered as
            // "Qualification: A, B Experience" with the label in bold.
            qualification = qualification.replace("$_$", ", ");
            evalQual.setText(HelperMethods.htmlToSpanned(String.format("<b>Qualification:</b> " + "%s Experience", qualification)));
        } else {
            evalQual.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Renders questions.get(questionIndex) into the question panel. It needs the views bound by
     * the fetch callback and an index below questions.size(); it first reloads audio for the new
     * question, then rebuilds the answer area to match the question type.
     */
    final void showQuestion() {
        resetAudio(false);
        // The shown number is one-based: index 0 of 5 questions passes 1 and 5 to the format
        // string.
        questionNumberText.setText(getString(R.string.qd_s2_qno, questionIndex + 1, questions.size()));
        QuizEntry qe = questions.get(questionIndex);
        questionText.setText(qe.question);
        // With the assistant on, the written question is hidden behind a separate control so the
        // user hears it first; tapping that control reveals the text.
        if (assistantEnabled) {
            questionText.setVisibility(View.GONE);
            viewQuestionText.setVisibility(View.VISIBLE);
        } else {
            questionText.setVisibility(View.VISIBLE);
            viewQuestionText.setVisibility(View.GONE);
        }
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Type 1 is multiple choice. Options arrive joined by "$_$", escaped because split takes a
        // regex, so "Yes$_$No" gives two rows tagged 0 and 1.
        if (qe.qtype == 1) {
            TableLayout options = new TableLayout(this);
            options.setStretchAllColumns(true);
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            options.setLayoutParams(params);
            String[] optionTexts = qe.options.split("\\$_\\$");
            for (int i = 0; i < optionTexts.length; i++) {
                // Clicks are taken on the whole row, not on the radio button, and the row's
                // integer tag tells selectOption which option was picked.
                TableRow optionRow = (TableRow) li.inflate(R.layout.answer_type_1_option, null);
                optionRow.setTag(i);
                RadioButton rb = optionRow.findViewById(R.id.rb_at1_op1_o);
                rb.setChecked(false);
                optionRow.setOnClickListener(this);
                rb.setText(optionTexts[i]);
                options.addView(optionRow, i);

            }
            // The previous question's answer view is removed first, so answerBlock only ever holds
            // one child, which selectOption relies on.
            answerBlock.removeAllViews();
            answerBlock.addView(options);
        } else if (qe.qtype == 2) {
            View answerView = li.inflate(R.layout.answer_type_2, null);
            answerInput = answerView.findViewById(R.id.et_at2_op);
            // Personal question types: 100 = age, 101 = weight, 102 = height
            if (qe.ptype > 0) {
                // A stored profile value is used as a prefill only when it is non-zero; only the
                // age question also switches the box to numeric input.
                if (qe.ptype == 100 && prefs.getAge() != 0) {
                    answerInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    answerInput.setText(String.valueOf(prefs.getAge()));
                } else if (qe.ptype == 102 && prefs.getHeightInFeet() != 0) {
                    answerInput.setText(String.valueOf(prefs.getHeightInFeet()));
                } else if (qe.ptype == 101 && prefs.getWeightInKg() != 0) {
                    answerInput.setText(String.valueOf(prefs.getWeightInKg()));
                }
            }

            answerInput.setHint(qe.hint);
            answerBlock.removeAllViews();
            answerBlock.addView(answerView);
        } else {
            View answerView = li.inflate(R.layout.answer_type_3, null);
            answerInput = answerView.findViewById(R.id.et_at3_op);
            answerInput.setHint(qe.hint);
            answerBlock.removeAllViews();
            answerBlock.addView(answerView);
        }
    }

    /**
     * With finish true the player is released for good; otherwise it is reset and loaded with the
     * current question's clip. Playback itself starts only in onPrepared, so this method never
     * calls start.
     */
    private void resetAudio(boolean finish) {
        // When the assistant is off the whole body is skipped, because no player was created for
        // the quiz.
        if (assistantEnabled)
            try {
                if (finish) {
                    mediaPlayer.release();
                } else {
                    // Replay is hidden while a new clip loads and shown again by onCompletion or
                    // onPause.
                    replayButton.setVisibility(View.GONE);
                    mediaPlayer.reset();
                    // A question with no audio URL leaves the player reset and silent, so nothing
                    // plays and the animation is not started.
                    if (questions.get(questionIndex).audio.length() > 0) {
                        mediaPlayer.setDataSource(questions.get(questionIndex).audio);
                        mediaPlayer.prepare();
                    }
                }
            } catch (Exception e) {
                // Any failure here, such as a clip that cannot be loaded, is only logged, and the
                // question still shows.
                Log.e(logTag, "Handle Audio: " + e);
            }
    }

    /**
     * Assumes the answer area's first child is the option table built by showQuestion. It walks
     * every row, checks only the row at selPos and unchecks the rest, which makes the radios
     * exclusive across rows. Picking tag 1 of "Yes" and "No" sets selectedAnswer to "No".
     */
    private void selectOption(int selPos) {
        TableLayout options = (TableLayout) answerBlock.getChildAt(0);
        for (int i = 0; i < options.getChildCount(); i++) {
            RadioButton rb = options.getChildAt(i).findViewById(R.id.rb_at1_op1_o);
            if (i != selPos) {
                rb.setChecked(false);
            } else {
                rb.setChecked(true);
                selectedAnswer = rb.getText().toString();
            }
        }
    }

    /**
     * Records the current answer and advances. Each entry holds the question key, the answer text,
     * the question and its one-based number. If building the entry throws, the error is logged and
     * the quiz still moves on without that answer.
     */
    private void submitAnswer(int questionType) {
        try {
            QuizEntry qe = questions.get(questionIndex);
            // Type 1 takes the chosen radio text; any other type reads the EditText built by
            // showQuestion.
            String ans = questionType == 1 ? selectedAnswer : answerInput.getText().toString();
            JSONObject jo = new JSONObject();
            jo.put("json_ques_key", qe.key);
            jo.put("answer", ans);
            jo.put("question", qe.question);
            jo.put("ques_no", questionIndex + 1);
            answers.put(jo);
        } catch (Exception e) {
            Log.e(logTag, "JO add er: " + e);
        }
        selectedAnswer = "";
        questionIndex++;
        // After the last answer the index equals the size; with 5 questions, submitting the fifth
        // moves the index from 4 to 5 and enters this branch.
        if (questionIndex == questions.size()) {
            // Answers are sent before the result panel is set up; the response callbacks later
            // hide the progress bar and reveal the go-home link.
            submitQuizResponse(false);
            // Cleared so a back press on the result panel leaves at once instead of asking to
            // quit.
            quizInProgress = false;
            try {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
            } catch (Exception e) {
                Log.e(logTag, "Keyboard: " + e);
            }
            nextButton.setText(R.string.qd_s2_fin_btn);
            // The per-question player is released here, and a separate one is created below for
            // the closing sound.
            resetAudio(true);

            //Increase Number of Quiz taken
            prefs.editor = prefs.preferences.edit();
            prefs.editor.putInt("total_diag_quiz", prefs.getTotalDiagQuizzes() + 1);

            Calendar cal = Calendar.getInstance();
            // Stored as day, month and year separated by spaces; Calendar months start at 0, hence
            // the +1, so a MONTH value of 2 is written as 3.
            String time = cal.get(Calendar.DATE) + " " + (cal.get(Calendar.MONTH) + 1) + " " + cal.get(Calendar.YEAR);
            prefs.editor.putString("ltd_98_pa", time);
            // commit writes synchronously, so the new count is on disk before the result panel
            // appears.
            prefs.editor.commit();

            startLayout.setVisibility(View.GONE);
            questionLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            TextView goHome = findViewById(R.id.tv_qd_s3_go_home);
            goHome.setTypeface(Fonts.boldFont);
            // Go-home stays hidden and the progress bar shows until the submit request answers, so
            // the user cannot leave before the result is stored.
            goHome.setVisibility(View.GONE);
            goHome.setOnClickListener(this);
            goHome.setPaintFlags(goHome.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            findViewById(R.id.pb_qd_s3_p1).setVisibility(View.VISIBLE);
            TextView share= findViewById(R.id.tv_qd_s3_share);
            share.setTypeface(Fonts.boldFont);
            share.setOnClickListener(this);
            // With the assistant on, the result panel plays a closing sound while the animation
            // runs; its own completion listener only stops the animation and shows no replay
            // button.
            if (assistantEnabled) {
                try {
                    nurseGif = null;
                    RequestBuilder<GifDrawable> r = Glide.with(this).asGif();
                    r.listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            nurseGif = resource;
                            return false;
                        }

                    });
                    r.load(R.drawable.nurse_gif).into((ImageView) findViewById(R.id.iv_qd_s3_nurse));

                    // MediaPlayer.create returns a player that is already prepared, so start can
                    // follow at once without onPrepared.
                    mediaPlayer = MediaPlayer.create(this, R.raw.quiz_end);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (nurseGif != null)
                                if (nurseGif.isRunning()) {
                                    nurseGif.stop();
                                }
                        }
                    });
                    mediaPlayer.start();
                } catch (Exception e) {
                    Log.e(logTag, "Media Error: " + e);
                }
            } else {
                // Without the assistant, a static image replaces the animation and the end image
                // is hidden.
                findViewById(R.id.iv_qd_s3_end).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.iv_qd_s3_nurse)).setImageResource(R.drawable.dg_quiz_s3_02);
            }
            // Up navigation was turned off while questions were shown; it is restored here now
            // that leaving needs no confirmation.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } else {
            // More questions remain, so the next one replaces the current view.
            showQuestion();
        }
    }

    /**
     * Handles every clickable view in the three panels. Any exception thrown while handling a
     * click is caught at the bottom and only logged, so a bad tap never closes the screen.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == nextButton) {
                // A type-1 question needs a chosen option; an empty selectedAnswer shows a prompt
                // and the question stays.
                if (questions.get(questionIndex).qtype == 1) {
                    if (selectedAnswer.length() > 0) {
                        submitAnswer(1);
                    } else {
                        messageHelper.show("Please Select an Option", false);
                    }
                } else {
                    String ansString = answerInput.getText().toString();
                    //If the answer is personal information, save it in the user session
                    try {
                        QuizEntry qe = questions.get(questionIndex);
                        // Personal answers are stored in the profile as soon as they parse as
                        // numbers, before the maximum check below; the stored values become
                        // prefills for later quizzes.
                        if (qe.qtype == 2 && qe.ptype > 0) {
                            float ansFloat = Float.parseFloat(ansString);
                            switch (qe.ptype) {
                                case 100:
                                    prefs.preferences.edit().putInt("user_age_in_yrs", Integer.parseInt(ansString)).apply();
                                    break;
                                case 101:
                                    prefs.preferences.edit().putFloat("user_weight_in_kg", ansFloat).apply();
                                    break;
                                case 102:
                                    prefs.preferences.edit().putFloat("user_height_in_feet", ansFloat).apply();
                                    break;
                            }
                        }
                        // A maxVal of -1 means no upper limit. With a limit of 120, "150" is
                        // rejected and the question stays. Text that does not parse throws, is
                        // logged, and falls through, so only numeric answers are bounded.
                        float ansF = Float.parseFloat(ansString);
                        float maxVal = questions.get(questionIndex).maxVal;
                        if (maxVal != -1 && ansF > maxVal) {
                            messageHelper.show("Kindly provide appropriate answer", false);
                            return;
                        }
                    } catch (Exception e) {
                        Log.e(logTag, "Max Val ex: " + e);
                    }
                    // An empty answer is accepted only when the question is not compulsory;
                    // otherwise the user must type something.
                    if (ansString.length() == 0 && questions.get(questionIndex).compulsory) {
                        messageHelper.show("Kindly provide your answer", false);
                    } else {
                        submitAnswer(questions.get(questionIndex).qtype);
                    }
                }
            } else if (v.getId()==R.id.tr_at1_op1_o) {
                // The tag is the option index set by showQuestion, so selectOption receives 0 for
                // the first row.
                selectOption((Integer) v.getTag());
            } else if (v == replayButton) {
                // The player was stopped by onCompletion or onPause; preparing it again lets
                // onPrepared restart the clip and the animation.
                replayButton.setVisibility(View.GONE);
                mediaPlayer.prepare();
            } else if (v == viewQuestionText) {
                findViewById(R.id.tv_qd_s2_view_ques).setVisibility(View.GONE);
                questionText.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.btn_s1_start) {
                // The assistant choice is read only at this point; changing the box later has no
                // effect on a running quiz.
                assistantEnabled = ((CheckBox) findViewById(R.id.cb_s1_qda_assistant)).isChecked();
                // Only one fetch runs at a time; further taps while it is pending do nothing.
                if (!fetchingQuiz) {
                    PriorityStringRequest psr = new PriorityStringRequest(Request.Method.POST, "https://api.example/v2/l4884ljlrcdtji_user_diag_jbijbkibub", new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            // Cleared before parsing, so a failed or unsuccessful response still
                            // lets the user press start again.
                            fetchingQuiz = false;
                            try {
                                JSONObject jo = new JSONObject(response);
                                if (jo.getBoolean("success")) {
                                    JSONArray ques = jo.getJSONArray("questions");
                                    // A new list replaces the old one, so a second fetch never
                                    // appends to earlier questions.
                                    questions = new ArrayList<>();
                                    for (int i = 0; i < ques.length(); i++) {
                                        JSONObject q = ques.getJSONObject(i);
                                        questions.add(new QuizEntry(
                                                q.getString("quiz_key"),
                                                q.getString("question_key"),
                                                q.getString("question"),
                                                q.getString("options"),
                                                q.getString("hint"),
                                                q.getInt("question_type"),
                                                q.getBoolean("compulsory"),
                                                q.getInt("max_value"),
                                                q.has("audio_url") ? q.getString("audio_url") : "",
                                                q.getInt("personal_qtype"))
                                        );
                                    }
                                    // All view changes for the question stage are posted to the UI
                                    // thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Up navigation is turned off for the quiz, leaving
                                            // back as the way out, which goes through the quit
                                            // confirmation.
                                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                                            getSupportActionBar().setDisplayShowHomeEnabled(false);
                                            startLayout.setVisibility(View.GONE);
                                            questionLayout.setVisibility(View.VISIBLE);
                                            resultLayout.setVisibility(View.GONE);
                                            // The question-panel views are bound only here, so
                                            // showQuestion and the next and replay branches of
                                            // onClick depend on a successful fetch having run
                                            // first.
                                            answerBlock = findViewById(R.id.lyt_qd_ans_blk);
                                            questionNumberText = findViewById(R.id.tv_qd_s2_qno);
                                            questionText = findViewById(R.id.tv_qd_s2_ques);
                                            nextButton = findViewById(R.id.tv_qd_s2_next);
                                            replayButton = findViewById(R.id.ib_qd_s2_replay);
                                            replayButton.setOnClickListener(DiagnosticActivity.this);
                                            nextButton.setOnClickListener(DiagnosticActivity.this);
                                            questionText.setTypeface(Fonts.lightFont);
                                            questionNumberText.setTypeface(Fonts.regularFont);
                                            nextButton.setTypeface(Fonts.lightFont);
                                            viewQuestionText = findViewById(R.id.tv_qd_s2_view_ques);
                                            if (assistantEnabled) {
                                                // A new player is wired to this activity's
                                                // completion and prepared callbacks, which drive
                                                // replay and the animation for every question.
                                                mediaPlayer = new MediaPlayer();
                                                mediaPlayer.setOnCompletionListener(DiagnosticActivity.this);
                                                mediaPlayer.setOnPreparedListener(DiagnosticActivity.this);
                                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                                viewQuestionText.setTypeface(Fonts.lightFont);
                                                viewQuestionText.setOnClickListener(DiagnosticActivity.this);
                                                // The animation is stopped as soon as it is ready,
                                                // so it stays still until onPrepared starts it with
                                                // the first clip.
                                                RequestBuilder<GifDrawable> r = Glide.with(DiagnosticActivity.this).asGif().load(R.drawable.nurse_gif);
                                                r.listener(new RequestListener<GifDrawable>() {
                                                    @Override
                                                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                                        nurseGif = resource;
                                                        if (nurseGif.isRunning()) {
                                                            nurseGif.stop();
                                                        }
                                                        return false;
                                                    }

                                                });
                                                r.into((ImageView) findViewById(R.id.iv_qd_s2_nurse));
                                            } else {
                                                // Without the assistant the animation area and the
                                                // reveal control are hidden, and showQuestion then
                                                // shows the question text directly.
                                                findViewById(R.id.rlyt_qd_s1_holder).setVisibility(View.GONE);
                                                viewQuestionText.setVisibility(View.GONE);
                                            }
                                            TextView evalBY = findViewById(R.id.tv_qda_s2_eval_by);
                                            String evaluator = quiz.evaluator;
                                            if (evaluator.length() > 0) {
                                                evalBY.setText(HelperMethods.htmlToSpanned("<b>Evaluator:</b> " + evaluator));
                                            } else {
                                                evalBY.setVisibility(View.GONE);
                                            }
                                            // The first question is shown only after all views are
                                            // bound, and quizInProgress is set after it, so back
                                            // presses prompt from then on.
                                            showQuestion();
                                            quizInProgress = true;
                                        }
                                    });
                                } else {
                                    // On an unsuccessful response the server's message is shown
                                    // and the start panel stays.
                                    messageHelper.show(jo.getString("message"), false);
                                }
                            } catch (Exception e) {
                                Log.e(logTag, "Resp Er: " + e);
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(logTag, error.toString());
                            fetchingQuiz = false;
                            messageHelper.show("Unable to Fetch Quiz Data", true);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("diag_user_req_type", "get_quiz_questions");
                            params.put("sel_quiz_key", quiz.key);
                            params.put("sel_quiz_title", quiz.title);
                            return params;
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // The same user id and session-time headers go with every request in
                            // this activity.
                            return RequestParams.buildParams(prefs.getUserId(), HelperMethods.formatTimestamp(prefs.getSessionTime()));
                        }
                    };
                    psr.setPriority(Request.Priority.IMMEDIATE);
                    VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(psr);
                    // The flag is set once the request is queued; the callbacks clear it when it
                    // ends either way.
                    fetchingQuiz = true;
                    messageHelper.show("Fetching Quiz Data...", false);
                }
            } else if (v.getId() == R.id.tv_s1_qda_tnc) {
                // The terms dialog takes six sevenths of the screen width; on a 1080-pixel screen
                // that is 6480 / 7, truncated to 925 pixels.
                final int width = getResources().getDisplayMetrics().widthPixels;
                final Dialog dialog = new Dialog(this);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog_diag_t_n_c);
                dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dcb_bg_curved));
                dialog.show();
                dialog.getWindow().setLayout(width * 6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (v.getId() == R.id.tv_qd_s3_go_home) {
                // finish may also open another screen when the quiz was opened from a link.
                finish();
            }
            else if(v.getId()==R.id.tv_qd_s3_share){
                // A final local copy lets the inner runnables and listeners below use the quiz.
                final Quiz quiz=this.quiz;
                // The cache is looked up by quiz key, so each quiz keeps one stored link.
                Notification n=linkDao.getDynamicLink(quiz.key);
                // A stored record means a link already exists; it is reused and no new link is
                // built.
                if(n.found){
                    shareToWhatsApp(n.dynamicLink,quiz);
                }
                else{
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // The long link carries the content type, the quiz key, a score of
                                // 0 and the user's id and name; building and shortening start on a
                                // background thread.
                                String link=HelperMethods.buildShareLink("diag_quiz",quiz.key,0,prefs.getUserId(),prefs.getName());
                                // The time is taken once so the local cache row and the server
                                // report hold the same value.
                                final String currentTime=HelperMethods.currentTimeSeconds();
                                // The long link is shortened with an unguessable suffix and given
                                // preview tags: the quiz title, a fixed description and a logo
                                // image.
                                FirebaseDynamicLinks.getInstance().createDynamicLink()
                                        .setLink(Uri.parse(link))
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

                                        .addOnCompleteListener(DiagnosticActivity.this, new OnCompleteListener<ShortDynamicLink>() {
                                            @Override
                                            public void onComplete(Task<ShortDynamicLink> task) {
                                                try {
                                                    // getResult throws when shortening failed, which
                                                    // lands in the catch below and falls back to a plain
                                                    // share of the app link.
                                                    final String shortLink= task.getResult().getShortLink().toString();
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            shareToWhatsApp(shortLink,quiz);
                                                        }
                                                    });
                                                    // The short link is cached after the share starts,
                                                    // so later shares of this quiz reuse it.
                                                    linkDao.insertDynamicLink(quiz.key,"diag_quiz",shortLink,0,currentTime);
                                                    // The new link is also reported to the server; the
                                                    // success response is ignored and errors are only
                                                    // logged.
                                                    PriorityStringRequest psr=new PriorityStringRequest(Request.Method.POST, "https://api.example/v2/7190c7dd0d434b29_action_a7a4bc322b26099c", new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            Log.e(logTag,"DL Action Update Ex: "+error);
                                                        }
                                                    }){
                                                        @Override
                                                        protected Map<String, String> getParams() throws AuthFailureError {
                                                            Map<String,String> req=new HashMap<>();
                                                            req.put("action_req_type","create_dy_link");
                                                            req.put("dylink",shortLink);
                                                            req.put("c_key",quiz.key);
                                                            req.put("c_type","diag_quiz");
                                                            // The score is fixed at "0", matching the 0 used
                                                            // when the link was built and cached.
                                                            req.put("q_score","0");
                                                            req.put("time",currentTime);
                                                            return req;
                                                        }


                                                        @Override
                                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                                            return RequestParams.buildParams(prefs.getUserId(),HelperMethods.formatTimestamp(prefs.getSessionTime()));
                                                        }
                                                    };
                                                    psr.setPriority(Request.Priority.HIGH);
                                                    VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(psr);


                                                } catch (Exception e) {
                                                    Log.e(logTag,"Dl task ex:"+e);
                                                    // The fallback shares plain text with the app link
                                                    // through a chooser, so the user can still share
                                                    // when no short link exists.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Intent intent = new Intent();
                                                            intent.setAction(Intent.ACTION_SEND);
                                                            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.dg_share_t2,getString(R.string.app_url)));
                                                            intent.setType("text/plain");
                                                            startActivity(Intent.createChooser(intent, getString(R.string.dg_share_t1)));
                                                        }
                                                    });


                                                }


                                            }
                                        });

                            }
                            catch (Exception e){
                                // Errors thrown while setting up the link request lead to the same
                                // plain-text fallback.
                                Log.e(logTag,"DL Ex: "+e);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.dg_share_t2,getString(R.string.app_url)));
                                        intent.setType("text/plain");
                                        startActivity(Intent.createChooser(intent, getString(R.string.dg_share_t1)));
                                    }
                                });

                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Click: " + e);
        }
    }

    /**
     * During a quiz, back asks for confirmation; outside a quiz it behaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (quizInProgress) {
            AlertDialog dialog = new AlertDialog.Builder(DiagnosticActivity.this)
                    .setTitle(R.string.qd_s2_back_alrt_title)
                    .setMessage(R.string.qd_s2_back_alrt_cont)
                    .setPositiveButton("Dont Quit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Quitting still sends the answers given so far, marked as a quit,
                            // before the screen closes.
                            submitQuizResponse(true);
                            finish();
                        }
                    })
                    .create();
            dialog.show();
            // The dialog's buttons exist only after show, so their colours are set afterwards.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every close, including the early one in onCreate when no quiz is found, passes through here.
     * For a quiz opened from a link it opens the splash screen when nobody is signed in and the
     * home page otherwise, with flags that reuse an existing copy on the stack.
     */
    @Override
    public void finish() {
        super.finish();
        if(isDynamicLink){
            // Opened from a dynamic link: continue to the splash screen or the home page
            if(!prefs.isLoggedIn()){
                Intent i = new Intent(DiagnosticActivity.this, SplashScreenActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, 453);
            }
            else{
                Intent i = new Intent(DiagnosticActivity.this, HomePage.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, 455);
            }
        }
    }

    /**
     * Sends all collected answers wrapped as {"answers": [...]} in one form field. On success it
     * stores a result row locally and marks the quiz as given; every outcome, including a network
     * error, hides the progress bar and shows the go-home link with a message.
     */
    private void submitQuizResponse(final boolean isQuit) {
        final JSONObject jo = new JSONObject();
        try {
            // A failure here is only logged and the request is still sent.
            jo.put("answers", answers);
        } catch (Exception e) {
            Log.e(logTag, "Json Resp: " + e);
        }
        PriorityStringRequest psr = new PriorityStringRequest(Request.Method.POST, "https://api.example/v2/l4884ljlrcdtji_user_diag_jbijbkibub", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    JSONObject r = new JSONObject(response);
                    if (r.getBoolean("success")) {
                        DiagnosticsDatabase dDB = new DiagnosticsDatabase(getApplicationContext());
                        // The result row uses the server's response key, the current time and the
                        // quiz's title, evaluator, key, details and qualification; result and
                        // image are empty and diagnosed starts false.
                        QuizQuestion q = new QuizQuestion(r.getString("resp_key"),
                                quiz.title,
                                System.currentTimeMillis(),
                                quiz.evaluator,
                                "",
                                quiz.key,
                                quiz.details,
                                "",
                                false,
                                quiz.doctorQual);
                        ContentValues cv = new ContentValues();
                        cv.put("title", q.title);
                        cv.put("date_of_attempt", q.timestamp);
                        cv.put("doc_name", q.docName);
                        cv.put("result", q.result);
                        cv.put("quiz_id", q.quizKey);
                        cv.put("img_url", q.imageUrl);
                        cv.put("summary", q.summary);
                        cv.put("resp_key", q.respKey);
                        cv.put("doc_qual_res", q.doctorQual);
                        // An undiagnosed result is stored as 100, a diagnosed one as 200.
                        cv.put("is_diagnosed", !q.diagnosed ? 100 : 200);
                        // One history row is added per submission, so a quiz taken twice has two
                        // rows.
                        dDB.getWritableDatabase().insert("tbl_diag_results", null, cv);
                        ContentValues values=new ContentValues();
                        // The quiz's row in the diagnostics table is updated by key to the
                        // database's given value.
                        values.put("is_given",dDB.isGivenValue);
                        dDB.getWritableDatabase().update("tbl_diagnostics",values,"quiz_id = ?",new String[]{quiz.key});
                        dDB.close();
                        // The server message is read here because the UI runnable below cannot
                        // throw checked JSON errors.
                        final String message=r.getString("message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    findViewById(R.id.pb_qd_s3_p1).setVisibility(View.GONE);
                                    findViewById(R.id.tv_qd_s3_go_home).setVisibility(View.VISIBLE);
                                    messageHelper.show(message,false);
                                } catch (Exception e) {
                                    Log.e(logTag, "Conf Er: " + e);
                                }
                            }
                        });


                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    findViewById(R.id.pb_qd_s3_p1).setVisibility(View.GONE);
                                    findViewById(R.id.tv_qd_s3_go_home).setVisibility(View.VISIBLE);
                                    messageHelper.show("Unable to Send Quiz Data\n Try after Some time",false);
                                } catch (Exception e) {
                                    Log.e(logTag, "Conf Er: " + e);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                findViewById(R.id.pb_qd_s3_p1).setVisibility(View.GONE);
                                findViewById(R.id.tv_qd_s3_go_home).setVisibility(View.VISIBLE);
                                messageHelper.show("Unable to Send Quiz Data",false);
                            } catch (Exception e) {
                                Log.e(logTag, "Conf Er: " + e);
                            }
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, error.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            findViewById(R.id.pb_qd_s3_p1).setVisibility(View.GONE);
                            findViewById(R.id.tv_qd_s3_go_home).setVisibility(View.VISIBLE);
                            messageHelper.show("Unable to Send Quiz Data\n Please check your Internet Connection",false);
                        } catch (Exception e) {
                            Log.e(logTag, "Conf Er: " + e);
                        }
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> responses = new HashMap<>();
                responses.put("diag_user_req_type", "quiz_response");
                responses.put("answered_quiz_key", quiz.key);
                responses.put("root_ans", jo.toString());
                responses.put("quiz_name", quiz.title);
                // The quit marker is sent only on the path from the back dialog; a finished quiz
                // omits it.
                if(isQuit){
                    responses.put("is_quit","is_quit");
                }
                return responses;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return RequestParams.buildParams(prefs.getUserId(), HelperMethods.formatTimestamp(prefs.getSessionTime()));
            }
        };
        // Submission is queued at immediate priority, like the fetch.
        psr.setPriority(Request.Priority.IMMEDIATE);
        VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(psr);
    }

    /**
     * The toolbar's up arrow is sent through onBackPressed, so it gets the same quit confirmation
     * during a quiz.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases whatever player is current; the result-panel player and one still held when
        // leaving mid-quiz both end here. Errors, such as a player already released, are logged.
        super.onDestroy();
        try{
            if(mediaPlayer!=null){
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
        }
        catch (Exception e) {
            Log.e(logTag, "Destroy Release: " + e);
        }

    }

    /**
     * Only a playing clip is stopped and offered for replay; a player that has already finished is
     * left alone.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try{
            // Stops audio when the screen leaves the foreground, and offers replay as its end does;
            // onResume stops the animation to match.
            if(mediaPlayer!=null){
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                    replayButton.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e) {
            // This handler logs a fixed message rather than the exception.
            Log.e(logTag, "Destroy Release: " + "Diagnostic");
        }

    }

    /**
     * Runs for question clips only, since the closing sound has its own listener. It stops the
     * animation and the player and shows replay, which prepares the player again.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        try {
            if (assistantEnabled) {
                if (nurseGif != null)
                    if (nurseGif.isRunning()) {
                        nurseGif.stop();
                    }
                mediaPlayer.stop();
                replayButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(logTag, "AV - Complete: " + e);
        }
    }

    /**
     * Starts the clip once it is ready and restarts the animation from its first frame, so speech
     * and movement begin together for each question and each replay.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        try {
            if (assistantEnabled) {
                mediaPlayer.start();
                if (nurseGif != null) {
                    if (!nurseGif.isRunning()) {
                        // Restart the animation from its first frame
                        nurseGif.startFromFirstFrame();
                        nurseGif.start();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "AV - Prepare: " + e);
        }
    }

    /**
     * The animation is stopped on return; it moves again only when onPrepared starts a clip, for
     * example after a replay.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (nurseGif != null)
            if (nurseGif.isRunning()) {
                nurseGif.stop();
            }

    }

    /**
     * Shares the quiz title and link as plain text. It first limits the intent to a single app
     * package; if starting that fails, for example because the app is missing, it opens a chooser
     * instead.
     */
    final void shareToWhatsApp(String url, Quiz quiz) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.dg_share_t2, getString(R.string.app_url)));
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.dg_share_msg, quiz.title, url));
        try {
            i.setPackage("com.whatsapp");
            startActivity(i);
        }
        catch(Exception e){
            startActivity(Intent.createChooser(i,getString(R.string.dg_share_t1)));
        }
    }

}
