/*
 * Handles incoming Firebase push messages. Each message's receipt is first reported to the server;
 * the payload's "type" string then picks a handler that stores data locally (notification rows,
 * tips, diagnosis results, preferences) and posts an Android notification whose tap opens a
 * matching activity. onMessageReceived re-creates the shared db and UserPref fields for every
 * message, and the handlers depend on them being set first. The suggested-feed and
 * diagnosis-report handlers first fetch details through a Volley POST and do their work in the
 * response callback. DisplayNotif and getBitmapfromUrl are shared helpers that attach a downloaded
 * image as a big picture. Each notification kind uses one fixed number as both PendingIntent
 * request code and notification id under the app-name tag, so a newer message of the same kind
 * replaces the older one.
 */
package com.edu.sm.diag.medfit.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.activities.ContentPageActivity;
import com.edu.sm.diag.medfit.activities.DiagnosisReportActivity;
import com.edu.sm.diag.medfit.activities.HomePage;
import com.edu.sm.diag.medfit.activities.QuizActivity;
import com.edu.sm.diag.medfit.activities.YoutubeVideoPlayer;
import com.edu.sm.diag.medfit.activities.pinlock.UserPinUnlockActivity;
import com.edu.sm.diag.medfit.data_models.FeedItem;
import com.edu.sm.diag.medfit.data_models.UserProfile;
import com.edu.sm.diag.medfit.data_models.diagnosis.QuizQuestion;
import com.edu.sm.diag.medfit.utilities.AppState;
import com.edu.sm.diag.medfit.utilities.HelperMethods;
import com.edu.sm.diag.medfit.utilities.PriorityStringRequest;
import com.edu.sm.diag.medfit.utilities.VolleyManager;
import com.edu.sm.diag.medfit.utilities.database.DiagnosticsDatabase;
import com.edu.sm.diag.medfit.utilities.database.LocalDatabase;
import com.edu.sm.diag.medfit.utilities.database.TipsDbHelper;
import com.edu.sm.diag.medfit.utilities.preferences.QuizPrefs;
import com.edu.sm.diag.medfit.utilities.preferences.UserSession;
import com.edu.sm.diag.medfit.utilities.requests.RequestParams;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class MyFBMessagingService extends FirebaseMessagingService {

    /**
     * Log tag shared by every error log in this class, including those raised inside Volley and
     * AsyncTask callbacks.
     */
    private final String tag = "FB_MESS";
    /**
     * Session preferences, assigned anew in onMessageReceived; the handlers and each request's
     * getHeaders read it, so it must be set before any handler or request runs.
     */
    UserSession UserPref;
    /**
     * Local notifications database, assigned anew per message; handlers record each shown message
     * through saveNotification before or while posting it.
     */
    LocalDatabase db;

    /**
     * Android creates services through a public no-argument constructor, so this one must stay
     * even though it does nothing.
     */
    public MyFBMessagingService() {
    }

    @Override
    public void onMessageReceived(final RemoteMessage msg) {
        // Both fields are rebuilt here, before the receipt report and dispatch below, because
        // every handler and request header reads them.
        db = new LocalDatabase(getApplicationContext());
        UserPref = new UserSession(getApplicationContext());

        try {
            // A message without a "type" key yields null, and switching on a null String throws
            // NullPointerException; the catch below logs it, so such a message is only reported as
            // received and otherwise ignored.
            final String type = msg.getData().get("type");
            /*
                Notif Usage:
                01 => Feed
                02 => Quiz
                03 => Answer (Ques)
                04 => Tip
                05 => EXedCash
                06 => Report Diagnostics
                07 => Feed Publish
                08 => New Diag Quiz

             */
            try {
                // The receipt report runs before dispatch and for every message, even one of
                // unknown type; its own try keeps a failure here from stopping the handler.
                NotifUpdate(msg.getData().get("notif_v2_sent"));
            } catch (Exception ex) {
                Log.e(tag, "Notif Resp: " + ex);
            }
            // Matching is exact and case-sensitive on the strings below; a type with no case falls
            // through and nothing is stored or shown.
            switch (type) { // Comparing the type of Notification

                case "Feed Publish": //  notification on new Feed Published to user
                    FeedPublishNotif(msg.getData());
                    break;

                case "Suggested Feed": // New notification on Suggested Feed
                    DisplaySuggestedFeed(msg.getData());
                    break;

                case "ExedCash": // Updated Excash Balance
                    AddExcashNotif(msg.getData());
                    // Clears the session's notified flag after the handler has stored its data;
                    // the same reset follows the quiz, tip and answer handlers, while others do it
                    // inside the handler or not at all.
                    UserPref.setNotified(false);
                    break;

                case "Report Diag": // Notification on Receiving Report against User's Diagnosis
                    UpdateDiagnosticReport(msg.getData());
                    break;

                case "Pin OTP": // Master PIN received to reset the user PIN
                    DisplayPinOTP(msg.getData().get("mpin"), msg.getData().get("notif_v2_sent"));
                    break;

                case "New Quiz": // Notification on new Quiz
                    DisplayQuiz(msg.getData());
                    UserPref.setNotified(false);
                    break;

                case "New Diag Quiz":
                    NewDiagQuizNotif(msg.getData());
                    break;

                case "New Tip": // Notification on new Tip by Doctors
                    DisplayDailyTip(msg.getData());
                    UserPref.setNotified(false);
                    break;

                case "New Answer":  // Notification on New Answer
                    UpdateNewAnswer(msg.getData());
                    UserPref.setNotified(false);
                    break;

                case "Exed Credentials":
                    UpdateShopCred(msg.getData());
                    break;

                case "Shop Check Time":


                    // Long.valueOf throws NumberFormatException on a missing or non-numeric value,
                    // which the outer catch logs; only a positive value is stored, so 0 or a
                    // negative number keeps the previous shop_start_time.
                    long value = Long.valueOf(msg.getData().get("shop_diff_time"));
                    if (value>0)
                        UserPref.preferences.edit().putLong("shop_start_time", value).commit();
                    break;

                case "promotions":
                    PromoNotif(msg.getData());
                    break;

            }
        } catch (NoSuchMethodError ex) {
            Log.e(tag, "ERROR: " + ex);
        } catch (Exception ex) {
            Log.e(tag, "ERROR: " + ex);
        }

    }

    /*
        == Notif Type 08 - New Diagnontics Quiz
     */
    private void NewDiagQuizNotif(Map<String, String> msg) {
        // The server notification id travels in the tap intent so the opened screen knows which
        // message it came from.
        String notifId = msg.get("notif_v2_sent");
        String title = msg.get("title");
        // Title and body are stored joined as one string, e.g. "Quiz" and "Ready" become
        // "Quiz$_$Ready", so a reader must split on "$_$" to get them back.
        String body = msg.get("notif_msg");

        // Creating new entries in notifs db
        db.saveNotification(
                8, // Notif type is 8, i.e. NEW DIAG QUIZ
                -1,
                title +"$_$"+body,
                msg.get("notif_v2_sent"),
                System.currentTimeMillis()
        );

        // Reset after the row is saved so the flag change refers to a notification that already
        // exists in the table.
        UserPref.setNotified(false);

        Intent i = new Intent(getApplicationContext(), HomePage.class);
        // CLEAR_TOP reuses a HomePage already in the task and removes activities above it instead
        // of stacking a new copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // HomePage receives this extra next to notif_id; each handler that opens HomePage uses its
        // own key (new_diag_quiz, feed_pub_notif, excash_notif, shop_notif, ques_notif,
        // tip_notif).
        i.putExtra("new_diag_quiz", 143);
        i.putExtra("notif_id", notifId);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code, so a tap always carries the newest notif_id; FLAG_ONE_SHOT lets the
        // pending intent fire only once.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 176, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // DEFAULT_ALL turns on the default sound, vibration and lights, and auto-cancel removes
        // the notification when it is tapped.
        NotificationCompat.Builder notif = new NotificationCompat.Builder(getApplicationContext())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_toolbar))
                .setSmallIcon(R.drawable.ic_notifications_none_black_18dp)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pi);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag plus id 176 identify the notification, so a second new-diagnosis-quiz message
        // replaces the first rather than adding another.
        manager.notify(getString(R.string.app_name), 176, notif.build());
    }

    /*
        == Notif Type 07 - Feed Publish
     */
    private void FeedPublishNotif(Map<String, String> msg) {
        // Same flow as the diagnosis-quiz handler, but stored as type 7 and shown under id 155.
        String notifId = msg.get("notif_v2_sent");
        String title = msg.get("title");
        String body = msg.get("notif_msg");

        // Creating new entries in notifs db
        db.saveNotification(
                7, // Notif type is 7, i.e. FEED PUBLISH
                -1,
                title + "$_$" + body,
                msg.get("notif_v2_sent"),
                System.currentTimeMillis()
        );

        // Reset only after the type 7 row is written, so the flag follows the stored notification.
        UserPref.setNotified(false);

        // Tapping opens HomePage with feed_pub_notif and the server notification id.
        Intent i = new Intent(getApplicationContext(), HomePage.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("feed_pub_notif", 123);
        i.putExtra("notif_id", notifId);

        // Request code 155 equals the notification id below, keeping this kind's pending intent
        // separate from the others.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 155, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notif = new NotificationCompat.Builder(getApplicationContext())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_toolbar))
                .setSmallIcon(R.drawable.ic_notifications_none_black_18dp)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pi);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 155 means a newer feed-publish message replaces an earlier one still in the tray.
        manager.notify(getString(R.string.app_name), 155, notif.build());
    }

    /*
        == Notif Type 06 - Report Diagnostics
     */
    private void UpdateDiagnosticReport(final Map<String, String> msg) {
        // Receives Document Name, Result and Summary of Diagnostics
        // Updates Result in Diagnostic Instance and Displays Message
        final String notifId = msg.get("notif_v2_sent");
        // The response key is sent to the server and also used as the WHERE value when updating
        // the local diagnosis row.
        final String respKey = msg.get("diag_report");
        // Body and title are captured as finals because they are only used later, inside the
        // response callback.
        final String body = msg.get("notif_msg");
        // Nothing is stored or shown until the server answers with success true; a failed or
        // unsuccessful request only logs.
        final String title = msg.get("title");

        // POST whose form parameters come from getParams below and whose headers come from
        // getHeaders, both read when Volley sends the request.
        PriorityStringRequest diagUpdateRequest = new PriorityStringRequest(Request.Method.POST,
                "https://api.service.example/v2/l4884ljlrcdtji_user_diag_jbijbkibub",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // getBoolean and getString throw JSONException when a key is missing,
                            // which the catch below logs, so a partial response leaves the
                            // database and tray untouched.
                            JSONObject resp = new JSONObject(response);
                            if (resp.getBoolean("success")) {
                                // A new helper is opened for each response; its writable database
                                // is obtained below and used for one update.
                                DiagnosticsDatabase diag_db = new DiagnosticsDatabase(getApplicationContext());

                                // The QuizQuestion only carries the response fields into the
                                // ContentValues; its diagnosed flag is set to true here.
                                QuizQuestion diag = new QuizQuestion(respKey, "", 0L, resp.getString("doc_name"),
                                        resp.getString("result"), "", "", resp.getString("summary"), true, "");

                                // Only doc_name, result, summary and is_diagnosed are changed;
                                // other columns of the row keep their values.
                                ContentValues cv = new ContentValues();
                                cv.put("doc_name", diag.docName);
                                cv.put("result", diag.result);
                                cv.put("summary", diag.summary);
                                // The flag is stored as 200 for true and 100 for false; since
                                // diagnosed is set true above, this path always writes 200.
                                cv.put("is_diagnosed", diag.diagnosed ? 200 : 100);

                                // The update below matches rows by resp_key; if none match it
                                // changes zero rows, yet the notification is still saved and
                                // shown.
                                final SQLiteDatabase diagWritableDb = diag_db.getWritableDatabase();
                                // Example: respKey "k1" updates every row of tbl_diag_results
                                // whose resp_key equals "k1".
                                diagWritableDb.update("tbl_diag_results",
                                        cv, // col => val in case of update
                                        "resp_key = ?",
                                        new String[]{diag.respKey});

                                // Reset notified state
                                UserPref.setNotified(false);

                                // Creating new entries in notifs db
                                db.saveNotification(
                                        6, // Notif type is 6, i.e. REPORT DIAGNOSTICS
                                        -1,
                                        title + "$_$" + body,
                                        msg.get("notif_v2_sent"),
                                        System.currentTimeMillis()
                                );

                                // Activating Report Page and Notif of Diagnostic Report
                                Intent i = new Intent(getApplicationContext(), DiagnosisReportActivity.class);
                                // CLEAR_TOP brings back an open DiagnosisReportActivity instead of
                                // starting another on top of it.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Both the report marker and resp_key travel with the tap,
                                // alongside notif_id.
                                i.putExtra("report_notif", 123);
                                // resp_key points the report screen at the row updated above.
                                i.putExtra("resp_key", respKey);
                                // Server notification id, the same value just stored with the type
                                // 6 row.
                                i.putExtra("notif_id", notifId);

                                // Request code 148 also serves as the notification id below.
                                PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 148, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                                // Built inside the Volley callback, after the database work, so
                                // the shown report matches what was stored.
                                NotificationCompat.Builder notif = new NotificationCompat.Builder(getApplicationContext())
                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_toolbar))
                                        .setSmallIcon(R.drawable.ic_notifications_none_black_18dp)
                                        .setContentTitle(title)
                                        .setContentText(body)
                                        .setAutoCancel(true)
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .setContentIntent(pi);
                                // Getting the service from the outer service context, since this
                                // code runs inside an anonymous listener.
                                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // Id 148 makes a new report replace an older report notification.
                                manager.notify(getString(R.string.app_name), 148, notif.build());
                            }
                        } catch (Exception ex) {
                            // Logs JSON or database failures; the Volley error path is handled
                            // separately below.
                            Log.e(tag, "Diag Resp: " + ex);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError verror) {
                        // Network or server errors are only logged; nothing is stored and no
                        // notification is posted.
                        Log.e(tag, "Diag Resp Err: " + verror);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built from the stored user id and a gender code at send time, so
                // they reflect UserPref as it is then.
                return RequestParams.buildParams(UserPref.getUserId(), HelperMethods.genderCode(UserPref.getGender()));
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These become the POST body: the response key plus a fixed request type.
                Map<String, String> params = new HashMap<>();
                params.put("resp_key", respKey);
                // The fixed value fetch_report tells the endpoint which action to run for this
                // key.
                params.put("diag_user_req_type", "fetch_report");
                return params;
            }
        };
        // IMMEDIATE places this request ahead of lower-priority requests already waiting in the
        // shared Volley queue.
        diagUpdateRequest.setPriority(Request.Priority.IMMEDIATE);
        // Enqueued on the app-wide queue; the method returns at once and the work continues in the
        // callbacks.
        VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(diagUpdateRequest);
    }

    /*
        == Promo Notification
     */
    private void PromoNotif(Map<String, String> msg) {
        // Promotions neither save a notifs row nor reset the notified flag; they only post a
        // notification.
        Intent i = new Intent(getApplicationContext(), HomePage.class);
        // SINGLE_TOP with CLEAR_TOP hands the intent to an existing HomePage instance rather than
        // recreating it.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Promotions use their own keys (promo_title, promo_message, promo_type) instead of title
        // and notif_msg.
        final String title = msg.get("promo_title");
        // The body becomes the notification's content text unchanged.
        final String body = msg.get("promo_message");
        // promo_type picks which HomePage extra the tap carries.
        final String type = msg.get("promo_type");

        // A missing promo_type makes equals throw NullPointerException, which reaches the
        // dispatcher's catch, so no notification is posted.
        if (type.equals("type_cash")) {
            // type_cash reuses the same extra and value as the cash-balance handler.
            i.putExtra("excash_notif", 123);
        } else if (type.equals("type_shop")) {
            // type_shop adds shop_notif; any other value adds no extra, and HomePage opens with
            // notif_id only.
            i.putExtra("shop_notif", 111);
        }

        // The server notification id rides along even though no local row is saved for promotions.
        i.putExtra("notif_id", msg.get("notif_v2_sent"));

        // Request code 112 doubles as the notification id below.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 112, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notif = new NotificationCompat.Builder(getApplicationContext())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_toolbar))
                .setSmallIcon(R.drawable.ic_notifications_none_black_18dp)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pi);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 112 means a newer promotion replaces the previous one.
        manager.notify(getString(R.string.app_name), 112, notif.build());
    }

    /*
        == Store Shop Credentials
     */
    private void UpdateShopCred(Map<String, String> msg) {
        // A missing key gives null, and length() then throws NullPointerException, caught by the
        // dispatcher; nothing is saved.
        String username = msg.get("usermail");
        // Same null handling as the user mail above.
        String password = msg.get("password");
        // Both values must be non-empty; otherwise the previously saved credentials stay in place.
        if (username.length() > 0 && password.length() > 0) {
            // Stores both values through the session preferences; this handler shows no
            // notification.
            UserPref.saveCredentials(username, password);
        }
    }

    /*
        == Notif Type 05 - Excash Notification and Display
     */
    private void AddExcashNotif(Map<String, String> msg) {
        // One try covers the whole method, so a bad balance stops everything before the row is
        // written or anything is shown.
        try {
            // The new balance comes as a string in current_value.
            String balance = msg.get("current_value");
            // Float.valueOf parses e.g. "12.5" to 12.5f; null or non-numeric text throws and is
            // logged below, leaving the stored balance unchanged.
            UserPref.setCashBalance(Float.valueOf(balance));
            // Note the key notif_title here, unlike the title key used by other handlers.
            final String title = msg.get("notif_title");
            // The message text is shown as-is and also stored in the joined string.
            final String body = msg.get("notif_msg");

            // Creating new entries in notifs db
            db.saveNotification(
                    5, // Notif type is 5, i.e. EXCASH
                    -1,
                    title +"$_$"+body,
                    msg.get("notif_v2_sent"),
                    System.currentTimeMillis()
            );

            // The tap opens HomePage with excash_notif.
            Intent i = new Intent(getApplicationContext(), HomePage.class);
            // CLEAR_TOP returns to an existing HomePage instead of stacking another.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The same extra and value are used for type_cash promotions.
            i.putExtra("excash_notif", 123);
            // Server notification id, the same value stored with the type 5 row.
            i.putExtra("notif_id", msg.get("notif_v2_sent"));

            // Request code 108 doubles as the notification id below.
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 108, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // The notification is built only after the balance and the type 5 row were written.
            NotificationCompat.Builder notif = new NotificationCompat.Builder(getApplicationContext())
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_toolbar))
                    .setSmallIcon(R.drawable.ic_notifications_none_black_18dp)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pi);
            // Posted through the system notification manager.
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 108 replaces any earlier balance notification still in the tray.
            manager.notify(getString(R.string.app_name), 108, notif.build());
        } catch (Exception ex) {
            // Catches parse, database and notification failures alike and only logs them.
            Log.e(tag, "Excash Notif: " + ex);
        }

    }

    /*
        == Notif Type 03 - New Ques Answer Notification
     */
    private void UpdateNewAnswer(Map<String, String> msg) {
        // Update Question in Question Db and activate notification with Banner

        String questionKey = msg.get("question_key");
        // A missing answer or answered_by key gives null, and trim() below then throws
        // NullPointerException, which the dispatcher catches.
        String answer = msg.get("answer");
        // Used both as the stored answerer and in the notification text.
        String answeredBy = msg.get("answered_by");

        // This local name shadows the db field; later calls use this.db to reach the helper
        // itself.
        final SQLiteDatabase db = this.db.getWritableDatabase();
        Gson gson = new Gson();
        // Stays null unless a stored question matches questionKey.
        UserProfile question = null;

        // Cleared when no row matches or the update reports -1; only when true is a row saved and
        // a notification posted.
        boolean success = true;
        // Stays 0 unless a match is found, which is how the code after the loop detects success.
        int questionRowId = 0;
        // Scans every stored question with ques_type 2; column 0 is taken as the row id and column
        // 1 as a JSON blob.
        Cursor cursor = db.rawQuery("Select * from Tbl_Questions where ques_type = 2", null);
        // With zero rows the loop is skipped and questionRowId stays 0.
        if (cursor.getCount() > 0) {
            // The loop visits rows in query order and stops at the first match.
            while (cursor.moveToNext()) {
                // The blob holds JSON bytes, written back the same way at the update below.
                final byte[] questionBlob = cursor.getBlob(1);
                // Set before the check so it is ready if this row matches, and reset to 0 below
                // when it does not.
                questionRowId = cursor.getInt(0);

                // A TypeToken of a non-generic type gives the same Type as UserProfile.class.
                Type type = new TypeToken<UserProfile>() {
                }.getType();
                // Decodes the blob with the platform default charset, matching the getBytes call
                // used when writing it back.
                question = gson.fromJson(new String(questionBlob), type);
                // The stored object's photo field, trimmed, is compared with the incoming
                // question_key; e.g. " q12 " matches "q12".
                if (question.photo.trim().equals(questionKey)) {
                    Log.e("SQL", "Found Question: " + question.photo);
                    break;
                } else {
                    // Resetting both values keeps a non-matching last row from being taken as a
                    // match after the loop ends.
                    questionRowId = 0;
                    question = null;
                }

            }
        }
        // Closed on both the found and not-found paths.
        cursor.close();

        // Only a matched row is rewritten.
        if (questionRowId > 0) {
            // The answer is stored in the email field and the answerer in the handle field of the
            // same object.
            question.email = answer.trim();
            question.handle = answeredBy.trim();
            // Only the question column is replaced; the row keeps its id and type.
            final ContentValues cv = new ContentValues();
            // Serialized back to JSON bytes in the same form it was read from.
            cv.put("question", gson.toJson(question).getBytes());
            // update the stored question in db
            final long updatedRows = db.update("Tbl_Questions",
                    cv,
                    "QID = ?",
                    new String[]{String.valueOf(questionRowId)});

            // success is cleared only when the update returns -1.
            if (updatedRows == -1) {
                success = false;
            }
        } else {
            // No matching question means no notifs row and no notification.
            success = false;
            // Logged under the SQL tag, not the class tag.
            Log.e("SQL", "Question Not Found to Update");
        }


        // Save and notify happen only after the stored question was rewritten.
        if (success) {
            // Creating new entries in notifs db
            this.db.saveNotification(
                    3, // Notif type is 3, i.e. NEW ANSWER
                    -1,
                    null,
                    msg.get("notif_v2_sent"),
                    System.currentTimeMillis()
            );

            // Activating Home Page and Notif of New Answer
            Intent i = new Intent(getApplicationContext(), HomePage.class);
            // CLEAR_TOP reuses an existing HomePage.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // ques_notif marks the tap; its value differs from the other handlers' markers.
            i.putExtra("ques_notif", 12);
            // Server notification id, stored with the type 3 row just above.
            i.putExtra("notif_id", msg.get("notif_v2_sent"));

            // Request code 100 doubles as the notification id.
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 100, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // Title and text are fixed strings built around answeredBy rather than taken from the
            // payload.
            NotificationCompat.Builder notif = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.ic_notifications_none_black_18dp)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_round))
                    .setContentTitle("Your Question has been Answered")
                    .setContentText(answeredBy + " has Answered the question you asked\nClick to View Answer")
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pi);
            // Unlike the other handlers, this one checks that the manager is non-null before
            // posting.
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // If the manager is null, the row is saved but nothing is shown.
            if (manager != null)
                manager.notify(getString(R.string.app_name), 100, notif.build());
        }
    }

    /*
        == Notif Type 01 - New Content Notification
     */
    private void DisplaySuggestedFeed(Map<String, String> msg) {
        // Captured for the receipt row and for the later lookup of its local id.
        final String notifId = msg.get("notif_v2_sent");
        // The server returns the full feed for this key; nothing is stored until it answers with
        // success true.
        final String feed_key = msg.get("feed_key");

        // POST with form parameters from getParams; the result is handled in the response listener
        // below.
        PriorityStringRequest feedRequest = new PriorityStringRequest(Request.Method.POST,
                "https://api.service.example/v2/49e55d4d0f194405_feed_98e25102f74f7669",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Any missing key or unparsable number below throws, and the catch at
                            // the end logs it with nothing stored.
                            JSONObject resp = new JSONObject(response);
                            if (resp.getBoolean("success")) {
                                // Builds a "$"-separated list of categories with the first letter
                                // capitalized.
                                StringBuilder categories = new StringBuilder();
                                JSONArray arr = resp.getJSONArray("feed_categories");
                                // Each category is lowercased, its first letter uppercased, then
                                // "$" appended; e.g. ["diet","YOGA"] gives "Diet$Yoga$".
                                for (int i = 0; i < arr.length(); i++) {
                                    String category = arr.get(i).toString().toLowerCase();
                                    // An empty category string makes charAt(0) throw, which the
                                    // outer catch logs, dropping the whole feed.
                                    category = Character.toString(category.charAt(0)).toUpperCase() + category.substring(1);
                                    categories.append(category).append("$");
                                }

                                // A fresh Random picks one entry of AppState.names; the same entry
                                // fills two constructor arguments.
                                Random r = new Random();
                                // nextInt(length) gives 0 to length-1; an empty array makes it
                                // throw IllegalArgumentException.
                                int pos = r.nextInt(AppState.names.length);
                                // views, likes and feed_number come as strings and are parsed with
                                // Integer.parseInt, which throws on non-numeric text.
                                final FeedItem feedItem = new FeedItem(
                                        resp.getString("feed_title"),
                                        categories.toString(),
                                        AppState.names[pos],
                                        Integer.parseInt(resp.getString("views")),
                                        Integer.parseInt(resp.getString("likes")),
                                        resp.getString("featured_image_url"),
                                        resp.getString("main_image_url"),
                                        resp.getString("main_video_url"),
                                        resp.getString("main_article_content"),
                                        resp.getString("feed_type"),
                                        Integer.parseInt(resp.getString("feed_number")),
                                        "",
                                        resp.getString("feed_key"),
                                        AppState.names[pos]
                                );

                                // Add Feed to Notif Db
                                db.saveNotification(1, -1, feedItem, notifId, System.currentTimeMillis());

                                // Reset notified state
                                UserPref.setNotified(false);

                                // Image download and notification run off the main thread
                                AsyncTask.execute(new Runnable() {
                                    // Runs on AsyncTask's background executor because the image
                                    // download in DisplayNotif blocks on the network.
                                    @Override
                                    public void run() {
                                        // Failures here are logged separately from
                                        // response-parsing failures.
                                        try {
                                            // Stays null until a target activity is chosen.
                                            Intent intent;
                                            // The category "article" opens the content page; every
                                            // other value opens the video player.
                                            if (feedItem.category.equals("article")) {
                                                intent = new Intent(getApplicationContext(), ContentPageActivity.class);
                                            } else {
                                                // Any category other than "article", including
                                                // image, opens the video player.
                                                intent = new Intent(getApplicationContext(), YoutubeVideoPlayer.class);
                                            }

                                            // Stays -1 when no local row has this server id, and
                                            // is passed on as from_notif.
                                            int id = -1;
                                            // Looks up the local id of the row saved just before
                                            // this task was queued, matched by server_notif_id.
                                            Cursor cursor = db.getReadableDatabase().rawQuery(
                                                    "SELECT notif_id FROM tbl_notifs WHERE server_notif_id = ?",
                                                    new String[]{notifId});
                                            // With several matching rows, only the first one's id
                                            // is used.
                                            if (cursor.getCount() > 0) {
                                                cursor.moveToFirst();
                                                id = cursor.getInt(0);
                                            }
                                            // Closed whether or not a row was found.
                                            cursor.close();

                                            // The local row id goes with the tap next to the
                                            // server id.
                                            intent.putExtra("from_notif", id);
                                            // CLEAR_TOP reuses an open instance of the chosen
                                            // activity.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            // Server notification id, the same value stored in the
                                            // feed's row.
                                            intent.putExtra("notif_id", notifId);

                                            // The image URL depends on the category; it stays null
                                            // when none applies and the plain notification is
                                            // used.
                                            String url = null;
                                            if (feedItem.category.equals("article")) {
                                                // For articles, the date field of the feed item is
                                                // used as the image URL.
                                                url = feedItem.date;
                                            } else if (feedItem.category.equals("image")) {
                                                // Image feeds use imageUrl directly.
                                                url = feedItem.imageUrl;
                                            } else if (feedItem.category.equals("video")) {
                                                // For video, link is either an id or a full URL.
                                                String vid = feedItem.link;
                                                if (!vid.startsWith("http://") && !vid.startsWith("https://")) {
                                                    url = getApplicationContext().getString(R.string.feed_yt_thumb_url, vid);
                                                } else {
                                                    // A full link falls back to the date field, or to no
                                                    // image when that field is empty.
                                                    url = feedItem.date.length() > 0 ? feedItem.date : null;
                                                }
                                            }

                                            // With a URL, DisplayNotif downloads the picture on
                                            // this background thread and posts under id 121;
                                            // without one, a plain notification is posted under id
                                            // 123.
                                            if (url != null) {
                                                // Title is the author field and the text is fixed.
                                                DisplayNotif(intent, feedItem.author, "Click to View Full Post", url, 121);
                                            } else {
                                                // Request code 123 differs from the 121 used by the
                                                // picture path, so each path keeps its own pending
                                                // intent.
                                                PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 123, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                                                // Same fields as the picture path, minus the big
                                                // picture style.
                                                NotificationCompat.Builder notif = new NotificationCompat.Builder(getApplicationContext())
                                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_toolbar))
                                                        .setSmallIcon(R.drawable.ic_notifications_none_black_18dp)
                                                        .setContentTitle(feedItem.author)
                                                        .setContentText("Click to View Full Post")
                                                        .setColor(getColor(R.color.colorPrimary))
                                                        .setAutoCancel(true)
                                                        .setDefaults(Notification.DEFAULT_ALL)
                                                        .setContentIntent(pi);
                                                // Posted from the background thread.
                                                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                // Id 123 lets a later text-only feed notification
                                                // replace this one.
                                                manager.notify(getString(R.string.app_name), 123, notif.build());
                                            }
                                        } catch (Exception ex) {
                                            // Logs lookup or notification failures; the feed row
                                            // is already saved by then.
                                            Log.e(tag, "Feed Async: " + ex);
                                        }
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            // Logs parsing failures from the response.
                            Log.e(tag, "Feed Resp: " + ex);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError verror) {
                        // Network errors only log; nothing is stored.
                        Log.e(tag, "Feed Resp Err: " + verror);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same header scheme as the other requests, read from UserPref at send time.
                return RequestParams.buildParams(UserPref.getUserId(), HelperMethods.genderCode(UserPref.getGender()));
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The feed key plus a fixed request type form the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("notif_feed_key", feed_key);
                // notif_feed tells the endpoint to return a single feed for this key.
                params.put("req_type", "notif_feed");
                return params;
            }
        };
        // IMMEDIATE puts the request ahead of lower-priority queued requests.
        feedRequest.setPriority(Request.Priority.IMMEDIATE);
        // Enqueued on the shared queue; the method returns before the response arrives.
        VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(feedRequest);
    }

    /*
        == Notif Type 04 - New Daily Tip
     */
    private void DisplayDailyTip(Map<String, String> msg) {
        // The tip fields come from their own keys rather than title and notif_msg.
        String title = msg.get("tip_title");
        // Stored in full in tbl_tips, while the notification shows at most 15 characters of it.
        String body = msg.get("tip_content");
        // May be missing; getBitmapfromUrl then returns null and a plain notification is shown.
        String url = msg.get("tip_img_url");

        // One timestamp is shared by the notifs row and the tip row, so they carry the same time.
        long date = System.currentTimeMillis();
        // Creating new entries in notifs db
        db.saveNotification(
                4, // Notif type is 4, i.e. NEW TIP
                0,
                null,
                msg.get("notif_v2_sent"),
                date
        );

        // Starting value for the author, kept only if the tip_by lookup below throws.
        String def = "Dr. Alex M";

        // Fallback authors picked at random when the payload has no tip_by key.
        String [] name = {
                "Dr. Alex M",
                "Dr. Robin T",
                "Dr. Sam",
                "Dr. Jordan"
        };

        // Starts at the default so an exception below still leaves a name.
        String by = def;
        // Catches anything thrown while choosing the author and keeps the default.
        try {
            // A present tip_by is used as-is, even when empty or null.
            if (msg.containsKey("tip_by")) {
                by = msg.get("tip_by");
            }else {
                // A fresh Random is created for each tip.
                Random r = new Random();
                // Example: nextInt() returning -7 gives 7 % 4 = 3; Integer.MIN_VALUE stays
                // negative under Math.abs, but it divides evenly by 4, so the index is 0 and
                // always within range.
                int index = Math.abs(r.nextInt()) % name.length;
                by = name[index];
            }
        } catch (Exception ex) {
            // Logged under its own message; by keeps its last value.
            Log.e(tag, "Tip By: " + ex);
        }

        // Add New Tip
        TipsDbHelper tips_db = new TipsDbHelper(this.getApplicationContext());
        // One tip row per message, linked to the server notification id in the notif_id column.
        ContentValues cv = new ContentValues();
        // Full tip text, not the shortened form shown in the notification.
        cv.put("content", body);
        // Same millisecond timestamp as the notifs row above.
        cv.put("date", date);
        // The title is also the notification title below.
        cv.put("title", title);
        // Stored even when null, so readers of tbl_tips must allow a missing image.
        cv.put("url", url);
        // Ties the stored tip to the server message.
        cv.put("notif_id", msg.get("notif_v2_sent"));
        // Either the payload author or the random or default pick.
        cv.put("tip_by", by);
        // insert returns -1 on failure, but the return value is not read, so the notification is
        // still shown.
        tips_db.getWritableDatabase().insert("tbl_tips", null, cv);
        // Closed right after the single insert.
        tips_db.close();

        // Activating Home Page and Notif of New Tip
        Intent i = new Intent(getApplicationContext(), HomePage.class);
        // tip_notif marks the tap for HomePage.
        i.putExtra("tip_notif", 123);
        // Server notification id, also stored in the tip row.
        i.putExtra("notif_id", msg.get("notif_v2_sent"));
        // CLEAR_TOP reuses an existing HomePage.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The body is cut to 15 characters, e.g. a 40-character tip shows only its first 15; a
        // null body throws here. DisplayNotif runs on the thread that delivered the message and
        // downloads the image before posting under id 135.
        DisplayNotif(i, title, body.length() > 15 ? body.substring(0, 15) : body, url, 135);
    }

    /*
        == Show Notification, with the image at url as big picture when it loads
     */
    final void DisplayNotif(Intent i, String title, String sub_title, String url, int NOTIF_CODE) {
        // The download blocks until it finishes or fails, so callers must be off the main thread;
        // on failure the bitmap is null.
        Bitmap bitmap = getBitmapfromUrl(url);

        // NOTIF_CODE is both the request code and the notification id, so each caller's kind keeps
        // its own pending intent and slot.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), NOTIF_CODE, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Shared builder for both branches; the big picture style is added only when a bitmap
        // arrived.
        NotificationCompat.Builder notif = new NotificationCompat.Builder(getApplicationContext())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_toolbar))
                .setSmallIcon(R.drawable.ic_notifications_none_black_18dp)
                .setContentTitle(title)
                .setContentText(sub_title)
                .setColor(getColor(R.color.colorPrimary))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pi);
        // Fetched once for either branch below.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without an image, the plain notification is posted under the same id.
        if (bitmap == null) {
            // Posted with the same tag and id as the picture branch.
            manager.notify(getString(R.string.app_name), NOTIF_CODE, notif.build());
        } else {
            // The style is bound to the builder and set again through setStyle below.
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(notif);
            // The downloaded image is shown when the notification is expanded.
            bigPictureStyle.bigPicture(bitmap);
            // In the expanded view the large icon switches to the profile placeholder drawable.
            bigPictureStyle.bigLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.nav_profile_placeholder));
            // The expanded title repeats the collapsed title.
            bigPictureStyle.setBigContentTitle(title);
            // Applied before build so the posted notification carries the style.
            notif.setStyle(bigPictureStyle);
            // Same tag and id as the plain branch, so either form replaces the previous one.
            manager.notify(getString(R.string.app_name), NOTIF_CODE, notif.build());
        }
    }

    /*
        == Downloads the image at the given Url as a Bitmap
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        // Stays null when the URL is null or malformed, the connection fails, or the data is not a
        // decodable image.
        Bitmap bitmap = null;
        // Held outside the try so finally can release it.
        HttpURLConnection connection = null;
        // Any failure, including a null URL, is caught below and returns null rather than
        // throwing.
        try {
            // A null or malformed string throws MalformedURLException here.
            URL url = new URL(imageUrl);
            // The cast assumes an http or https URL; another scheme throws ClassCastException,
            // which is also caught.
            connection = (HttpURLConnection) url.openConnection();
            // Input is enabled so the response body can be read.
            connection.setDoInput(true);
            // Opens the connection before reading the stream.
            connection.connect();
            // An HTTP error status makes getInputStream throw, which is caught and yields null.
            InputStream stream = connection.getInputStream();
            // decodeStream returns null for data it cannot decode as an image.
            bitmap = BitmapFactory.decodeStream(stream);
            // The stream is closed only on the success path; finally still disconnects.
            stream.close();
        } catch (Exception ex) {
            // Download and decode failures are only logged.
            Log.e(tag, "Bitmap Exc from Method: " + ex);
        } finally {
            // Disconnect runs on every path once a connection exists.
            if (connection != null) connection.disconnect();
        }

        // Callers must handle null by posting a notification without the image.
        return bitmap;
    }

    /*
        == Notif Type 02 - New Quiz Notification
     */
    private void DisplayQuiz(Map<String, String> msg) {
        // Quiz state is kept in its own preferences, separate from UserPref.
        QuizPrefs quizData = new QuizPrefs(getApplicationContext());
        // Stored with the type 2 row and passed in the tap intent.
        final String notifId = msg.get("notif_v2_sent");
        // Saved before the check below, so the newest key is kept even when no notification is
        // shown.
        final String quizKey = msg.get("quiz_key");

        // commit writes synchronously, so the key is stored before the day check runs.
        quizData.prefs.edit().putString("quiz_key", quizKey).commit();
        // Only a new day on which the quiz was not yet taken produces a row and a notification;
        // otherwise the method just stores the key.
        if (quizData.isNewDay() && !quizData.isTakenToday()) {

            // Creating new entries in notifs db
            db.saveNotification(
                    2, // Notif type is 2, i.e. NEW QUIZ
                    0,
                    quizKey,
                    notifId,
                    System.currentTimeMillis()
            );

            // The current date is recorded as the last quiz day.
            Calendar c = Calendar.getInstance();
            // Day of month without zero padding.
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so +1 turns e.g. index 2 into 3; day 5 of that month
            // is stored as "5 3 <year>".
            int mon = c.get(Calendar.MONTH) + 1;
            // Full four-digit year.
            int year = c.get(Calendar.YEAR);

            // A fresh editor replaces whatever editor quizData held before.
            quizData.editor = quizData.prefs.edit();
            // Space-separated day, month and year with no padding.
            quizData.editor.putString("last_taken", day + " " + mon + " " + year);
            // commit writes before the notification is posted.
            quizData.editor.commit();

            // Tapping opens QuizActivity directly rather than HomePage.
            Intent i = new Intent(getApplicationContext(), QuizActivity.class);
            // CLEAR_TOP reuses an open QuizActivity.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The quiz key is not put in the intent; only the server notification id is.
            i.putExtra("notif_id", notifId);

            // Request code 105 doubles as the notification id.
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 105, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // Title and text are fixed strings; the payload supplies only the key and id.
            NotificationCompat.Builder notif = new NotificationCompat.Builder(getApplicationContext())
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_toolbar))
                    .setSmallIcon(R.drawable.ic_notifications_none_black_18dp)
                    .setContentTitle("New Quiz Has Arrived")
                    .setContentText("New Quiz is available for you to Increase your SAL\nClick to Participate Now")
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pi);
            // Posted through the system notification manager.
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 105 replaces any earlier quiz notification.
            manager.notify(getString(R.string.app_name), 105, notif.build());
        }
    }

    /*
        Show Master PIN Notification for resetting the PIN
    */
    private void DisplayPinOTP(String mpin, String notifId) {
        // Opens the PIN screen in reset mode, with the PIN and server id as extras.
        Intent i = new Intent(getApplicationContext(), UserPinUnlockActivity.class);
        // reset true puts the PIN screen into its reset path.
        i.putExtra("reset", true);
        // The server notification id travels with the tap; no local row is saved for this message.
        i.putExtra("notif_id", notifId);
        // The PIN from the payload is handed to the screen in the intent.
        i.putExtra("mpin", mpin);
        // SINGLE_TOP with CLEAR_TOP delivers to an open PIN screen instead of creating another.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Clears activities above an existing PIN screen in the task.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 106 doubles as the notification id.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 106, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // This public version, without the PIN, is what a secure lock screen shows in place of the
        // full notification.
        NotificationCompat.Builder publicNotif = new NotificationCompat.Builder(getApplicationContext())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_toolbar))
                .setSmallIcon(R.drawable.ic_notifications_none_black_18dp)
                .setContentTitle("Master PIN for EXED")
                .setContentText("Click here to reset PIN")
                .setAutoCancel(true)
                .setContentIntent(pi);

        // The full notification puts the PIN in its title and is marked private below.
        NotificationCompat.Builder notif = new NotificationCompat.Builder(getApplicationContext())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_toolbar))
                .setSmallIcon(R.drawable.ic_notifications_none_black_18dp)
                .setContentTitle(mpin + " - Master PIN for EXED")
                .setContentText("Click here to reset PIN")
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPublicVersion(publicNotif.build())
                .setContentIntent(pi);
        // Posted through the system notification manager.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 106 means a newer PIN message replaces an older one.
        manager.notify(getString(R.string.app_name), 106, notif.build());
    }

    /*
        Send Notif State to Server
     */
    private void NotifUpdate(final String notifId) {
        // POST reporting that the message arrived; the response body is ignored and errors are
        // only logged.
        PriorityStringRequest receivedReport = new PriorityStringRequest(Request.Method.POST,
                "https://api.service.example/v2/67f4d26e0d52489b_notif_98c967516cac2cd3",
                new Response.Listener<String>() {
                    // Success needs no action; only delivery matters.
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError verror) {
                        // Errors are logged but not retried here, and dispatch has already gone
                        // ahead.
                        Log.e(tag, "Action error: " + verror);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers use the same user id and gender code as the other requests, read at send
                // time.
                return RequestParams.buildParams(UserPref.getUserId(), HelperMethods.genderCode(UserPref.getGender()));
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form fields: a fixed status word, the server notification id and the current
                // time in seconds.
                Map<String, String> params = new HashMap<>();
                // The status string is sent exactly as written, spelling included.
                params.put("type", "recieved");
                // The server notification id taken from the message's notif_v2_sent key.
                params.put("notif_id", notifId);
                // Current time in seconds from HelperMethods, sent as a string.
                params.put("time", HelperMethods.currentTimeSeconds());
                return params;
            }
        };
        // IMMEDIATE moves the report ahead of lower-priority queued requests.
        receivedReport.setPriority(Request.Priority.IMMEDIATE);
        // Enqueued on the shared queue; the method returns at once, so the handler runs without
        // waiting for the report.
        VolleyManager.getInstance(getApplicationContext()).addToRequestQueue(receivedReport);
    }

}
