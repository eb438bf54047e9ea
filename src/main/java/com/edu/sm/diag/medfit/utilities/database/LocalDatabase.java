/*
 * Caches app data in the "LocalDb" SQLite file across four tables. Feed items and profile-type
 * questions are stored as Gson JSON in BLOB columns, each tagged with an integer type. Feed
 * actions are stored as key and action-number pairs, and notifications carry a payload whose form
 * depends on their type. Save methods serialize and insert; read methods deserialize rows back
 * into model objects, newest id first. A version change drops all four tables and recreates them,
 * so cached rows do not survive an upgrade.
 */
package com.edu.sm.diag.medfit.utilities.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.edu.sm.diag.medfit.data_models.FeedItem;
import com.edu.sm.diag.medfit.data_models.UserProfile;
import com.edu.sm.diag.medfit.data_models.VitalReading;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;

public final class LocalDatabase extends SQLiteOpenHelper {
    private final String tagName = "SQL";
    private final String feedsTable = "Tbl_Feeds";
    private final String questionsTable = "Tbl_Questions";
    private final String actionsTable = "Tbl_Actions";
    private final String notifsTable = "tbl_notifs";

    private final String feedIdColumn = "FEED_ID";
    private final String feedColumn = "FEED";
    private final String feedTypeColumn = "FEED_TYPE";
    private final String feedKeyColumn = "FEED_KEY";
    private final String actionTypeColumn = "TYPE";
    private final String receivedTimeColumn = "recieved_time";
    private final String notifIdColumn = "notif_id";
    private final String notifTypeColumn = "type";
    private final String notifObjColumn = "NOTIF_OBJ";
    private final String serverNotifIdColumn = "server_notif_id";
    private final String isViewedColumn = "is_viewed";
    private final String quizIdColumn = "quiz_id";
    private final String isUpdatedColumn = "is_updated";
    private final String questionIdColumn = "QID";
    private final String questionColumn = "question";
    private final String questionTypeColumn = "ques_type";
    private final int defaultLimit = 5;



    public LocalDatabase(Context context) {
        super(context, "LocalDb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Feed and question payloads are stored as JSON text in byte form. The actions table has
        // no key, so the same pair can be stored more than once.
        db.execSQL("CREATE TABLE " + feedsTable + "(" + feedIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                 + feedColumn + " BLOB , " + feedTypeColumn + " INT )");
        db.execSQL("CREATE TABLE " + questionsTable + "(" + questionIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + questionColumn + " BLOB ," + questionTypeColumn + " INT)");
        db.execSQL("CREATE TABLE " + actionsTable + "(" + feedKeyColumn + " VARCHAR2(100), " + actionTypeColumn
                + " INT)");
        // Column order matters here. The notification reads fetch type at index 2 and NOTIF_OBJ at
        // index 3 by position, so reordering these columns would shift what they read.
        db.execSQL("CREATE TABLE " + notifsTable + "(" + notifIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
               + serverNotifIdColumn + " VARCHAR2(100),"
               + notifTypeColumn  + " INT, " + notifObjColumn + " BLOB, "
                + quizIdColumn + " INT, " + isViewedColumn + " INT, " + receivedTimeColumn + " INTEGER, " + isUpdatedColumn +
                " INT" +
                " )" );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table before onCreate rebuilds the schema, which loses all cached feeds,
        // questions, actions and notifications.
        db.execSQL("DROP TABLE IF EXISTS " + feedsTable);
        db.execSQL("DROP TABLE IF EXISTS " + actionsTable);
        db.execSQL("DROP TABLE IF EXISTS " + notifsTable);
        db.execSQL("DROP TABLE IF EXISTS " + questionsTable);
        onCreate(db);
    }

    /* Feeds queries */

    public int countFeeds(int feedType) {
        // Counts the rows of one feed type by fetching all matching rows and taking the cursor
        // count. feedType is an int, so only digits are concatenated into the SQL.
        String querySelect = "SELECT * FROM " + feedsTable + " WHERE " + feedTypeColumn + " = " +
                feedType;
        Cursor cursor = this.getReadableDatabase().rawQuery(querySelect, null);
        int feedCount = cursor.getCount();
        cursor.close();
        return feedCount;
    }
    /**
     * Appends each item as a new row without checking for an existing copy, so saving the same
     * list twice doubles what countFeeds returns. getBytes uses the platform default charset, and
     * getFeeds decodes with that same charset.
     */
    public void saveFeeds(ArrayList<FeedItem> feeds, int feedType) {

        final Gson gson = new Gson();

        final SQLiteDatabase database = this.getWritableDatabase();

        ContentValues contentValues;
        for(FeedItem feed : feeds) {
            String feedJson = gson.toJson(feed);

            contentValues = new ContentValues();
            contentValues.put(feedColumn, feedJson.getBytes());
            contentValues.put(feedTypeColumn, feedType);

            database.insert(feedsTable, null, contentValues);
        }
    }

    /**
     * Reads one feed type newest first by FEED_ID. A row whose JSON fails to parse is logged and
     * skipped, and reading carries on with the next row.
     */
    public ArrayList<FeedItem> getFeeds(int feedType) {
        final ArrayList<FeedItem> feeds = new ArrayList<>();
        String feedsQuery = "select " + feedColumn + " from " + feedsTable + " WHERE " + feedTypeColumn + " = " +
                feedType + " ORDER BY " + feedIdColumn + " DESC";

        Cursor cursor = this.getReadableDatabase().rawQuery(feedsQuery, null);

        if(cursor.getCount() > 0) {
            while (cursor.moveToNext()){
                try {
                    byte[] data = cursor.getBlob(0);
                    String feedJson = new String(data);
                    FeedItem feed = new Gson().fromJson(feedJson, new TypeToken<FeedItem>(){}.getType());
                    feeds.add(feed);
                } catch (Exception ex) {
                    Log.e(tagName, "FetchError: " + ex);
                }
            }
        }

        cursor.close();
        // Only type 1 is shuffled, so its order changes on every call. Other types keep the
        // newest-first order.
        if(feedType == 1) {
            try {
                Collections.shuffle(feeds);
            } catch (Exception ex) {
                Log.e(tagName, "Randomized Error");
            }
        }

        return feeds;
    }


    /* Questions Query */

    public void saveQuestions(ArrayList<UserProfile> questions, int questionType) {

        // Stores each UserProfile as JSON bytes tagged with questionType, one new row per item,
        // with no check for duplicates.
        final Gson gson = new Gson();

        final SQLiteDatabase database = this.getWritableDatabase();

        for(UserProfile question : questions) {
            String questionJson = gson.toJson(question);
            ContentValues contentValues = new ContentValues();
            contentValues.put(questionColumn, questionJson.getBytes());
            contentValues.put(questionTypeColumn, questionType);

            database.insert(questionsTable, null, contentValues);
        }
    }

    public int countQuestions(int questionType) {
        String querySelect = "SELECT * FROM "  + questionsTable + " where " + questionTypeColumn +
                " = " + questionType;
        Cursor cursor = this.getReadableDatabase().rawQuery(querySelect, null);
        int questionCount = cursor.getCount();
        cursor.close();
        return questionCount;
    }

    /**
     * A row that fails to parse throws out of this method, unlike in getFeeds. The list is always
     * shuffled before it returns, so callers get a random order regardless of the ORDER BY.
     */
    public ArrayList<UserProfile> getQuestions(int questionType) {
        final ArrayList<UserProfile> questions = new ArrayList<>();

        String questionsQuery = "SELECT " + questionColumn + " FROM " + questionsTable + " where " + questionTypeColumn +
                " = " + questionType + " ORDER BY "
                + questionIdColumn + " DESC";

        Cursor cursor = this.getReadableDatabase().rawQuery(questionsQuery, null);
        Gson gson = new Gson();

        if(cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                byte[] blob = cursor.getBlob(0);
                UserProfile question = gson.fromJson(new String(blob), new TypeToken<UserProfile>() {}.getType());
                questions.add(question);
            }
        }

        cursor.close();


        try {
            Collections.shuffle(questions);
        } catch (Exception ex) {
            Log.e(tagName, "Randomized Error");
        }

        return questions;
    }


    /* Actions queries */

    public void saveAction(String feedKey, int action) {
        // Each call adds a row, even for a pair already saved. hasAction only tests whether at
        // least one matching row exists.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(feedKeyColumn, feedKey);
        contentValues.put(actionTypeColumn, action);
        database.insert(actionsTable, null, contentValues);
    }

    /**
     * Returns true when any row has both the feed key and the action number. The action is bound
     * as text and compared with the INT column.
     */
    public boolean hasAction(String feedKey, int action) {
        String query = "SELECt * FROM " + actionsTable + " WHERE " + feedKeyColumn + " = ?" +
                " AND " + actionTypeColumn + " = ?";
        Cursor cursor = this.getReadableDatabase().rawQuery(query, new String[] {feedKey, String.valueOf(action)});
        boolean actionExists = cursor.getCount() > 0;
        cursor.close();

        return actionExists;
    }

    /* Notifications queries */

    public void saveNotification(int notificationType, int quizId, Object notificationObj, String serverNotifId,
                                 long receivedTime) {

        // Type 1 stores a Gson copy of the object and sets quiz_id to -1. Type 2 keeps just the
        // quiz id. Types 5 to 8 store the object's string form as bytes. Any other type stores
        // only the shared columns, and is_viewed and is_updated always start at 0.
        final Gson gson = new Gson();
        final SQLiteDatabase database = this.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();

        contentValues.put(notifTypeColumn, notificationType);
        contentValues.put(isViewedColumn, 0);
        contentValues.put(serverNotifIdColumn, serverNotifId);
        contentValues.put(receivedTimeColumn, receivedTime);
        contentValues.put(isUpdatedColumn, 0);

        if(notificationType == 1) {
            String notifJson = gson.toJson(notificationObj);
            contentValues.put(notifObjColumn, notifJson.getBytes());
            contentValues.put(quizIdColumn, -1);
        }
        else if(notificationType == 2) {
            contentValues.put(quizIdColumn, quizId);
        }  else if(notificationType == 5 || notificationType == 6 || notificationType == 7 || notificationType == 8)
        {
            // The notification reads split this text on "$_$" and take both parts, so it needs
            // that separator, for example "Title$_$Body".
            contentValues.put(notifObjColumn,  String.valueOf(notificationObj).getBytes());
        }

        database.insert(notifsTable, null, contentValues);
    }

    public ArrayList<VitalReading> getNotifications() {

        final Gson gson = new Gson();
        final ArrayList<VitalReading> notifications = new ArrayList<>();
        // ORDER BY 1 sorts on the first column, notif_id, so the most recent insert comes first.
        String query = "Select * from " + notifsTable + " ORDER BY 1 DESC";
        Cursor cursor = this.getReadableDatabase().rawQuery(query, null);

        if(cursor.getCount() > 0) {
            while(cursor.moveToNext()) {
                FeedItem feed = null;
                // Index 2 is the type column and index 3 the NOTIF_OBJ column, following the
                // column order onCreate defines.
                int notifType = cursor.getInt(2);
                String title = "";
                String message = "";
                if(notifType == 1)
                {
                    byte[] blob = cursor.getBlob(3);
                    String feedJson = new String(blob);
                    feed = gson.fromJson(feedJson, new TypeToken<FeedItem>() {}.getType());

                } else if(notifType == 5 || notifType == 6 || notifType == 7 || notifType == 8)
                {
                    // the stored object holds two parts joined by "$_$"
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex(notifObjColumn));
                   String storedText = new String(blob);

                    // With stored text "Checkup$_$Due today" the title is "Checkup" and the
                    // message is "Due today". Anything after a second separator is dropped, and
                    // text without the separator has no index 1, so the read throws.
                    title =  storedText.split("\\$_\\$")[0];
                    message =  storedText.split("\\$_\\$")[1];
                }

                // Types other than 1 get a null feed, and types outside 5 to 8 get an empty title
                // and message.
                notifications.add(new VitalReading(
                        cursor.getInt(cursor.getColumnIndex(notifIdColumn)),
                        notifType,
                        cursor.getInt(cursor.getColumnIndex(quizIdColumn)),
                        cursor.getInt(cursor.getColumnIndex(isViewedColumn)),
                        cursor.getInt(cursor.getColumnIndex(isUpdatedColumn)),
                        feed,
                        cursor.getString(cursor.getColumnIndex(serverNotifIdColumn)),
                        cursor.getLong(cursor.getColumnIndex(receivedTimeColumn)), title, message
                        ));
            }
        }

        cursor.close();

        return notifications;
    }


    /**
     * Returns null when no row has the id. Only type 5 is split into title and message here, so
     * types 6 to 8 come back with empty strings, unlike in getNotifications.
     */
    public VitalReading getNotification(int notificationId) {

        final Gson gson = new Gson();
        VitalReading notification = null;
        String query = "Select * from " + notifsTable + " where " + notifIdColumn + " = ?" + " ORDER BY 1 DESC";
        Cursor cursor = this.getReadableDatabase().rawQuery(query, new String[] {String.valueOf(notificationId)});

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            FeedItem feed = null;
            int notifType = cursor.getInt(2);
            String title = "" ;
            String message = "";

            if(notifType == 1) {
                byte[] blob = cursor.getBlob(3);
                String feedJson = new String(blob);
                feed = gson.fromJson(feedJson, new TypeToken<FeedItem>() {}.getType());
            } else if(notifType == 5) {
                // the stored object holds two parts joined by "$_$"
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(notifObjColumn));
                String storedText = new String(blob);

                title =  storedText.split("\\$_\\$")[0];
                message =  storedText.split("\\$_\\$")[1];
            }

             notification = new VitalReading(
                        cursor.getInt(cursor.getColumnIndex(notifIdColumn)),
                        notifType,
                        cursor.getInt(cursor.getColumnIndex(quizIdColumn)),
                        cursor.getInt(cursor.getColumnIndex(isViewedColumn)),
                        cursor.getInt(cursor.getColumnIndex(isUpdatedColumn)),
                     feed,
                        cursor.getString(cursor.getColumnIndex(serverNotifIdColumn)),
                        cursor.getLong(cursor.getColumnIndex(receivedTimeColumn)), title, message
                        );

        }

        cursor.close();

        return notification;
    }



}
