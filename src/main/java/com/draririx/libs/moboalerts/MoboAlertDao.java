/*
 * Maps MoboAlert objects to rows of one SQLite table and picks the next alert that is due to be
 * shown. The overrides supply the table name, schema, column list and row mapping. toDatabase
 * writes values by column name, while fromDatabase reads them by cursor position, so fromDatabase
 * depends on the order of SELECT_ALL_FIELDS. getMoboAlertToShow builds one WHERE clause from the
 * launch count and install time kept by MoboAlertsSettingsUtils and from the packages installed on
 * the device. It returns the matching row with the highest priority, or null.
 */
package com.draririx.libs.moboalerts;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.draririx.libs.db.SimpleDbHelper;
import com.draririx.libs.db.dao.EntityDao;
import com.draririx.libs.util.CursorUtils;

import java.util.List;

class MoboAlertDao extends EntityDao<MoboAlert>
{
	/**
	 * Used in the CREATE TABLE statement and to qualify every column name in SELECT_ALL_FIELDS.
	 */
	public static final String TABLE_NAME = "mobio_alert_table";

	public static final String TITLE = "title";
	public static final String MSG = "msg";
	public static final String TYPE = "type";
	public static final String BUTTON_NEGATIVE_TEXT = "button_negative_text";
	public static final String BUTTON_NEUTRAL_TEXT = "button_neutral_text";
	public static final String BUTTON_POSITIVE_TEXT = "button_positive_text";
	public static final String BUTTON_POSITIVE_EXTRA = "button_positive_extra";
	public static final String SHARE_TITLE = "share_title";
	public static final String IMAGE_URL = "image_url";
	public static final String CROSS_PROMO_APP_PACKAGE = "cross_promo_app_package";
	/**
	 * In getMoboAlertToShow a row marked done stays eligible while shown_count is below this
	 * value.
	 */
	public static final String FORCE_REPEAT_COUNT = "force_repeat_count";

	public static final String REPEAT_PRIORITY = "repeat_priority";

	/**
	 * The selection only knows the values 'time' and 'launches'; a row with any other value never
	 * passes the repeat check.
	 */
	public static final String REPEAT_PERIOD_TYPE = "repeat_period_type";
	/**
	 * With type 'time' this is a number of milliseconds added to last_show_time; with type
	 * 'launches' it is a launch count added to last_show_launches.
	 */
	public static final String REPEAT_PERIOD = "repeat_period";
	public static final String FIRST_SHOW_DELAY_TIME = "first_show_delay_time";
	public static final String FIRST_SHOW_DELAY_LAUNCHES = "first_show_delay_launches";

	/**
	 * These three fields are written by MoboAlertDialog as soon as a dialog is built for the
	 * alert.
	 */
	public static final String LAST_SHOW_TIME = "last_show_time";
	public static final String LAST_SHOW_LAUNCHES = "last_show_launches";
	public static final String SHOWN_COUNT = "shown_count";
	public static final String IS_DONE = "is_done";

	@Override
	public String getCreateTableQuery()
	{
		// SQLite gives the 'bool' type name numeric affinity, so the 1 or 0 stored for isDone can
		// be compared with <>1 in getMoboAlertToShow.
		return "CREATE TABLE " + getTableName() + "(" +
				BaseColumns._ID + " integer primary key autoincrement, " +
				TITLE + " text, " +
				MSG + " text, " +
				TYPE + " text, " +
				BUTTON_NEGATIVE_TEXT + " text, " +
				BUTTON_NEUTRAL_TEXT + " text, " +
				BUTTON_POSITIVE_TEXT + " text, " +
				BUTTON_POSITIVE_EXTRA + " text, " +
				SHARE_TITLE + " text, " +
				IMAGE_URL + " text, " +
				CROSS_PROMO_APP_PACKAGE + " text, " +
				FORCE_REPEAT_COUNT + " integer, " +
				REPEAT_PRIORITY + " integer, " +
				REPEAT_PERIOD_TYPE + " text, " +
				REPEAT_PERIOD + " integer, " +
				FIRST_SHOW_DELAY_TIME + " integer, " +
				FIRST_SHOW_DELAY_LAUNCHES + " integer, " +
				LAST_SHOW_TIME + " integer, " +
				LAST_SHOW_LAUNCHES + " integer, " +
				SHOWN_COUNT + " integer, " +
				IS_DONE + " bool )";
	}

	@Override
	public String getTableName()
	{
		return TABLE_NAME;
	}

	/**
	 * Each position in this array is the cursor index that fromDatabase reads, from _ID at 0
	 * through IS_DONE at 20. Adding, removing or reordering an entry needs the same change to the
	 * indexes there.
	 */
	private static final String[] SELECT_ALL_FIELDS =
			{TABLE_NAME + "." + BaseColumns._ID,
					TABLE_NAME + "." + TITLE,
					TABLE_NAME + "." + MSG,
					TABLE_NAME + "." + TYPE,

					TABLE_NAME + "." + BUTTON_NEGATIVE_TEXT,
					TABLE_NAME + "." + BUTTON_NEUTRAL_TEXT,
					TABLE_NAME + "." + BUTTON_POSITIVE_TEXT,
					TABLE_NAME + "." + BUTTON_POSITIVE_EXTRA,
					TABLE_NAME + "." + SHARE_TITLE,

					TABLE_NAME + "." + IMAGE_URL,

					TABLE_NAME + "." + CROSS_PROMO_APP_PACKAGE,

					TABLE_NAME + "." + FORCE_REPEAT_COUNT,
					TABLE_NAME + "." + REPEAT_PRIORITY,
					TABLE_NAME + "." + REPEAT_PERIOD_TYPE,
					TABLE_NAME + "." + REPEAT_PERIOD,
					TABLE_NAME + "." + FIRST_SHOW_DELAY_TIME,
					TABLE_NAME + "." + FIRST_SHOW_DELAY_LAUNCHES,

					TABLE_NAME + "." + LAST_SHOW_TIME,
					TABLE_NAME + "." + LAST_SHOW_LAUNCHES,
					TABLE_NAME + "." + SHOWN_COUNT,
					TABLE_NAME + "." + IS_DONE

			};

	@Override
	public String[] getSelectAllFields()
	{
		return SELECT_ALL_FIELDS;
	}

	@Override
	public MoboAlert createItem()
	{
		return new MoboAlert();
	}

	@Override
	protected void toDatabase(ContentValues values, MoboAlert item)
	{
		// Lets the base class put its values before the alert columns are added by name.
		super.toDatabase(values, item);

		values.put(TITLE, item.title);
		values.put(MSG, item.msg);
		values.put(TYPE, item.type);
		values.put(BUTTON_NEGATIVE_TEXT, item.buttonNegativeText);
		values.put(BUTTON_NEUTRAL_TEXT, item.buttonNeutralText);
		values.put(BUTTON_POSITIVE_TEXT, item.buttonPositiveText);
		values.put(BUTTON_POSITIVE_EXTRA, item.buttonPositiveExtra);
		values.put(SHARE_TITLE, item.shareTitle);

		values.put(IMAGE_URL, item.imageUrl);

		values.put(CROSS_PROMO_APP_PACKAGE, item.crossPromoAppPackage);

		values.put(FORCE_REPEAT_COUNT, item.forceRepeatCount);
		values.put(REPEAT_PRIORITY, item.repeatPriority);
		values.put(REPEAT_PERIOD_TYPE, item.repeatPeriodType);
		values.put(REPEAT_PERIOD, item.repeatPeriod);
		values.put(FIRST_SHOW_DELAY_TIME, item.firstShowDelayTime);
		values.put(FIRST_SHOW_DELAY_LAUNCHES, item.firstShowDelayLaunches);

		values.put(LAST_SHOW_TIME, item.lastShowTime);
		values.put(LAST_SHOW_LAUNCHES, item.lastShowLaunches);
		values.put(SHOWN_COUNT, item.shownCount);
		values.put(IS_DONE, item.isDone);
	}

	@Override
	protected void fromDatabase(SimpleDbHelper dbHelper, Cursor c, MoboAlert item)
	{
		// The indexes below start at 1 because position 0 of SELECT_ALL_FIELDS is _ID.
		super.fromDatabase(dbHelper, c, item);

		item.title = c.getString(1);
		item.msg = c.getString(2);
		item.type = c.getString(3);

		item.buttonNegativeText = c.getString(4);
		item.buttonNeutralText = c.getString(5);
		item.buttonPositiveText = c.getString(6);
		item.buttonPositiveExtra = c.getString(7);
		item.shareTitle = c.getString(8);

		item.imageUrl = c.getString(9);
		item.crossPromoAppPackage = c.getString(10);

		item.forceRepeatCount = c.getInt(11);
		item.repeatPriority = c.getInt(12);
		item.repeatPeriodType = c.getString(13);
		// These columns hold milliseconds or a period added to them, so they are read as long
		// rather than int.
		item.repeatPeriod = c.getLong(14);
		item.firstShowDelayTime = c.getLong(15);
		item.firstShowDelayLaunches = c.getInt(16);

		item.lastShowTime = c.getLong(17);
		item.lastShowLaunches = c.getInt(18);
		item.shownCount = c.getInt(19);
		item.isDone = CursorUtils.getBoolean(c, 20);
	}


	/////////////////////////////////////////////////////////////

	public MoboAlert getMoboAlertToShow(Context context, MoboAlertsDbHelper dbHelper)
	{
		// Eligibility is decided entirely inside SQLite; the current time and launch count are
		// sampled once here so every clause compares against the same moment.
		final long currentTime = System.currentTimeMillis();
		final int launchesCount = MoboAlertsSettingsUtils.getLaunchesCount(context);
		// A row matches only when all four groups hold. The first group delays the first showing:
		// with first_show_delay_launches 3, a row waits until the launch count reaches 3. The
		// second group needs the repeat period to have passed: with last_show_time 1000,
		// repeat_period 500 and currentTime 1600, 1500 <= 1600 matches. The third group skips
		// cross_promo rows whose package is already installed. The fourth keeps rows not yet done,
		// or done rows shown fewer times than force_repeat_count.
		final String selectionString = " (" +
				FIRST_SHOW_DELAY_LAUNCHES + " <= " + launchesCount +
				" AND " +
				FIRST_SHOW_DELAY_TIME + " <= " + (currentTime - MoboAlertsSettingsUtils.getInstalledTime(context)) +
				") AND " +

				" ((" +
				REPEAT_PERIOD_TYPE + " like 'time' AND " + LAST_SHOW_TIME + " + " + REPEAT_PERIOD + " <= " + currentTime +
				") OR (" +
				REPEAT_PERIOD_TYPE + " like 'launches' AND " + LAST_SHOW_LAUNCHES + " + " + REPEAT_PERIOD + " <= " + launchesCount +
				")) AND " +

				" (" + TYPE + " NOT LIKE 'cross_promo' OR " + CROSS_PROMO_APP_PACKAGE + " NOT IN " + getInstalledPackagesString(context) +
				") AND " +

				" (" + IS_DONE + "<>1 OR " + SHOWN_COUNT + "<" + FORCE_REPEAT_COUNT +
				") ";


		// All values are written into the selection text, so the query takes no bind arguments.
		// There is no limit, and the rows are ordered by repeat_priority, highest first.
		String sql = (SQLiteQueryBuilder.buildQueryString(false, getTableName(), SELECT_ALL_FIELDS, selectionString, null, null, REPEAT_PRIORITY + " DESC" /*OrderBy*/, null /*null for limit*/));

		SQLiteDatabase db = dbHelper.getDb();
		Cursor c = db.rawQuery(sql,
				null
		);

		MoboAlert moboAlert = null;
		// Only the first row, the one with the highest priority, is mapped; with no match the
		// method returns null. Rows with equal priority have no further ordering.
		if (c.moveToFirst())
		{
			moboAlert = createItem();
			fromDatabase(dbHelper, c, moboAlert);
		}
		c.close();
		return moboAlert;
	}

	/**
	 * Builds an SQL value list of quoted package names; for example, two packages give ('com.a',
	 * 'com.b'). Null entries are skipped, and a comma goes before every name after the first.
	 */
	private String getInstalledPackagesString(Context context)
	{
		String packagesStr = "";
		try
		{
			List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
			if (packages == null)
			{
				return "";
			}
			for (ApplicationInfo applicationInfo : packages)
			{
				if (applicationInfo != null)
				{
					if ((packagesStr.length() > 0))
					{
						packagesStr += ", ";
					}
					packagesStr += ("'" + applicationInfo.packageName + "'");
				}
			}
		}
		catch (Exception ignored)
		{}
		return "(" + packagesStr + ")";
	}

}
