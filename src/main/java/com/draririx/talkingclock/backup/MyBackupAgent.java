package com.draririx.talkingclock.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.pm.PackageInfo;
import android.os.ParcelFileDescriptor;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.demo.util.DemoVersionUtils;
import com.draririx.talkingclock.ui.activity.MainActivity;
import com.draririx.talkingclock.util.PrefsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Backs up preferences and the database. The database is staged as a copy in the files dir so that
 * FileBackupHelper can read it.
 */
public class MyBackupAgent extends BackupAgentHelper {
	private static final String TAG = "MyBackupAgentHelper";
	private static final String PREFS_NAME = "com.draririx.talkingclock_preferences";

	private static final String PREFS_BACKUP_KEY = "prefs";
	private static final String DB_BACKUP_KEY = "db";

	/**
	 * Held around every copy between the database file and its staged copy in this class.
	 */
	public static final Object sDataLock = new Object();

	// Allocate a helper and add it to the backup agent
	@Override
	public void onCreate() {
		// The "showcase_internal" preference file is backed up along with the main preferences.
		SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(this, PREFS_NAME, "showcase_internal");
		addHelper(PREFS_BACKUP_KEY, prefs);

		FileBackupHelper dbs = new FileBackupHelper(this, DbHelper.DATABASE_FILE_NAME);
		addHelper(DB_BACKUP_KEY, dbs);
	}

	// Quick-and-dirty demonstration only; this kind of operation should
	// be offloaded to another thread or some other strategy in practice.
	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
		// The database is copied into the files dir so that the FileBackupHelper can back it up
		File f = new File(getFilesDir(), DbHelper.DATABASE_FILE_NAME);
		// The stale copy is deleted and an empty file is created, so a failed copy leaves an empty
		// file instead of old data.
		if (f.exists()) {
			f.delete();
		}

		// touch the file
		FileOutputStream fOut = openFileOutput(DbHelper.DATABASE_FILE_NAME, MODE_PRIVATE);
		fOut.close();

		File dbFile = getDatabasePath(DbHelper.DATABASE_FILE_NAME);

		// A copy failure is ignored and the backup goes ahead with whatever the staged file holds.
		try {
			synchronized (sDataLock) {
				copyFile(dbFile, f);
			}
		} catch (IOException ignored) {
		}

		// The helpers must run after the copy. The staged file is removed afterwards.
		super.onBackup(oldState, data, newState);

		if (f.exists()) {
			f.delete();
		}
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
		// Skip backups made by a newer version of the app
		try {
			final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			final int versionCode = packageInfo.versionCode;
			// If the package info lookup throws, the restore goes ahead anyway.
			if (versionCode < appVersionCode) {
				return;
			}
		} catch (Exception ignored) {
		}

		// Read before super.onRestore, which overwrites the preferences.
		boolean isMasterSwitchEnabledBefore = PrefsUtils.isMasterSwitchEnabled(this);
		super.onRestore(data, appVersionCode, newState);

		File dbFile = getDatabasePath(DbHelper.DATABASE_FILE_NAME);
		File dbFolder = dbFile.getParentFile();

		if (!dbFolder.exists()) {
			dbFolder.mkdirs();
		}

		File restoredDbFile = new File(getFilesDir(), DbHelper.DATABASE_FILE_NAME);

		synchronized (sDataLock) {
			if (!dbFile.exists()) {
				try {
					dbFile.createNewFile();
				} catch (IOException e) {
					// Returning here skips the reopen, the demo session update and the staged file
					// cleanup.
					return;
				}
			} else {
				// The open helper is closed before its file is overwritten.
				DbHelper.getDbHelper(this).close();
			}

			// copy the database over
			try {
				copyFile(restoredDbFile, dbFile);
			} catch (IOException ex) {
				// The helper was closed above; it reads the database file as it is again.
				DbHelper.getDbHelper(this).reopen();
				return;
			}
		}

		DbHelper dbHelper = DbHelper.getDbHelper(this);
		// Reopens the helper so that it reads the restored file.
		dbHelper.reopen();

		// restore Demo Mode session for the current device
		boolean isMasterSwitchEnabledAfter = PrefsUtils.isMasterSwitchEnabled(this);
		DemoVersionUtils.updateSessionStartMillisIfMasterSwitchStateChanged(
				this, isMasterSwitchEnabledBefore, isMasterSwitchEnabledAfter);

		MainActivity.onMasterSwitchCheckChangedRemotely(
				this, isMasterSwitchEnabledBefore, isMasterSwitchEnabledAfter, true, true);

		if (restoredDbFile.exists()) {
			restoredDbFile.delete();
		}
	}

	/**
	 * Overwrites the target file. Both channels are closed even if the transfer throws.
	 */
	private static void copyFile(File from, File to) throws IOException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = new FileInputStream(from).getChannel();
			outChannel = new FileOutputStream(to).getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			if (inChannel != null) inChannel.close();
			if (outChannel != null) outChannel.close();
		}
	}
}
