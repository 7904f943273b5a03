/*
 * Checks against an in-memory database that insertOrUpdateById gives a new entity its row id on
 * the first call. It also checks that the second call updates that same row, leaving one row in
 * the table.
 */
package com.draririx.libs.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.draririx.libs.db.SimpleDbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntityDaoTest {

	@Test
	public void insertGivesTheEntityItsRowIdAndALaterSaveUpdatesThatRow() {
		final TalkingItemDao dao = new TalkingItemDao();
		// An in-memory database with the talking items tables, as DbHelper creates them.
		SimpleDbHelper dbHelper = new SimpleDbHelper(null, RuntimeEnvironment.getApplication(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				super.onCreate(db);
				// Runs after the base tables are created, so the dao's table exists before the
				// first insert.
				dao.createTable(db);
			}
		};
		TalkingItem item = new TalkingItem();
		item.setLabel("Morning");
		assertTrue(dao.insertOrUpdateById(dbHelper, item));
		long id = item.getId();
		assertTrue(id > 0);
		assertEquals("Morning", dao.getById(dbHelper, id).getLabel());

		item.setLabel("Evening");
		assertTrue(dao.insertOrUpdateById(dbHelper, item));
		assertEquals(id, item.getId());
		// One row after two saves shows that the second call updated the row rather than inserting
		// another.
		assertEquals(1, dao.getObjectsFromDb(dbHelper, BaseDao.GET_ALL_ITEMS).size());
		assertEquals("Evening", dao.getById(dbHelper, id).getLabel());
		dbHelper.close();
	}
}
