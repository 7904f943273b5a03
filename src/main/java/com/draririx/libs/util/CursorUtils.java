/*
 * Reads boolean and date columns from a Cursor and formats dates with the shared database datetime
 * pattern.
 */
package com.draririx.libs.util;

import android.database.Cursor;

import java.util.Date;

public class CursorUtils {

	public static boolean getBoolean(final Cursor cursor, int index) {
		// A null column or 0 reads as false; any other integer reads as true.
		return !cursor.isNull(index) && cursor.getInt(index) != 0 ? true : false;
	}

	public static final Date getDate(final Cursor cursor, int columnIndex) {
		return DateFormatUtils.getDate(DateFormatUtils.DB_DATETIME_FORMAT,
				cursor.getString(columnIndex));
	}

	public static final String formatDate(Date value) {
		return DateFormatUtils.formatDate(DateFormatUtils.DB_DATETIME_FORMAT, value);
	}

}
