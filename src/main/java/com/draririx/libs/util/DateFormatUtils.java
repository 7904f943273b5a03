/*
 * Parses and formats dates with shared SimpleDateFormat instances, locking each formatter while it
 * is used.
 */
package com.draririx.libs.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A collection of utilities to deal with DateFormat which is not thread safe.
 */
public class DateFormatUtils {

    public static final SimpleDateFormat DB_DATETIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public static final Date getDate(SimpleDateFormat formatter, final String datestr) {
        // Locking on the formatter itself serialises every caller sharing it, such as
        // DB_DATETIME_FORMAT; any parse failure yields null.
        synchronized (formatter) {
            try {
                return formatter.parse(datestr);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static final String formatDate(SimpleDateFormat formatter, final Date date) {
        synchronized (formatter) {
            try {
                // Any exception from formatting yields an empty string.
                return formatter.format(date);
            } catch (Exception e) {
                return "";
            }
        }
    }

}
