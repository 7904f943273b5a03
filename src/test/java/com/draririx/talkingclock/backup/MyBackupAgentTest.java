/*
 * Stages a one-row database file in the files directory, where the backup file helper restores,
 * then runs the manifest's agent with an empty restore stream. After the restore the staged file
 * must be gone, and its row must be readable from the app's database path.
 */
package com.draririx.talkingclock.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.ParcelFileDescriptor;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataInputBuilder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyBackupAgentTest {

	@Test
	public void manifestsBackupAgentPutsTheRestoredDatabaseInPlace() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(MyBackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);

		// the database as the file helper restores it into the files dir
		File staged = new File(app.getFilesDir(), DbHelper.DATABASE_FILE_NAME);
		// The table is made by TalkingItemDao so its columns match what the app reads. The version
		// is set to 25, the version DbHelperTest upgrades to.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(staged, null);
		new TalkingItemDao().createTable(db);
		db.execSQL("INSERT INTO talking_items_table(label, is_quick_clock) VALUES ('Backed up', 0)");
		db.setVersion(25);
		db.close();

		MyBackupAgent agent = Robolectric.buildBackupAgent(MyBackupAgent.class).create().get();
		// The input holds no entities, so whatever reaches the database path can only come from
		// the file staged above.
		agent.onRestore(BackupDataInputBuilder.newBuilder().build(), 1, ParcelFileDescriptor.open(new File(app.getFilesDir(), "state"),
				ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE));

		// The file has to be moved, not copied: the staged copy is gone, and the same row reads
		// back read-only from getDatabasePath.
		assertFalse(staged.exists());
		db = SQLiteDatabase.openDatabase(app.getDatabasePath(DbHelper.DATABASE_FILE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT label FROM talking_items_table", null);
		cursor.moveToFirst();
		assertEquals("Backed up", cursor.getString(0));
		cursor.close();
		db.close();
	}
}
