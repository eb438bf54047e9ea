/*
 * Stores dynamic links in one SQLite table in "DlDB". Each row holds a content key, a content
 * type, a link, a quiz score and a date string. insertDynamicLink appends rows without checking
 * for an existing key. The two lookups read the first row that matches a content key, or a content
 * key plus a score, into a Notification. Both lookups catch and log any exception under the "QDB"
 * tag instead of throwing.
 */
package com.edu.sm.diag.medfit.utilities.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.edu.sm.diag.medfit.data_models.Notification;

public final class DynamicLinkDatabase extends SQLiteOpenHelper {
    private final String dynamicLinkTable = "tbl_dy_link";
    private final String dlIdColumn = "dl_id";
    private final String contentKeyColumn = "content_key";
    private final String contentTypeColumn = "content_type";
    private final String dynamicLinkColumn = "dynamic_link";
    private final String quizScoreColumn = "quiz_score";
    private final String dlDateColumn = "dl_date";

    public DynamicLinkDatabase(Context context) {
        super(context, "DlDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // dl_date is kept as the text the caller passes in, not as a number.
        String query = "CREATE TABLE " + dynamicLinkTable + "(" +
                dlIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                contentKeyColumn + " VARCHAR2(100), " +
                contentTypeColumn + " VARCHAR2(50)," +
                dynamicLinkColumn + " VARCHAR2(100)," +
                quizScoreColumn + " INTEGER, " +
                dlDateColumn + " VARCHAR(20))";

        db.execSQL(query);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Every call adds a new row, so one content key can hold several links, for example one per
     * score.
     */
    public void insertDynamicLink(String contentKey, String contentType, String dynamicLink,
                                  int quizScore, String dlDate) {

        ContentValues cv = new ContentValues();
        cv.put(contentKeyColumn, contentKey);
        cv.put(contentTypeColumn, contentType);
        cv.put(dynamicLinkColumn, dynamicLink);
        cv.put(quizScoreColumn, quizScore);
        cv.put(dlDateColumn, dlDate);


        this.getWritableDatabase().insert(dynamicLinkTable, null, cv);
    }

    /**
     * Never returns null. found becomes true only when a row matched; quizScore and dynamicLink
     * then hold the stored score and link. On an exception the error is logged and the result is
     * returned as filled so far.
     */
    public Notification getDynamicLink(String contentKey) {
        Notification notification = new Notification();
        try {
            String query = "SELECT * FROM " + dynamicLinkTable + " WHERE " + contentKeyColumn + " = ?";
            Cursor cursor = this.getReadableDatabase().rawQuery(query, new String[]{contentKey});

            if (cursor.getCount() > 0) {
                notification.found = true;
                cursor.moveToFirst();
                notification.quizScore = cursor.getInt(cursor.getColumnIndex(quizScoreColumn));
                notification.dynamicLink = cursor.getString(cursor.getColumnIndex(dynamicLinkColumn));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("QDB", e.toString());
        }

        return notification;
    }

    /**
     * Follows the same contract as getDynamicLink but narrows the match to one score. The score is
     * bound as text. SQLite applies the INTEGER affinity of quiz_score to the bound value, so
     * binding "5" matches a stored 5.
     */
    public Notification getDynamicLinkByScore(String contentKey, int score) {
        Notification notification = new Notification();
        try {
            String query = "SELECT * FROM " + dynamicLinkTable +
                    " WHERE " + contentKeyColumn + " = ?" +
                    " and " + quizScoreColumn + " = ?";
            Cursor cursor = this.getReadableDatabase().rawQuery(query, new String[] { contentKey, String.valueOf(score) });

            if (cursor.getCount() > 0) {
                notification.found = true;
                cursor.moveToFirst();
                notification.quizScore = cursor.getInt(cursor.getColumnIndex(quizScoreColumn));
                notification.dynamicLink = cursor.getString(cursor.getColumnIndex(dynamicLinkColumn));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("QDB", e.toString());
        }

        return notification;
    }


}
