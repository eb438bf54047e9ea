/*
 * Keeps a single-table SQLite database named "QuizDB" at schema version 1 and reads quiz results
 * back by key. onCreate builds the table the first time the helper opens the database.
 * findQuizByKey then queries it and copies the score and link into a Preferences object, whose
 * found flag tells callers whether any row matched.
 */
package com.edu.sm.diag.medfit.utilities.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.edu.sm.diag.medfit.data_models.Preferences;

public final class QuizDbHelper extends SQLiteOpenHelper {

    private final String tableName = "tbl_quiz";
    private final String idColumn = "quiz_id";
    private final String keyColumn = "quiz_key";
    private final String scoreColumn = "quiz_score";
    private final String linkColumn = "dynamic_link";
    private final String dateColumn = "quiz_date";

    public QuizDbHelper(Context context){
        super(context, "QuizDB", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        String table = "CREATE TABLE " + this.tableName + "(" +
                this.idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                this.keyColumn + " VARCHAR2(100), " +
                this.scoreColumn + " INTEGER, " +
                this.linkColumn + " VARCHAR2(100)," +
                this.dateColumn + " VARCHAR2(20)" +
                ")";

        db.execSQL(table);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Builds a new Preferences on every call. On no match, or on any exception, it comes back with
     * found left at its default, so callers must check found before trusting score and
     * dynamicLink.
     */
    public final Preferences findQuizByKey(String key){
        Cursor cursor;
        Preferences preferences = new Preferences();
        try {

            String query = "SELECT " +
                    this.scoreColumn + ", " + this.linkColumn + " FROM " + this.tableName + " WHERE " + this.keyColumn + " = ?";
            // The key is bound as a query argument rather than concatenated into the SQL, so its
            // text is matched literally.
            cursor = this.getReadableDatabase().rawQuery(query, new String[]{ key });

            if (cursor.getCount() > 0) {
                preferences.found = true;

                cursor.moveToFirst(); // Only getting first result
                preferences.score = cursor.getInt(cursor.getColumnIndex(this.scoreColumn));
                preferences.dynamicLink = cursor.getString(cursor.getColumnIndex(this.linkColumn));
            }
            // close cursor instances
            cursor.close();
        } catch (Exception e) {
            Log.e("QDB", e.toString());
        }
        return preferences;
    }

}
