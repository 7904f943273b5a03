/*
 * Base for table definitions: subclasses supply the create statement, table name, selected columns
 * and a factory for empty items, and the base runs create, drop and stepwise upgrade statements.
 */
package com.draririx.libs.db.dao;

import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao<T> {
    public abstract String getCreateTableQuery();
    public abstract String getTableName();
    public abstract String[] getSelectAllFields();
    public abstract T createItem();

    public static final String GET_ALL_ITEMS = "";
    public static final String[] SELECT_NO_FIELDS = new String[] { "''" };



    public void createTable(SQLiteDatabase db) {
        db.execSQL(getCreateTableQuery());
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Calls onUpgradeTo once per version above oldVersion up to newVersion; for example 2 to 4
        // calls it with 3, then 4.
        for (int i = oldVersion; ++i <= newVersion;) {
            onUpgradeTo(db, i);
        }
    }


    /**
     * Called by onUpgrade once for each version step after oldVersion up to newVersion.
     */
    public void onUpgradeTo(SQLiteDatabase db, int toVerstionCode) {
    }

    public void dropTableIfExists(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());
    }

}
