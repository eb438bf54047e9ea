/*
 * Checks the report page end to end. It seeds the quiz through DiagnosticActivityTest.storeQuiz
 * and a result row into tbl_diag_results, then opens the page with push extras. It checks the
 * formatted header, the result texts and the opened-notification report sent to the server. It
 * then shares twice: the first share builds a link, reports it as a create_dy_link action and
 * caches it in DynamicLinkDatabase, and the second must reuse that link with no new report.
 */
package com.edu.sm.diag.medfit.activities;

import android.content.ContentValues;
import android.content.Intent;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.utilities.database.DiagnosticsDatabase;
import com.edu.sm.diag.medfit.utilities.database.DynamicLinkDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static com.edu.sm.diag.medfit.activities.TestSupport.await;
import static com.edu.sm.diag.medfit.activities.DiagnosticActivityTest.nextStarted;
import static com.edu.sm.diag.medfit.activities.DiagnosticActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisReportActivityTest {
    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();

    @Test
    public void showsAStoredReportAndSharesItsLinkThenTheCachedOne() throws Exception {
        DiagnosticActivityTest.storeQuiz();
        ContentValues row = new ContentValues();
        row.put("resp_key", "rk_1_dq_stress");
        row.put("title", "Stress Check");
        row.put("doc_name", "Dr. Kavya Iyer");
        row.put("result", "Your stress level looks moderate.");
        row.put("summary", "Take short breaks.");
        row.put("quiz_id", "dq_stress");
        // Qualification and experience share this column, split at $_$; the page shows the
        // qualification, a comma, then the experience followed by Experience, as the qualification
        // assertion below expects.
        row.put("doc_qual_res", "MA (Clinical Psychology)$_$8 Years");
        row.put("is_diagnosed", 200);
        new DiagnosticsDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("tbl_diag_results", null, row);
        // These extras match what a notification tap supplies: resp_key selects the inserted row,
        // and notif_id is echoed back in the opened report.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), DiagnosisReportActivity.class)
                .putExtra("report_notif", 123).putExtra("resp_key", "rk_1_dq_stress").putExtra("notif_id", "n7");
        final DiagnosisReportActivity a = Robolectric.buildActivity(DiagnosisReportActivity.class, push).setup().get();
        assertEquals("Report: Stress Check", text(a, R.id.tv_dr_txt_name));
        assertEquals("Report By:\nDr. Kavya Iyer", text(a, R.id.tv_dr_doc_name));
        assertEquals("Qualification: MA (Clinical Psychology), 8 Years Experience", text(a, R.id.tv_dr_doc_qual));
        // The two result views are joined with a slash, so one assertion checks both.
        assertEquals("Your stress level looks moderate. / Take short breaks.", text(a, R.id.tv_dr_sdv) + " / " + text(a, R.id.tv_dr_smv));
        // The opened report arrives asynchronously, so the test waits until exactly one has been
        // received.
        await(() -> server.received("_notif_").size() == 1);
        assertEquals("opened n7", server.received("_notif_").get(0).get("type") + " " + server.received("_notif_").get(0).get("notif_id"));

        // With WhatsApp absent, the share is expected to go through a chooser, so the shared
        // intent is read from the chooser's EXTRA_INTENT.
        DiagnosticActivityTest.withoutWhatsApp();
        a.findViewById(R.id.tv_dr_share).performClick();
        Intent shared = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Check your health with MedFit: " + a.getString(R.string.app_url), shared.getStringExtra(Intent.EXTRA_SUBJECT));
        String link = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith("Take the Stress Check health check on MedFit: https://medfit.page.link/"));
        await(() -> server.received("_action_").size() == 1);
        Map<String, String> reported = server.received("_action_").get(0);
        assertEquals("create_dy_link dq_stress diag_quiz", reported.get("action_req_type") + " " + reported.get("c_key") + " " + reported.get("c_type"));
        // Ties the shared text to the reported link: the text must end with the dylink value the
        // server received.
        assertTrue(link.endsWith(reported.get("dylink")));
        assertEquals(reported.get("dylink"), new DynamicLinkDatabase(a).getDynamicLink("dq_stress").dynamicLink);

        // The cached link is shared at once, without building or reporting a new one.
        a.findViewById(R.id.tv_dr_share).performClick();
        Intent again = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link, again.getStringExtra(Intent.EXTRA_TEXT));
        // Still one action, so the second share made no new create_dy_link report.
        assertEquals(1, server.received("_action_").size());
    }
}
