/*
 * Sets up CacheManager with a plain helper for instabug.db whose create and upgrade steps are
 * empty. It then takes two RefCountedDatabase handles and checks that the database stays open
 * until both handles are released.
 */
package com.instabug.library.internal.storage.cache.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void theLastReleaseClosesTheSharedDatabase() {
        CacheManager.init(new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "instabug.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {}

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
        });

        RefCountedDatabase first = CacheManager.getDatabase();
        assertTrue(first.database.isOpen());
        RefCountedDatabase second = CacheManager.getDatabase();
        first.release();
        // Releasing one of two handles leaves the database open for the other.
        assertTrue(second.database.isOpen());
        second.release();
        // first's database is closed by the second release, so both handles count against one
        // shared open database.
        assertFalse(first.database.isOpen());
    }
}
