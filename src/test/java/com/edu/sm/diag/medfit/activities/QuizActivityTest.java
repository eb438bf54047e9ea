/*
 * Renders QuizActivity from two sources. One is a New Quiz push for a key whose data sits in the
 * UserQuizPref preferences and the tbl_quiz table. The other is a quiz dynamic link for a key with
 * nothing stored on the device. The first test seeds both stores, runs the messaging service and
 * sends the notification's content intent. It then builds the activity from the intent that the
 * application started. The second test goes through DynamicLinks against the recording backend and
 * builds the activity from the intent that activity started for a result.
 */
package com.edu.sm.diag.medfit.activities;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.services.MyFBMessagingService;
import com.edu.sm.diag.medfit.utilities.HelperMethods;
import com.edu.sm.diag.medfit.utilities.database.QuizDbHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily quiz screen from the New Quiz message (a quiz with stored data) and from a quiz
 * link (a key nothing is stored for).
 */
@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void newQuizMessageShowsTheStoredQuiz() throws Exception {
        // The all_questions JSON holds two titles, which give the "of 2" in the score line and the
        // two-item numbered list.
        app.getSharedPreferences("UserQuizPref", 0).edit().putString("qtitle", "Heart basics").putInt("sal_level", 3)
                .putInt("correct_ans_count", 1)
                .putString("all_questions", "[{\"title\":\"What is a normal resting pulse?\"},{\"title\":\"Which food lowers blood pressure?\"}]")
                .commit();
        // The row ties the key dlq_101 to a score of 1 and to the share link shown in the score
        // text.
        new QuizDbHelper(app).getWritableDatabase().execSQL("INSERT INTO tbl_quiz(quiz_key, quiz_score, dynamic_link, quiz_date) VALUES (?, ?, ?, ?)",
                new Object[]{"dlq_101", 1, "https://medfit.page.link/q101", "1 1 2026"});

        Intent push = new Intent().putExtra("type", "New Quiz").putExtra("quiz_key", "dlq_101").putExtra("notif_v2_sent", "n5");
        Robolectric.buildService(MyFBMessagingService.class, push).create().startCommand(0, 1);
        // The service posts the notification under tag MedFit and id 105; sending its content
        // intent records the started activity on the application.
        shadowOf((NotificationManager) app.getSystemService("notification")).getNotification("MedFit", 105).contentIntent.send();
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        assertEquals("Heart basics", text(quiz, R.id.tv_quiz_title));
        assertEquals("Your SAL level: 3", text(quiz, R.id.tv_quiz_sal));
        // The score 1 and the link come from the table row, while correct_ans_count 1 and the two
        // stored questions give "1 of 2".
        assertEquals("Your score: 1\nhttps://medfit.page.link/q101\nCorrect answers: 1 of 2", text(quiz, R.id.tv_quiz_score));
        assertEquals("1. What is a normal resting pulse?\n2. Which food lowers blood pressure?", text(quiz, R.id.tv_quiz_questions));
    }

    @Test
    public void quizLinkShowsTheSharedScoreOfAQuizNotStoredHere() throws Exception {
        Uri link = Uri.parse("https://medfit.page.link/").buildUpon()
                .appendQueryParameter("link", HelperMethods.buildShareLink("quiz", "dlq_102", 7, "u-1", "Asha")).build();
        Activity links = Robolectric.buildActivity(DynamicLinks.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        assertTrue(TestSupport.await(() -> shadowOf(links).peekNextStartedActivityForResult() != null));
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, shadowOf(links).getNextStartedActivityForResult().intent).setup().get();

        // With nothing stored, the title falls back to Quiz and the SAL level to 1, and the score
        // 7 carried by the link is shown as shared.
        assertEquals("Quiz", text(quiz, R.id.tv_quiz_title));
        assertEquals("Your SAL level: 1", text(quiz, R.id.tv_quiz_sal));
        assertEquals("Shared score: 7", text(quiz, R.id.tv_quiz_score));
        assertEquals("The questions of this quiz are not on this device.", text(quiz, R.id.tv_quiz_questions));
    }
}
