/*
 * Lets several users share one writable database by counting references. acquire opens the
 * database when the count goes from 0 to 1, and release closes it when the count returns to 0.
 * insert, execSql, delete and query pass straight to the open database, so they only work between
 * an acquire and its matching release.
 */
package com.instabug.library.internal.storage.cache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public final class RefCountedDatabase {
    private SQLiteOpenHelper helper;
    private AtomicInteger openCount = new AtomicInteger();
    public SQLiteDatabase database;

    RefCountedDatabase(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Synchronized so an open and a close cannot interleave: a count of 0 to 1 opens, and 1 to 2
     * reuses the same database.
     */
    final synchronized void acquire() {
        if (openCount.incrementAndGet() == 1) {
            // Opening new database
            database = helper.getWritableDatabase();
        }
    }

    public final synchronized void release() {
        if (openCount.decrementAndGet() == 0) {
            // Closing database
            database.close();

        }
    }

    public final long insert (String table, ContentValues contentValues){
        return database.insert(table, null, contentValues);
    }

    public final void execSql(String query){
        database.execSQL(query);
    }

    public final void delete(String table){
        // A null where-clause deletes every row of the table.
        database.delete(table,null,null);
    }

    public final Cursor query (String table, String[] columns, String selection, String[] selectionArgs){
        return database.query(table,columns,selection,selectionArgs, null,null,null);
    }

}
