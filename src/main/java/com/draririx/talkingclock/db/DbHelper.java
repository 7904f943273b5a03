/*
 * SQLite helper for the app database, kept as a single shared instance in a static field. Schema
 * creation and upgrades run the base helper first and then the talking item table through one
 * shared DAO.
 */
package com.draririx.talkingclock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.draririx.libs.db.SimpleDbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;

/**
 * Connects to the database.
 */
public class DbHelper extends SimpleDbHelper {
    private static DbHelper instance = null;
    // the database version, increment every time the database is changed
    private static final int DATABASE_VERSION = 25;
    public static final String DATABASE_FILE_NAME = "database.db";
    private static final TalkingItemDao talkingItemDao = new TalkingItemDao();

    public static DbHelper getDbHelper(final Context context) {
        if (instance != null) {
            return instance;
        }
        // The constructor stores the new object in the static field, so later calls return that
        // same instance.
        return new DbHelper(instance, context);
    }

    private DbHelper(final SimpleDbHelper instance, final Context context) {
        super(instance, context, DATABASE_FILE_NAME, null, DATABASE_VERSION);
        DbHelper.instance = this;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        super.onCreate(db);
        talkingItemDao.createTable(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        talkingItemDao.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Drops and recreates the talking items table.
     */
    public void recreateDb() {
        final SQLiteDatabase db = getWritableDatabase();
        // Dropping the table discards every stored talking item before the table is created again
        // empty.
        talkingItemDao.dropTableIfExists(db);
        talkingItemDao.createTable(db);
    }
}
