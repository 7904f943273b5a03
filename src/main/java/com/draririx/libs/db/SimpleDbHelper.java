/*
 * Wraps SQLiteOpenHelper so that building a helper opens a writable database at once and caches it
 * in a field that DAOs read through getDb; close and reopen act on that cached handle.
 */
package com.draririx.libs.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SimpleDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "SimpleDbHelper";
    public static final String DATABASE_FILE_NAME = "database.db";

    protected SQLiteDatabase db;

    /**
     * Create a helper object to create, open, and/or manage a database.
     * Closes the given old helper first, if any.
     */
    protected SimpleDbHelper(SimpleDbHelper oldHelper, Context context, String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion) {
        super(context, dbName, factory, dbVersion);
        if (oldHelper != null) oldHelper.close();
        // Opening in the constructor makes getDb usable right after construction; on first use
        // getWritableDatabase also runs onCreate.
        open();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs while the database is first created, so the field is already set before
        // getWritableDatabase returns.
        this.db = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private SimpleDbHelper open() throws SQLException {
        db = getWritableDatabase();
        return this;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    @Override
    public void close() {
        // Closes only the cached handle; reopen fetches a new one through getWritableDatabase.
        db.close();
    }


    public final void reopen() {
        open();
    }

}
