package com.instabug.library.internal.storage.cache.database;

import android.database.sqlite.SQLiteOpenHelper;

public class CacheManager2{
    private static CacheManager2 instance;
    private static RefCountedDatabase database;

    public synchronized static void init2(SQLiteOpenHelper helper){
        // Only the first helper is used; later calls to init2 are ignored.
        if (instance == null){
            instance = new CacheManager2();
            database = new RefCountedDatabase(helper);
        }
    }

    public synchronized static CacheManager2 getInstance() {
        if (instance == null) {
            throw new IllegalStateException(CacheManager2.class.getSimpleName() +
                    " is not initialized, call init(..) method first.");
        }else {
            return instance;
        }
    }

    /**
     * Each call increments the open count, so every caller must call release() on the returned
     * database when done.
     */
    public static RefCountedDatabase getDatabase() {
        database.acquire();
        return database;
    }

}
