/*
 * Owns the SQLite file for alerts and keeps a single shared helper in a static field. The first
 * getDbHelper call builds the helper, whose constructor stores itself in instance; later calls
 * return that same object. onCreate creates the alert table and onUpgrade drops and recreates it,
 * so raising DATABASE_VERSION discards all stored alerts and their show counts.
 */
package com.draririx.libs.moboalerts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.draririx.libs.db.SimpleDbHelper;

class MoboAlertsDbHelper extends SimpleDbHelper
{
	public static final String DATABASE_FILE_NAME = "mobo_alerts.db";
	private static final int DATABASE_VERSION = 1;
	private static final MoboAlertDao moboAlertDao = new MoboAlertDao();

	private static MoboAlertsDbHelper instance = null;

	public static MoboAlertsDbHelper getDbHelper(Context context)
	{
		return (instance != null) ? instance : (new MoboAlertsDbHelper(instance, context));
	}

	private MoboAlertsDbHelper(final SimpleDbHelper dbHelper, final Context context)
	{
		super(dbHelper, context, DATABASE_FILE_NAME, null /*cursorFactory*/, DATABASE_VERSION);
		instance = this;
	}

	@Override
	public void onCreate(final SQLiteDatabase db)
	{
		super.onCreate(db);
		moboAlertDao.createTable(db);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
	{
		super.onUpgrade(db, oldVersion, newVersion);
		moboAlertDao.dropTableIfExists(db);
		onCreate(db);
	}
}
