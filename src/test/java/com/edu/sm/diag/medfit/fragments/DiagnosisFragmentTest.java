/*
 * Checks how DiagnosisFragment orders its quiz list and what a tap opens. Three quizzes are stored
 * with increasing times, and one is marked as given through raw SQL. The fragment is then hosted
 * in a bare FragmentActivity, and its RecyclerView is laid out so its rows exist and can be read
 * and clicked.
 */
package com.edu.sm.diag.medfit.fragments;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.data_models.diagnosis.Quiz;
import com.edu.sm.diag.medfit.utilities.database.DiagnosticsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisFragmentTest {

    @Test
    public void listsTheQuizzesNotGivenFirstAndOpensTheTappedOne() {
        DiagnosticsDatabase db = new DiagnosticsDatabase(RuntimeEnvironment.getApplication());
        // The times increase in order: sleep, then heart, then stress. Heart is therefore the
        // newer of the two quizzes not yet given.
        db.upsertDiagnosis(new Quiz("Sleep Health Check", "", "", "dq_sleep", false, "", "", "", ""), 1514764800000L);
        db.upsertDiagnosis(new Quiz("Heart Health Check", "", "", "dq_heart", false, "", "", "", ""), 1517443200000L);
        db.upsertDiagnosis(new Quiz("Stress Check", "", "", "dq_stress", false, "", "", "", ""), 1519862400000L);
        // Each upsert passed false for the given flag, so the flag is set directly in the table.
        db.getWritableDatabase().execSQL("UPDATE tbl_diagnostics SET is_given = 1 WHERE quiz_id = 'dq_stress'");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view can be found on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiagnosisFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.rv_diagnoses);
        // Without measure and layout the RecyclerView creates no child rows, and getChildCount()
        // would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_diag_title)).getText()).append(';');
        // Quizzes not yet given come first, the later time before the earlier one, and the given
        // quiz comes last.
        assertEquals("Heart Health Check;Sleep Health Check;Stress Check;", titles.toString());
        // Row 1 is the sleep quiz. The intent it starts carries that quiz's id as the "dqid"
        // extra.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals("dq_sleep", opened.getStringExtra("dqid"));
    }
}
