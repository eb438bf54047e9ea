/*
 * Drives the diagnostic quiz screen under Robolectric against the recording test backend. Each
 * test first stores one three-question quiz and a user profile, then launches the activity for
 * that quiz's key. It steps through the quiz by clicking views found by id, using the helpers
 * start, option, answer and next. The answers helper flattens the JSON answer list from a recorded
 * request, so one assertion can check keys, values and their order. Tests wait on screen
 * visibility or on the backend's recorded requests, because the activity posts and updates the
 * screen asynchronously.
 */
package com.edu.sm.diag.medfit.activities;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.data_models.diagnosis.Quiz;
import com.edu.sm.diag.medfit.utilities.database.DiagnosticsDatabase;
import com.edu.sm.diag.medfit.utilities.preferences.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.edu.sm.diag.medfit.activities.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticActivityTest {
    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();

    @Before
    public void setUp() {
        // The quiz must already be in the database, because launch passes only its key in the
        // intent.
        storeQuiz();
        // The activity reads the user id and age from this preference file; the age 30 is what the
        // second question is later expected to prefill.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserStautsPref", 0).edit()
                .putString("user_id", "u1").putInt("user_age_in_yrs", 30).commit();
    }

    @Test
    public void fullQuizSendsTheAnswersInOrderStoresTheResultAndShares() throws Exception {
        final DiagnosticActivity a = launch();
        assertEquals("Evaluator: Dr. Kavya Iyer", text(a, R.id.tv_qda_s1_eval_by));
        // The stored qualification has two parts separated by $_$; the screen is expected to join
        // them with a comma and append Experience.
        assertEquals("Qualification: MA (Clinical Psychology), 8 Years Experience", text(a, R.id.tv_qda_s1_eval_qual));
        a.findViewById(R.id.tv_s1_qda_tnc).performClick();
        // Tapping the terms text must open a dialog before the quiz starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        start(a);
        assertEquals("Question 1 of 3", text(a, R.id.tv_qd_s2_qno));
        // The third row of the option table is expected to send Daily, as the later st_1 assertion
        // shows.
        option(a, 2);
        next(a);
        // The second question is prefilled from the stored age set in setUp.
        assertEquals("30", answer(a).getText().toString());
        answer(a).setText("42");
        next(a);
        answer(a).setText("Deadlines");
        next(a);
        // The result step appears only after the answers are posted, so the test polls for it.
        await(() -> a.findViewById(R.id.tv_qd_s3_go_home).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lyt_qd_s3).getVisibility());
        // Index 1 is the second request recorded for that path; the answers are expected in that
        // one, not in the first.
        Map<String, String> sent = server.received("_user_diag_").get(1);
        // A finished run sends no is_quit field, so get returns null and the expected string ends
        // in null.
        assertEquals("[st_1=Daily, st_2=42, st_3=Deadlines] null", answers(sent) + " " + sent.get("is_quit"));
        DiagnosticsDatabase db = new DiagnosticsDatabase(a);
        // Completing the quiz marks it as given and stores its result under rk_1 joined to the
        // quiz key; the answer 42 to question 2 replaces the stored age of 30.
        assertTrue(db.getDiagnosis("dq_stress").isGiven);
        assertEquals("Stress Check", db.getDiagnosisResult("rk_1_dq_stress").title);
        assertEquals(42, new UserSession(a).getAge());

        // With no other share target resolvable, the share button is expected to fall back to the
        // system chooser.
        withoutWhatsApp();
        a.findViewById(R.id.tv_qd_s3_share).performClick();
        // A chooser intent carries the actual share intent in EXTRA_INTENT.
        Intent shared = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Take the Stress Check health check on MedFit: https://medfit.page.link/"));
        assertEquals("Check your health with MedFit: " + a.getString(R.string.app_url), shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // Sharing also reports exactly one action to the backend.
        assertTrue(await(() -> server.received("_action_").size() == 1));
    }

    @Test
    public void checksKeepTheQuestionOnScreen() throws Exception {
        DiagnosticActivity a = start(launch());
        // With no option picked, the click is rejected: a toast appears and the counter still
        // reads question 1.
        next(a);
        assertEquals("Please Select an Option", ShadowToast.getTextOfLatestToast());
        assertEquals("Question 1 of 3", text(a, R.id.tv_qd_s2_qno));
        option(a, 0);
        next(a);
        // 150 is refused while 42 was accepted in the first test, so the typed value is
        // range-checked and the screen stays on question 2.
        answer(a).setText("150");
        next(a);
        assertEquals("Kindly provide appropriate answer", ShadowToast.getTextOfLatestToast());
        // An empty answer gets its own message, different from the one for an out-of-range answer.
        answer(a).setText("");
        next(a);
        assertEquals("Kindly provide your answer", ShadowToast.getTextOfLatestToast());
        assertEquals("Question 2 of 3", text(a, R.id.tv_qd_s2_qno));
    }

    @Test
    public void quittingSendsTheAnswersSoFar() throws Exception {
        DiagnosticActivity a = start(launch());
        option(a, 1);
        next(a);
        // Back opens a confirmation dialog; its negative button is the one that quits.
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> server.received("_user_diag_").size() == 2);
        // Only the answered first question is sent, and the is_quit field holds the string is_quit
        // itself.
        assertEquals("[st_1=Weekly] is_quit", answers(server.received("_user_diag_").get(1)) + " " + server.received("_user_diag_").get(1).get("is_quit"));
        assertTrue(a.isFinishing());
    }

    /**
     * Writes the quiz under key dq_stress, the key that launch passes in the intent.
     */
    static void storeQuiz() {
        new DiagnosticsDatabase(RuntimeEnvironment.getApplication()).upsertDiagnosis(new Quiz("Stress Check",
                "Find out how stress affects your day.", "", "dq_stress", false, "Dr. Kavya Iyer",
                "A calm mind brings inner strength.", "#2E7D32", "MA (Clinical Psychology)$_$8 Years"), 1519862400000L);
    }

    /** WhatsApp is not installed: only the system chooser resolves. */
    static void withoutWhatsApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // Registers the chooser activity with a default-category ACTION_CHOOSER filter, so that a
        // chooser intent resolves.
        pm.addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(chooser, filter);
        // With checkActivities on, Robolectric throws when a started intent resolves to nothing,
        // so only the chooser can be launched.
        shadowOf(app).checkActivities(true);
    }

    static Intent nextStarted(final android.app.Activity a) throws Exception {
        // Peeks first so the wait does not consume the intent, then takes it off the queue and
        // checks that it is a chooser.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        return started;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static DiagnosticActivity launch() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DiagnosticActivity.class).putExtra("dqid", "dq_stress");
        // setup runs the lifecycle up to visible, so the first-step views exist when the test
        // clicks them.
        return Robolectric.buildActivity(DiagnosticActivity.class, i).setup().get();
    }

    private static DiagnosticActivity start(final DiagnosticActivity a) throws Exception {
        a.findViewById(R.id.btn_s1_start).performClick();
        // The question step is shown asynchronously after the start click, so this waits for its
        // layout to become visible.
        await(() -> a.findViewById(R.id.lyt_qd_s2).getVisibility() == View.VISIBLE);
        return a;
    }

    private static void option(DiagnosticActivity a, int index) {
        ((TableLayout) ((android.view.ViewGroup) a.findViewById(R.id.lyt_qd_ans_blk)).getChildAt(0)).getChildAt(index).performClick();
    }

    private static EditText answer(DiagnosticActivity a) {
        // For typed questions the first child is the edit field; the cast fails if the current
        // question shows options instead.
        return (EditText) ((android.view.ViewGroup) a.findViewById(R.id.lyt_qd_ans_blk)).getChildAt(0);
    }

    private static void next(DiagnosticActivity a) {
        a.findViewById(R.id.tv_qd_s2_next).performClick();
    }

    /** The posted root_ans as question key = answer, in the order sent. */
    private static String answers(Map<String, String> sent) throws Exception {
        // Each element pairs json_ques_key with answer; for example, two answers give
        // "[st_1=Weekly, st_2=42]".
        JSONArray list = new JSONObject(sent.get("root_ans")).getJSONArray("answers");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.length(); i++)
            s.append(i == 0 ? "" : ", ").append(list.getJSONObject(i).getString("json_ques_key")).append('=').append(list.getJSONObject(i).getString("answer"));
        return "[" + s + "]";
    }
}
