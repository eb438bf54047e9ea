/*
 * Drives MyFBMessagingService the way a push message would. deliver turns a "type,key=value"
 * string into a start intent for the service. The tests then read Robolectric's notification
 * manager, the started activities, shared preferences, the app's SQLite helpers and what the
 * Backend rule's server received. The main test sends twelve message types in order and opens each
 * notification before the next one arrives, so its later checks on preferences, stored rows and
 * the HomePage notification list depend on all of the earlier deliveries.
 */
package com.edu.sm.diag.medfit.services;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.activities.HomePage;
import com.edu.sm.diag.medfit.activities.TestSupport;
import com.edu.sm.diag.medfit.data_models.UserProfile;
import com.edu.sm.diag.medfit.utilities.database.DiagnosticsDatabase;
import com.edu.sm.diag.medfit.utilities.database.LocalDatabase;
import com.edu.sm.diag.medfit.utilities.database.TipsDbHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static com.edu.sm.diag.medfit.activities.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFBMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The session preferences file, the same name the backup agent registers. setUp writes user_id
     * and is_notified into it, and the main test reads cash, shop and notification values back
     * from it.
     */
    private final SharedPreferences session = app.getSharedPreferences("UserStautsPref", 0);
    /**
     * Shadow of the system notification manager. Notifications are looked up by the tag MedFit and
     * a numeric id.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService("notification"));
    /**
     * A JUnit rule field gets a new instance for each test. Its url() is used to post a quiz
     * response and to build an image URL, and received() is used to count the notification states
     * that were reported.
     */
    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();

    @Before
    public void setUp() {
        // is_notified starts true here, and the main test expects a message to have cleared it by
        // the end.
        session.edit().putString("user_id", "u-1").putBoolean("is_notified", true).commit();
    }

    @Test
    public void everyTypeIsStoredNotifiedAndListed() throws Exception {
        // A question the user asked (type 2) and a diagnosis answered at the backend, as the app stores them
        new LocalDatabase(app).saveQuestions(new ArrayList<>(Arrays.asList(new UserProfile("Why?", "", "me", "qk_1"))), 2);
        // The quiz response is posted straight to the backend so that a real resp_key exists. The
        // Report Diag message below carries that key and expects it back as an extra.
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "/v2/l4884ljlrcdtji_user_diag_jbijbkibub").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("diag_user_req_type=quiz_response&answered_quiz_key=dq_sleep&root_ans=%7B%22answers%22%3A%5B%5D%7D".getBytes());
        // The \A delimiter makes the Scanner return the whole body in one token, which is then
        // parsed as JSON for resp_key.
        String respKey = new JSONObject(new Scanner(post.getInputStream()).useDelimiter("\\A").next()).getString("resp_key");
        ContentValues row = new ContentValues();
        row.put("resp_key", respKey);
        // The row starts with only resp_key set. A later assertion expects doc_name and
        // is_diagnosed to be filled into it once the Report Diag message has been handled.
        new DiagnosticsDatabase(app).getWritableDatabase().insert("tbl_diag_results", null, row);

        // message (type, then key=value), notification id (0: none), the screen it opens and one extra
        Object[][] messages = {
                {"Feed Publish,title=Posts,notif_msg=Five new", 155, "HomePage", "feed_pub_notif", 123},
                {"New Diag Quiz,title=Heart,notif_msg=New test", 176, "HomePage", "new_diag_quiz", 143},
                {"ExedCash,notif_title=Cash,notif_msg=Got 75.5,current_value=75.5", 108, "HomePage", "excash_notif", 123},
                {"promotions,promo_title=Sale,promo_message=Shop,promo_type=type_shop", 112, "HomePage", "shop_notif", 111},
                {"New Tip,tip_title=Water,tip_content=Eight glasses,tip_by=Dr. Kim,tip_img_url=" + server.url() + "/files/post.png", 135, "HomePage", "tip_notif", 123},
                {"New Answer,question_key=qk_1,answer=Sleep more ,answered_by=Dr. Who", 100, "HomePage", "ques_notif", 12},
                {"Suggested Feed,feed_key=fd_1001", 121, "ContentPageActivity", "from_notif", 6},
                {"Report Diag,title=Report,notif_msg=Ready,diag_report=" + respKey, 148, "DiagnosisReportActivity", "resp_key", respKey},
                {"New Quiz,quiz_key=dlq_101", 105, "QuizActivity", "notif_id", "n9"},
                {"Pin OTP,mpin=4321", 106, "pinlock.UserPinUnlockActivity", "mpin", "4321"},
                {"Exed Credentials,usermail=me@shop,password=pw", 0},
                {"Shop Check Time,shop_diff_time=3600", 0},
        };
        // Intents of the opened notifications, in message order. The two id-0 rows come last and
        // add nothing, so index 4 is the tip and index 9 is the Pin OTP message.
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < messages.length; i++) {
            // Column 1 is the notification id. Rows with id 0 have only two elements, so the
            // continue below also keeps the lookups at columns 2 to 4 from running past the row.
            final int id = (Integer) messages[i][1];
            // Notification ids n1 to n12 follow the row order, and each opened screen must carry
            // its own id in notif_id.
            deliver("n" + (i + 1), (String) messages[i][0]);
            if (id == 0)
                continue;
            // Waits for the notification to appear rather than assuming it is already posted when
            // deliver returns.
            assertTrue(await(() -> notifications.getNotification("MedFit", id) != null));
            // The user opens it before the next one comes
            notifications.getNotification("MedFit", id).contentIntent.send();
            // getNextStartedActivity removes the intent it returns from the queue, so each loop
            // pass sees only the activity its own notification started.
            Intent target = shadowOf(app).getNextStartedActivity();
            opened.add(target);
            assertEquals("com.edu.sm.diag.medfit.activities." + messages[i][2], target.getComponent().getClassName());
            // Column 3 names an extra and column 4 gives its expected value, compared with equals,
            // so the type must match. For example, the ExedCash row expects excash_notif to hold
            // the Integer 123, and the Report Diag row expects resp_key to hold the key posted
            // above.
            assertEquals(messages[i][4], target.getExtras().get((String) messages[i][3]));
            assertEquals("n" + (i + 1), target.getStringExtra("notif_id"));
        }
        // The suggested feed notification (id 121) must use the big-picture style with a bitmap
        // set.
        assertNotNull(shadowOf(notifications.getNotification("MedFit", 121)).getBigPicture());
        // Index 9 is the Pin OTP intent, which must also carry reset=true.
        assertTrue(opened.get(9).getBooleanExtra("reset", false));

        // The ExedCash text value 75.5 must end up stored as a float. A delta of 0 demands the
        // exact value.
        assertEquals(75.5f, session.getFloat("cash_balance", 0), 0);
        assertEquals("me@shop", session.getString("shop_user", ""));
        assertEquals(3600L, session.getLong("shop_start_time", 0));
        assertEquals(false, session.getBoolean("is_notified", true));
        assertEquals("dlq_101", app.getSharedPreferences("UserQuizPref", 0).getString("quiz_key", ""));
        // The answer for qk_1 is stored on the question saved at the start. The answer text goes
        // into email and the doctor into handle, and the trailing space of "Sleep more " is
        // dropped.
        UserProfile question = new LocalDatabase(app).getQuestions(2).get(0);
        assertEquals("Sleep more|Dr. Who", question.email + "|" + question.handle);
        assertEquals("Dr. Kim", firstRow(new TipsDbHelper(app), "SELECT tip_by FROM tbl_tips"));
        assertEquals("Dr. Meera Rao|200", firstRow(new DiagnosticsDatabase(app), "SELECT doc_name || '|' || is_diagnosed FROM tbl_diag_results"));
        assertTrue(await(() -> server.received("_notif_").size() == 12)); // each reported "recieved"

        // Opening the tip notification shows the stored notifications list, newest first
        Robolectric.buildActivity(HomePage.class, opened.get(4)).setup();
        // The list is taken from the latest dialog, so HomePage must show it as a dialog when
        // started from the tip's intent.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_notifs);
        // A RecyclerView creates no child rows until it is measured and laid out. A 1000 by 5000
        // frame leaves room for all eight rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, 5000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_notif_title)).getText() + ": "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tv_notif_content)).getText());
        // There are eight rows for ten opened notifications: the promotion and Pin OTP messages
        // are not listed. The suggested feed and answer rows show titles and texts that their
        // messages did not carry.
        assertEquals(Arrays.asList("New quiz: A new quiz is live. Play now.", "Report: Ready",
                "Five habits for better sleep: A new post is waiting for you.", "New answer: Your question has a new answer.",
                "Water: Eight glasses", "Cash: Got 75.5", "Heart: New test", "Posts: Five new"), shown);
    }

    @Test
    public void messagesWithNothingToShowOnlyReportRecieved() throws Exception {
        // last_taken is set to today's date in the d M yyyy form, which is what makes the New Quiz
        // message below count as already taken today.
        app.getSharedPreferences("UserQuizPref", 0).edit().putString("last_taken", new java.text.SimpleDateFormat("d M yyyy").format(new java.util.Date())).commit();
        deliver("n1", "Unknown Type");
        // qk_none matches no stored question, so the answer has nothing to attach to.
        deliver("n2", "New Answer,question_key=qk_none,answer=a,answered_by=b");
        deliver("n3", "New Quiz,quiz_key=dlq_102"); // a quiz was taken today
        // All three messages still report a state to the backend, yet none of them raises a
        // notification or adds to the stored notifications list.
        assertTrue(await(() -> server.received("_notif_").size() == 3));
        assertEquals(0, notifications.size());
        assertEquals(0, new LocalDatabase(app).getNotifications().size());

        // A tip without tip_by is signed with one of the doctors' names
        deliver("n4", "New Tip,tip_title=Walk,tip_content=Ten minutes");
        assertTrue(firstRow(new TipsDbHelper(app), "SELECT tip_by FROM tbl_tips").startsWith("Dr. "));
        // The newest stored notification, the tip, is recorded with type 4.
        assertEquals(4, new LocalDatabase(app).getNotifications().get(0).type);
    }

    @Test
    public void unopenedNotificationsOpenWithTheirOwnMessage() throws Exception {
        deliver("n1", "Feed Publish,title=Posts,notif_msg=Five new");
        deliver("n2", "Feed Publish,title=Posts,notif_msg=Two more");
        deliver("n3", "New Tip,tip_title=Walk,tip_content=Ten minutes");
        assertTrue(await(() -> notifications.getNotification("MedFit", 135) != null));
        // The second feed message took the first one's place and opens with its own id; the tip still opens
        notifications.getNotification("MedFit", 155).contentIntent.send();
        // Opening id 155 must give notif_id n2, the message that replaced n1, not the first
        // message's id.
        assertEquals("n2", shadowOf(app).getNextStartedActivity().getStringExtra("notif_id"));
        notifications.getNotification("MedFit", 135).contentIntent.send();
        Intent tip = shadowOf(app).getNextStartedActivity();
        assertEquals("n3", tip.getStringExtra("notif_id"));

        // A listed tip whose stored row is gone shows the default tip title
        new TipsDbHelper(app).getWritableDatabase().delete("tbl_tips", null, null);
        // Starting HomePage with the tip's intent opens the notification list. The tips table was
        // emptied just above, so the tip row has no stored title to show.
        Robolectric.buildActivity(HomePage.class, tip).setup();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_notifs);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, 5000);
        assertEquals(app.getString(R.string.notif_tip_title), ((TextView) list.getChildAt(0).findViewById(R.id.tv_notif_title)).getText().toString());
    }

    /**
     * Builds the service's start intent from "type,key=value,..." text. The first part becomes the
     * type extra, each later part is split at its first '=' into a String extra, and notifId goes
     * into notif_v2_sent. A value containing a comma is cut apart, and a part with no '=' throws
     * ArrayIndexOutOfBoundsException.
     */
    private void deliver(String notifId, String message) {
        String[] parts = message.split(",");
        Intent intent = new Intent(app, MyFBMessagingService.class).putExtra("notif_v2_sent", notifId).putExtra("type", parts[0]);
        for (int i = 1; i < parts.length; i++)
            intent.putExtra(parts[i].split("=", 2)[0], parts[i].split("=", 2)[1]);
        // Creates the service and hands it the intent through onStartCommand, with flags 0 and
        // start id 1.
        Robolectric.buildService(MyFBMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Returns column 0 of the first row as a string. If the query has no rows, moveToFirst returns
     * false and getString throws, so callers need a table that has at least one row.
     */
    private static String firstRow(SQLiteOpenHelper db, String query) {
        Cursor cursor = db.getReadableDatabase().rawQuery(query, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }
}
