/*
 * Maps TalkingItem objects to rows of talking_items_table and keeps each item's TalkingPeriod rows
 * in step through its own TalkingPeriodDao. Table create, upgrade and drop calls are passed to the
 * period DAO first. The EntityDao load, insert/update and delete hooks read, rewrite or remove the
 * periods whose parent column holds the item's id, unless the DAO was built with
 * doNotUseTalkingPeriods. Further queries fetch the quick-clock item, list the other items by
 * manual flag, predict the next autoincrement id and count items that have enabled periods.
 */
package com.draririx.talkingclock.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.draririx.libs.db.SimpleDbHelper;
import com.draririx.libs.db.dao.EntityDao;
import com.draririx.libs.util.CursorUtils;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.entity.DaysOfWeek;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;

import java.util.ArrayList;

public class TalkingItemDao extends EntityDao<TalkingItem> {
	/**
	 * Название таблицы
	 */
	public static final String TABLE_NAME = "talking_items_table";


	public static final String IS_MANUAL = "is_manual";
	public static final String LABEL = "label";
	public static final String DAYS_OF_WEEK = "days_of_week";
	public static final String COLOR_INDEX = "color_index";
	public static final String IS_QUICK_CLOCK = "is_quick_clock";
	/**
	 * Filter that keeps the quick-clock row out of item lists; the flag is stored as 0 or
	 * non-zero.
	 */
	public static final String SELECTION_IS_NOT_QUICK_CLOCK = IS_QUICK_CLOCK + "=0";
	/**
	 * Column order here fixes the cursor indexes read in fromDatabase, so a new column must be
	 * appended here and read at its matching index.
	 */
	private static final String SELECT_ALL_FIELDS[] = {
			TABLE_NAME + "." + BaseColumns._ID,
			TABLE_NAME + "." + IS_MANUAL,
			TABLE_NAME + "." + LABEL,
			TABLE_NAME + "." + DAYS_OF_WEEK,
			TABLE_NAME + "." + COLOR_INDEX,
			TABLE_NAME + "." + IS_QUICK_CLOCK
	};

	/**
	 * SQL запрос на создание таблицы
	 * @return SQL
	 */
	@Override
	public String getCreateTableQuery() {
		return "CREATE TABLE " +
				getTableName() +
				"("+
				BaseColumns._ID+" integer primary key autoincrement" + ", " +
				IS_MANUAL+" bool" + ", " +
				LABEL +" text" + ", " +
				DAYS_OF_WEEK + " integer" + ", " +
				COLOR_INDEX + " integer" + ", " +
				IS_QUICK_CLOCK + " bool" +
				" )";
	}


	/**
	 * Returns the first row whose quick-clock flag is non-zero; the method below treats null as
	 * meaning none is stored.
	 */
	public final TalkingItem getQuickClockItem(final DbHelper dbHelper) {
		return getObjectFromDb(dbHelper, IS_QUICK_CLOCK  + "<>0");
	}


	/**
	 * Uses the stored quick-clock item or, when there is none, a new item with every weekday set
	 * and manual off. The label is reset from resources on every call, so a stored label is never
	 * kept. An item without periods gets one period built with 0 and 24*3600 = 86400 seconds that
	 * speaks the clock with no pre, additional or end action. Nothing is written to the database
	 * here; the caller must save the result.
	 */
	public final TalkingItem getQuickClockItemOrCreateNew(final DbHelper dbHelper, final Context context) {
		TalkingItem item = getQuickClockItem(dbHelper);
		if (item == null ){
			item = new TalkingItem();
			item.setQuickClock(true);
			// all seven days of the week
			item.getDaysOfWeek().set(DaysOfWeek.EVERY_DAY);
			item.setManual(false);
		}
		item.setLabel(context.getString(R.string.main_menu_quick_clock));

		if (item.getTalkingPeriods().size() == 0) {
			for (int i = 0; i < 1; i++) {
				final TalkingPeriod talkingPeriod = new TalkingPeriod(0, 24 * 3600);
				talkingPeriod.setAdditionalTalkingType(TalkingPeriod.AdditionalTalkingType.NOTHING);
				talkingPeriod.setPreTalkingType(TalkingPeriod.PreTalkingType.NOTHING);
				talkingPeriod.setTalkingType(TalkingPeriod.TalkingType.CLOCK);
				talkingPeriod.setEndEvent(TalkingPeriod.EndEvent.NOTHING);
				item.getTalkingPeriods().add(talkingPeriod);
			}
		}

		return item;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Возвращает список полей в порядке, который должен быть взят
	 *
	 * @return SQL SELECT
	 */
	@Override
	public String[] getSelectAllFields() {
		return SELECT_ALL_FIELDS;
	}

	@Override
	public TalkingItem createItem() {
		return new TalkingItem();
	}
	/**
	 * Child DAO whose table is created, upgraded and dropped together with this one.
	 */
	private TalkingPeriodDao talkingPeriodDao;
	/**
	 * When true, loading leaves an item's periods untouched, and saving or deleting an item
	 * neither rewrites nor removes its period rows.
	 */
	private final boolean doNotUseTalkingPeriods;

	public TalkingItemDao() {
		this(false);
	}
	public TalkingItemDao(boolean doNotUseTalkingPeriods) {
		super();
		this.doNotUseTalkingPeriods = doNotUseTalkingPeriods;
		this.talkingPeriodDao = new TalkingPeriodDao();
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		// The period table is created before the item table; upgrade and drop keep the same order.
		talkingPeriodDao.createTable(db);
		super.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		talkingPeriodDao.onUpgrade(db, oldVersion, newVersion);
		super.onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void dropTableIfExists(SQLiteDatabase db) {
		talkingPeriodDao.dropTableIfExists(db);
		super.dropTableIfExists(db);
	}

	@Override
	protected void toDatabase(ContentValues values, TalkingItem item) {
		super.toDatabase(values, item);
		values.put(IS_MANUAL, item.isManual());
		values.put(LABEL, item.getLabel());
		values.put(DAYS_OF_WEEK, item.getDaysOfWeek().getCoded());
		values.put(COLOR_INDEX, item.getColorIndex());
		values.put(IS_QUICK_CLOCK, item.isQuickClock());
	}


	@Override
	protected void fromDatabase(SimpleDbHelper dbHelper, Cursor cursor, TalkingItem item) {
		super.fromDatabase(dbHelper, cursor, item);

		// Indexes 1 to 5 follow the positions in SELECT_ALL_FIELDS, after the id at 0.
		item.setManual(CursorUtils.getBoolean(cursor, 1));
		item.setLabel(cursor.getString(2));
		item.setDaysOfWeek(new DaysOfWeek(cursor.getInt(3)));
		item.setColorIndex(cursor.getInt(4));
		item.setQuickClock(CursorUtils.getBoolean(cursor, 5));
		if (!doNotUseTalkingPeriods) {
			// Fills the item's periods with the rows whose parent column equals this item's id.
			item.setNewTalkingPeriods(talkingPeriodDao.getObjectsFromDb(dbHelper, item));
		}
	}
	@Override
	protected void doAfterAnyInsertOrUpdate(SimpleDbHelper dbHelper, TalkingItem object) {
		if (!doNotUseTalkingPeriods) {
			// Periods are rewritten wholesale: every old row for this parent is deleted and the
			// current list is inserted again with fresh row ids, so period ids change on each
			// save.
			talkingPeriodDao.deleteByParent(dbHelper, object);
			talkingPeriodDao.insertByParent(dbHelper, object, object.getTalkingPeriods());
		}
		super.doAfterAnyInsertOrUpdate(dbHelper, object);
	}

	@Override
	protected void doBeforeAnyDelete(SimpleDbHelper dbHelper, TalkingItem object) {
		if (!doNotUseTalkingPeriods) {
			// Child periods are removed by the item's id before the item itself, so no period row
			// is left pointing at a deleted item.
			talkingPeriodDao.deleteByParent(dbHelper, object);
		}
		super.doBeforeAnyDelete(dbHelper, object);
	}

	public final ArrayList<TalkingItem> getObjectsFromDbByIsManual(final DbHelper dataMgr, boolean isManual) {
		// Example: isManual true builds "is_quick_clock=0 AND is_manual<>0", and false ends in
		// "is_manual=0". Rows are sorted by label with Android's LOCALIZED collation for
		// locale-aware order.
		return getObjectsFromDb(dataMgr, SELECTION_IS_NOT_QUICK_CLOCK + " AND " + IS_MANUAL + (isManual ? "<>" : "=") + "0", LABEL + " COLLATE LOCALIZED ASC");
	}

	/**
	 * Reads this table's counter from sqlite_sequence, which SQLite keeps for autoincrement keys,
	 * and adds one: a stored seq of 7 gives 8, and no row (no insert yet) gives 0 + 1 = 1.
	 */
	final public long getNextIdForInsert(final DbHelper dbHelper) {
		final String table = "sqlite_sequence";
		final Cursor cursor = dbHelper.getDb().query(
				table,
				new String[]{"seq"},
				"name='" + TalkingItemDao.this.getTableName() + "'",
				null, null, null, null, "1");
		long id = 0;
		if (cursor.moveToFirst()) {
			do {
				id = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return id + 1;
	}

	/**
	 * Counts non-quick-clock items that have at least one period enabled in background. The join
	 * yields one row per enabled period, GROUP BY folds them into one row per item, and getCount
	 * counts those rows. Example: item A with two enabled periods and item B with one give 2; no
	 * match gives an empty cursor and 0.
	 */
	public static int getEnabledTalkingItemsCount(final DbHelper dbHelper) {
		int count = 0;
		final Cursor cursor = dbHelper.getDb().rawQuery("SELECT COUNT(*) FROM " + TalkingItemDao.TABLE_NAME + " JOIN " + TalkingPeriodDao.TABLE_NAME + " ON " + TalkingItemDao.TABLE_NAME + "." + BaseColumns._ID + "=" + TalkingPeriodDao.TABLE_NAME + "." + TalkingPeriodDao.PARENT + " WHERE " + TalkingItemDao.TABLE_NAME + "." + TalkingItemDao.IS_QUICK_CLOCK + "=0 AND " + TalkingPeriodDao.TABLE_NAME + "." + TalkingPeriodDao.ENABLED_IN_BACKGROUND + " <> 0"
		+ " GROUP BY " + TalkingItemDao.TABLE_NAME + "." + BaseColumns._ID
		, null);
		if (cursor.moveToFirst()) count = cursor.getCount();
		cursor.close();
		return count;
	}
}
