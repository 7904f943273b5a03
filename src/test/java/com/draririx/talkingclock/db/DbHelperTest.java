/*
 * Builds a version-21 schema in memory, runs DbHelper.onUpgrade on it in two steps and reads the
 * period back through TalkingPeriodDao. A second case checks that getIsTtsUsed follows the
 * additional talking type of a stored period. Each test instance gets its own empty in-memory
 * database from memoryDb.
 */
package com.draririx.talkingclock.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.draririx.libs.db.SimpleDbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

	/**
	 * A null name makes SQLiteOpenHelper open an in-memory database. The empty braces create an
	 * anonymous subclass.
	 */
	private final SimpleDbHelper memoryDb = new SimpleDbHelper(null, RuntimeEnvironment.getApplication(), null, null, 1) {
	};

	@Test
	public void upgradeFromVersion21KeepsPeriodsAndVolumesAndMovesCustomTalkToTheAdditionalTalk() {
		SQLiteDatabase db = memoryDb.getDb();
		// These tables match version 21: they have no custom_volume column and no additional
		// talking type. The one period row talks CUSTOM with a recording path.
		db.execSQL("CREATE TABLE talking_items_table(_id integer primary key autoincrement, is_manual bool, label text,"
				+ " days_of_week integer, color_index integer, is_quick_clock bool)");
		db.execSQL("CREATE TABLE talking_item_periods_table(_id integer primary key autoincrement, parent integer,"
				+ " start_seconds integer, offset_seconds integer, offset_from_start bool, duration_seconds integer,"
				+ " frequency_seconds integer, enabled_in_background bool, talking_type text, talking_type_audio_file_path text,"
				+ " end_event text, end_event_audio_file_path text, elapsed_snoozed_millis integer, color_index integer,"
				+ " talking_start_millis integer)");
		db.execSQL("INSERT INTO talking_item_periods_table(parent, start_seconds, duration_seconds, frequency_seconds,"
				+ " enabled_in_background, talking_type, talking_type_audio_file_path, end_event)"
				+ " VALUES (1, 3600, 7200, 600, 1, 'CUSTOM', '/rec.3gp', 'ALARM')");

		DbHelper helper = DbHelper.getDbHelper(RuntimeEnvironment.getApplication());
		// The upgrade runs in two calls so that a row can be inserted in between. That insert
		// proves the 21→24 step added custom_volume, and the last assert proves the 24→25 step
		// keeps its value 7 for row 2.
		helper.onUpgrade(db, 21, 24);
		db.execSQL("INSERT INTO talking_item_periods_table(parent, custom_volume) VALUES (1, 7)");
		helper.onUpgrade(db, 24, 25);

		// Row 1 keeps its start, duration and end event. Its CUSTOM talking type becomes NOTHING,
		// plus an additional CUSTOM talk with the same file path, and its volume reads as
		// VOLUME_NONE.
		TalkingPeriod period = new TalkingPeriodDao().getById(memoryDb, 1);
		assertEquals(3600, period.getStartSeconds());
		assertEquals(7200, period.getDurationSeconds());
		assertEquals(TalkingPeriod.EndEvent.ALARM, period.getEndEvent());
		assertEquals(TalkingPeriod.TalkingType.NOTHING, period.getTalkingType());
		assertEquals(TalkingPeriod.AdditionalTalkingType.CUSTOM, period.getAdditionalTalkingType());
		assertEquals("/rec.3gp", period.getTalkingTypeAudioFilePath());
		assertEquals(TalkingPeriod.VOLUME_NONE, period.getCustomVolume());
		assertEquals(7, DatabaseUtils.longForQuery(db, "SELECT custom_volume FROM talking_item_periods_table WHERE _id = 2", null));
	}

	@Test
	public void ttsCountsAsUsedForAnAdditionalTtsTalk() {
		// No periods table is created here, yet the period is stored and later queried, so the
		// item DAO's table setup is relied on to cover it.
		new TalkingItemDao().createTable(memoryDb.getDb());
		TalkingItem item = new TalkingItem();
		item.getTalkingPeriods().add(new TalkingPeriod());
		new TalkingItemDao().insert(memoryDb, item);
		// A default period has no text-to-speech additional talk, so the query is false before the
		// update.
		assertFalse(new TalkingPeriodDao().getIsTtsUsed(memoryDb));

		item.getTalkingPeriods().get(0).setAdditionalTalkingType(TalkingPeriod.AdditionalTalkingType.TTS);
		new TalkingItemDao().updateById(memoryDb, item);
		assertTrue(new TalkingPeriodDao().getIsTtsUsed(memoryDb));
	}
}
