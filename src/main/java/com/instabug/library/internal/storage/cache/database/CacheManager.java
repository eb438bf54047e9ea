/*
 * Holds a process-wide singleton and one shared RefCountedDatabase built from the first helper
 * passed to init. init must run before getInstance, and each getDatabase call takes a reference on
 * the shared database.
 */
package com.instabug.library.internal.storage.cache.database;

import android.database.sqlite.SQLiteOpenHelper;

public class CacheManager{
    private static CacheManager instance;
    private static RefCountedDatabase database;

    public synchronized static void init(SQLiteOpenHelper helper){
        // Only the first helper is used; later calls to init are ignored.
        if (instance == null){
            instance = new CacheManager();
            database = new RefCountedDatabase(helper);
        }
    }

    public synchronized static CacheManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(CacheManager.class.getSimpleName() +
                    " is not initialized, call init(..) method first.");
        }else {
            return instance;
        }
    }

    /**
     * Each call raises the open count and opens the database on the first one, so callers must
     * call release on the returned object to balance it.
     */
    public static RefCountedDatabase getDatabase() {
        database.acquire();
        return database;
    }

}
