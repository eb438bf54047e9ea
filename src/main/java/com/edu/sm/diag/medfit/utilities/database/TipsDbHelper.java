/*
 * Owns the "TipsDB" SQLite database at version 2, which holds one table of tips with title,
 * content, url, notification id, date and author columns. A fresh install gets the full table from
 * onCreate. A database still at version 1 instead passes through onUpgrade, which adds the author
 * column and fills it for existing rows, so old and new tips share one shape.
 */
package com.edu.sm.diag.medfit.utilities.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Random;

public final class TipsDbHelper extends SQLiteOpenHelper {

    private final String logTag = "Tip_SQL";
    private final String tableName = "tbl_tips";
    private final String notifIdColumn = "notif_id";
    private final String tipIdColumn = "tip_id";
    private final String titleColumn = "title";
    private final String contentColumn = "content";
    private final String tipByColumn = "tip_by";
    private final String urlColumn = "url";
    private final String dateColumn = "date";

    public TipsDbHelper(Context context){
        super(context, "TipsDB", null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        String table = "CREATE TABLE " + this.tableName + "(" +
                this.tipIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                this.dateColumn + " INTEGER, " +
                this.titleColumn + " VARCHAR(1000), " +
                this.contentColumn + " VARCHAR(1000), " +
                this.urlColumn + " VARCHAR(1000), " +
                this.notifIdColumn + " VARCHAR2(100)," +
                this.tipByColumn + " VARCHAR(100)" +
                ")";

        db.execSQL(table);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases older than version 2 lack tip_by. onCreate already includes it, and
        // running the ALTER on a table that has the column would fail as a duplicate column.
        if(oldVersion < 2){
            // Used For Version Upgrade
            db.execSQL("ALTER TABLE " + this.tableName + " ADD COLUMN " + this.tipByColumn + " VARCHAR(100)");
            Log.e(this.logTag, "Table Upgraded");

            // Update Older Values
            Cursor cs;
            String[] names = {"Dr. Alex M", "Dr. Jordan T", "Dr. Casey", "Dr. Morgan"};
            Random random = new Random();
            try {
                cs = db.rawQuery("select * from " + this.tableName, null);
                if(cs.getCount() > 0) {
                    while(cs.moveToNext()) {
                        int tipId = cs.getInt(cs.getColumnIndex(this.tipIdColumn));
                        ContentValues values = new ContentValues();
                        // Rows get a name picked by a random integer taken modulo 4, so authors
                        // are spread at random rather than tied to any tip field.
                        values.put(tipByColumn, names[(Math.abs(random.nextInt())%4)]);
                        // Rows are matched by the primary key read from the cursor, so each update
                        // touches one tip.
                        db.update(this.tableName, values, this.tipIdColumn +" = ?", new String[]{String.valueOf(tipId)});
                    }
                }
                cs.close();
            } catch (Exception e) {
                Log.e(this.logTag, "Notif Update Error: " + e);
            }
        }
    }
}
