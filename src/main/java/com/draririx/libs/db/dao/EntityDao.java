/*
 * Reads and writes entities whose table keys rows by an _id column. Loads run a query, create an
 * empty item per row through createItem and fill it with fromDatabase; writes turn an item into
 * ContentValues through toDatabase. Subclasses extend both for their own columns and may hook
 * doAfterAnyInsertOrUpdate and doBeforeAnyDelete, which insert, updateById and deleteById call
 * around the database work.
 */
package com.draririx.libs.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.draririx.libs.db.SimpleDbHelper;
import com.draririx.libs.entity.Entity;

import java.util.ArrayList;

public abstract class EntityDao<T extends Entity> extends BaseDao<T>  {
    public static final String LOCAL_ID = "_id";
    
    protected void fromDatabase(SimpleDbHelper dbHelper, Cursor cur, T item) {
        // Reads the id from the first selected column, so getSelectAllFields must list _id first.
        item.setId(cur.getLong(0));
    }
    
    protected void toDatabase(ContentValues vals, T item) {
        // An id of zero or less is left out, letting SQLite assign a new row id on insert.
        if (item.getId() > 0) vals.put(LOCAL_ID, item.getId());
    }
    
    protected final ContentValues getContentValues(T item) {
        ContentValues vals = new ContentValues();
        // A null item yields empty values.
        if (item != null) toDatabase(vals, item);
        return vals;
    }
    
    
    public final T getObjectFromDb(SimpleDbHelper dbHelper, String where) {
        // Limit "1" reads only the first matching row; null is returned when nothing matches.
        Cursor cur = dbHelper.getDb().query(getTableName(), getSelectAllFields(), where, null, null, null, null, "1");
        T item = null;
        if (cur.moveToFirst()) {
            item = createItem();
            fromDatabase(dbHelper, cur, item);
        }
        cur.close();
        return item;
    }
    
    public final ArrayList<T> getObjectsFromDb(SimpleDbHelper dbHelper, String where) {
        return getObjectsFromDb(dbHelper, where, null);
    }
    public final ArrayList<T> getObjectsFromDb(SimpleDbHelper dbHelper, String where, String orderBy) {
        return getObjectsFromDb(dbHelper, false, getTableName(), where, orderBy);
    }
    public final ArrayList<T> getObjectsFromDb(SimpleDbHelper dbHelper, boolean distinct, String tableName, String where, String orderBy) {
        ArrayList<T> list = new ArrayList<T>();
        Cursor cur =  dbHelper.getDb().query(distinct, tableName, getSelectAllFields(), where, null, null, null, orderBy, null);
        if (cur.moveToFirst()) {
            T item;
            do {
                item = createItem();
                fromDatabase(dbHelper, cur, item);
                list.add(item);
            }
            while (cur.moveToNext()) ;
        }
        cur.close();
        return list;
    }
    
    public Cursor getCursor(SimpleDbHelper dbHelper, String[] columns, String where, String[] args, String groupBy, String having, String orderBy, String limit) {
        return dbHelper.getDb().query(getTableName(), columns, where, args, groupBy, having, orderBy, limit);
    }

    private boolean isItemInDbById(SimpleDbHelper dbHelper, T item) {
        Cursor cur = dbHelper.getDb().query(getTableName(), SELECT_NO_FIELDS, getWhereById(item), null, null, null, null, "1");
        // Only the row count matters; the selected literal is never read.
        boolean isInDb = cur.getCount() > 0;
        cur.close();
        return isInDb;
    }


    public String getWhereById(T item) {
        return getWhereById(item.getId());
    }
    public static String getWhereById(long id) {
        // For example, id 42 gives the clause _id=42.
        return LOCAL_ID + "=" + id;
    }

    
    public T getById(SimpleDbHelper dbHelper, long id) {
        return getObjectFromDb(dbHelper, getWhereById(id));
    }

    public boolean insert(SimpleDbHelper dbHelper,  T item) {
        long id = insert(dbHelper, getContentValues(item));
        // SQLiteDatabase.insert returns -1 on failure; the item keeps its old id and the hook is
        // not run.
        if (id == -1) return false;
        // The new row id is written back, so later updates and deletes find the row.
        item.setId(id);
        doAfterAnyInsertOrUpdate(dbHelper,  item);
        return true;
    }
    private final long insert(SimpleDbHelper dbHelper, ContentValues values) {
        return dbHelper.getDb().insert(getTableName(), null, values);
    }


    protected void doAfterAnyInsertOrUpdate(SimpleDbHelper dbHelper,  T item) {
        
    }

    public final boolean updateById(SimpleDbHelper dbHelper,  T item) {
        // No row updated means the update failed; the hook is not run.
        if (dbHelper.getDb().update(getTableName(), getContentValues(item), getWhereById(item), null) <= 0) return false;
        doAfterAnyInsertOrUpdate(dbHelper,  item);
        return true;
    }

    public boolean insertOrUpdateById(SimpleDbHelper dbHelper,  T item) {
        // Chooses update or insert by whether a row with the item's id exists, at the cost of one
        // extra query.
        boolean isItemInDb = isItemInDbById(dbHelper, item);
        return isItemInDb ? updateById(dbHelper, item) : insert(dbHelper, item);
    }

    public final boolean deleteById(SimpleDbHelper dbHelper, T item) {
        // The hook runs before the delete even if no row is removed; the result is true only when
        // at least one row was deleted.
        doBeforeAnyDelete(dbHelper, item);
        return dbHelper.getDb().delete(getTableName(), getWhereById(item), null) > 0;
    }

    protected void doBeforeAnyDelete(SimpleDbHelper dbHelper, T item) {
        
    }
}
