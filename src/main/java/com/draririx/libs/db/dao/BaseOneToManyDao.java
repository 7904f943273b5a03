/*
 * Stores the children of a parent entity in a table whose rows hold the child's column values plus
 * the parent's id in a parent column. The child DAO supplies the values to write and turns each
 * cursor row back into an item, so insert, delete and load all tag or filter rows by that parent
 * id. Subclasses give the table definition, and the column order of getSelectAllFields must suit
 * what the child DAO's fromDatabase reads by index.
 */
package com.draririx.libs.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draririx.libs.db.SimpleDbHelper;
import com.draririx.libs.entity.Entity;

import java.util.ArrayList;

public abstract class BaseOneToManyDao<O extends Entity, M extends Entity, MD extends EntityDao<M>>  {
    public static final String LOCAL_ID = "_id";
    public static final String PARENT = "parent";
    private MD manyDao;
    
    public BaseOneToManyDao(MD manyDao) {
        this.manyDao = manyDao;
    }
    
    public abstract String getCreateTableQuery();
    public abstract String getTableName();
    public abstract String[] getSelectAllFields();
    
    public final void createTable(SQLiteDatabase db) {
        db.execSQL(getCreateTableQuery());
    }
    
    public final void dropTableIfExists(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());
    }
    
    
    public void insertByParent(SimpleDbHelper dbHelper, O parent, ArrayList<M> children) {
        // A null list inserts nothing, and an empty list does the same through the loop.
        if (children == null) return;
        int size = children.size();
        ContentValues values = new ContentValues();
        for (int i = 0; i < size; i++) {
            // One ContentValues is reused, so clearing it keeps a previous child's columns out of
            // the next row.
            values.clear();
            values.putAll(manyDao.getContentValues(children.get(i)));
            // The parent id is put after the child's values, so it replaces any parent column
            // those values held.
            values.put(getParentColumnName(), parent.getId());
            dbHelper.getDb().insert(getTableName(), null, values);
        }
    }
    
    public int deleteByParent(SimpleDbHelper dbHelper, O parent) {
        return dbHelper.getDb().delete(getTableName(), getParentColumnName() + " = " + parent.getId(), null);
    }
    
    public final ArrayList<M> getObjectsFromDb(SimpleDbHelper dbHelper, O parent) {
        ArrayList<M> list = new ArrayList<M>();
        Cursor cur =  dbHelper.getDb().query(getTableName(), getSelectAllFields(), getParentColumnName() + " = " + parent.getId(), null, null, null, null, null);
        if (cur.moveToFirst()) {
            M item;
            do {
                item = manyDao.createItem();
                manyDao.fromDatabase(dbHelper, cur, item);
                list.add(item);
            }
            while (cur.moveToNext()) ;
        }
        cur.close();
        return list;
    }
    
    protected static String getParentColumnName() {
        return PARENT;
    }
}
