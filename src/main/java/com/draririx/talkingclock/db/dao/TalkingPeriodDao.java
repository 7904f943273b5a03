/*
 * Maps TalkingPeriod objects to rows of talking_item_periods_table, each row tied to its
 * TalkingItem by the parent column holding the item's id. Rows are written in toDatabase and read
 * back in fromDatabase by cursor index in SELECT_ALL_FIELDS order, with enum fields kept as their
 * constant names. TalkingItemDao calls insertByParent, deleteByParent and the parent-filtered
 * getObjectsFromDb to keep an item's periods in step with it. onUpgradeTo adds the columns that
 * later schema versions brought. Bulk updates reset snooze state and switch off periods of manual
 * items or items with no days, and two counting queries report enabled periods and TTS use.
 */
package com.draririx.talkingclock.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.draririx.libs.db.SimpleDbHelper;
import com.draririx.libs.db.dao.EntityDao;
import com.draririx.libs.util.CursorUtils;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;

import java.util.ArrayList;

/**
 * База для периода
 */
public class TalkingPeriodDao extends EntityDao<TalkingPeriod> {
    public static final String TABLE_NAME = "talking_item_periods_table";

    /**
     * Holds the owning TalkingItem's id; insertByParent writes it, and the per-item select and
     * delete filter on it.
     */
    public static final String PARENT = "parent";
    public static final String START_SECONDS = "start_seconds";
    public static final String OFFSET_SECONDS = "offset_seconds";
    public static final String OFFSET_FROM_START = "offset_from_start";
    public static final String DURATION_SECONDS = "duration_seconds";
    public static final String FREQUENCY_SECONDS = "frequency_seconds";
    public static final String ENABLED_IN_BACKGROUND = "enabled_in_background";
    public static final String TALKING_TYPE = "talking_type";
    public static final String TALKING_TYPE_AUDIO_FILE_PATH = "talking_type_audio_file_path";
    public static final String END_EVENT = "end_event";
    public static final String END_EVENT_AUDIO_FILE_PATH = "end_event_audio_file_path";
    /**
     * Uses -1 as its reset value; resetSnoozedSecondsForAllItems writes it back to every row.
     */
    public static final String ELAPSED_SNOOZED_MILLIS = "elapsed_snoozed_millis";
    public static final String COLOR_INDEX = "color_index";
    public static final String TALKING_START_MILLIS = "talking_start_millis";
    public static final String ALARM_URI = "alarm_uri";
    public static final String PRE_TALKING_TYPE = "pre_talking_type";
    public static final String PRE_TALKING_TYPE_FILE_URI = "pre_talking_type_file_uri";
    public static final String PRE_TALKING_TYPE_CUSTOM_URI = "pre_talking_type_custom_uri";
    public static final String TALKING_TYPE_TTS = "talking_type_tts";
    public static final String ADDITIONAL_TALKING_TYPE = "additional_talking_type";
    public static final String ADDITIONAL_TALKING_TYPE_BEFORE_MAIN = "additional_talkign_type_before_main";
    public static final String ADDITIONAL_TALKING_TTS = "additional_talking_type_tts";
    public static final String IS_VIBRATION = "is_vibration";
    /**
     * Upgraded rows hold -1 here rather than NULL, set by the version 25 step.
     */
    public static final String CUSTOM_VOLUME = "custom_volume";
    public static final String VIBRATION_MORSE_CODE = "vibration_morse_code";
    public static final String VIBRATION_REPEAT_NR_OF_HOURS = "vibration_repeat_nr_of_hours";
    public static final String VIBRATION_REPEAT_NR_OF_MINUTES = "vibration_repeat_nr_of_minutes";
    public static final String VIBRATION_REPEAT_COUNT = "vibration_repeat_count";
    public static final String VIBRATION_REPEAT_DURATION_MILISECONDS = "vibration_repeat_duration_miliseconds";


    /**
     * Order here decides the cursor indexes in fromDatabase: 0 is the id, 1 the parent, and so on
     * up to 29. A new column must be appended here, declared in the CREATE statement, added in
     * onUpgradeTo, put in toDatabase and read at its new index.
     */
    private static final String SELECT_ALL_FIELDS[] = {
            TABLE_NAME + "." + BaseColumns._ID,

            TABLE_NAME + "." + PARENT,
            TABLE_NAME + "." + START_SECONDS,
            TABLE_NAME + "." + OFFSET_SECONDS,
            TABLE_NAME + "." + OFFSET_FROM_START,
            TABLE_NAME + "." + DURATION_SECONDS,
            TABLE_NAME + "." + FREQUENCY_SECONDS,

            TABLE_NAME + "." + ENABLED_IN_BACKGROUND,
            TABLE_NAME + "." + TALKING_TYPE,
            TABLE_NAME + "." + TALKING_TYPE_AUDIO_FILE_PATH,
            TABLE_NAME + "." + END_EVENT,
            TABLE_NAME + "." + END_EVENT_AUDIO_FILE_PATH,
            TABLE_NAME + "." + ELAPSED_SNOOZED_MILLIS,
            TABLE_NAME + "." + COLOR_INDEX,
            TABLE_NAME + "." + TALKING_START_MILLIS,
            TABLE_NAME + "." + ALARM_URI,
            TABLE_NAME + "." + PRE_TALKING_TYPE,
            TABLE_NAME + "." + PRE_TALKING_TYPE_FILE_URI,
            TABLE_NAME + "." + PRE_TALKING_TYPE_CUSTOM_URI,
            TABLE_NAME + "." + TALKING_TYPE_TTS,
            TABLE_NAME + "." + ADDITIONAL_TALKING_TYPE,
            TABLE_NAME + "." + ADDITIONAL_TALKING_TYPE_BEFORE_MAIN,
            TABLE_NAME + "." + ADDITIONAL_TALKING_TTS,
            TABLE_NAME + "." + IS_VIBRATION,
            TABLE_NAME + "." + CUSTOM_VOLUME,
            TABLE_NAME + "." + VIBRATION_MORSE_CODE,
            TABLE_NAME + "." + VIBRATION_REPEAT_NR_OF_HOURS,
            TABLE_NAME + "." + VIBRATION_REPEAT_NR_OF_MINUTES,
            TABLE_NAME + "." + VIBRATION_REPEAT_COUNT,
            TABLE_NAME + "." + VIBRATION_REPEAT_DURATION_MILISECONDS,
    };

    /**
     * SQL запрос на создание таблицы
     *
     * @return SQL
     */
    @Override
    public String getCreateTableQuery() {
        // Schema for a fresh database; it has to list every column onUpgradeTo adds, so that new
        // and upgraded databases end up with the same columns.
        return "CREATE TABLE " +
                getTableName() +
                "(" +
                BaseColumns._ID + " integer primary key autoincrement" + ", " +

                PARENT + " integer" + ", " +

                START_SECONDS + " integer" + ", " +
                OFFSET_SECONDS + " integer" + ", " +
                OFFSET_FROM_START + " bool" + ", " +
                DURATION_SECONDS + " integer" + ", " +
                FREQUENCY_SECONDS + " integer" + ", " +

                ENABLED_IN_BACKGROUND + " bool" + ", " +
                TALKING_TYPE + " text" + ", " +
                TALKING_TYPE_AUDIO_FILE_PATH + " text" + ", " +
                END_EVENT + " text" + ", " +
                END_EVENT_AUDIO_FILE_PATH + " text" + ", " +
                ELAPSED_SNOOZED_MILLIS + " integer" + ", " +
                COLOR_INDEX + " integer" + ", " +
                TALKING_START_MILLIS + " integer" + ", " +
                ALARM_URI + " text" + ", " +
                PRE_TALKING_TYPE + " text" + ", " +
                PRE_TALKING_TYPE_FILE_URI + " text" + ", " +
                PRE_TALKING_TYPE_CUSTOM_URI + " text" + ", " +
                TALKING_TYPE_TTS + " bool" + ", " +
                ADDITIONAL_TALKING_TYPE + " text" + ", " +
                ADDITIONAL_TALKING_TYPE_BEFORE_MAIN + " bool" + ", " +
                ADDITIONAL_TALKING_TTS + " text" + ", " +
                IS_VIBRATION + " bool" + ", " +
                CUSTOM_VOLUME + " integer" + ", " +
                VIBRATION_MORSE_CODE + " bool" + ", " +
                VIBRATION_REPEAT_NR_OF_HOURS + " bool" + ", " +
                VIBRATION_REPEAT_NR_OF_MINUTES + " bool" + ", " +
                VIBRATION_REPEAT_COUNT + " integer" + ", " +
                VIBRATION_REPEAT_DURATION_MILISECONDS + " integer" +
                " )";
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
    public TalkingPeriod createItem() {
        return new TalkingPeriod();
    }

    /**
     * Applies the schema change for the single target version upgradeTo after the base class has
     * run its own step; versions with no case here need no change to this table.
     */
    @Override
    public void onUpgradeTo(SQLiteDatabase db, int upgradeTo) {
        super.onUpgradeTo(db, upgradeTo);
        switch (upgradeTo) {
            case 22:
                // Version 22 only adds the alarm URI column; rows that already exist get NULL
                // there.
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + ALARM_URI + " text;");
                break;
            case 23:
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + PRE_TALKING_TYPE + " text;");
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + PRE_TALKING_TYPE_FILE_URI + " text;");
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + PRE_TALKING_TYPE_CUSTOM_URI + " text;");
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + TALKING_TYPE_TTS + " text;");
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + ADDITIONAL_TALKING_TYPE + " text;");
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + ADDITIONAL_TALKING_TYPE_BEFORE_MAIN + " bool;");
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + ADDITIONAL_TALKING_TTS + " text;");

                // Rows saved with the main type 'CUSTOM' are moved over: the main type becomes
                // NOTHING and the additional type becomes CUSTOM, so the custom setting is carried
                // into the column added just above.
                db.execSQL("UPDATE " + getTableName() + " SET " +
                        TALKING_TYPE + "='" + TalkingPeriod.TalkingType.NOTHING + "', " +
                        ADDITIONAL_TALKING_TYPE + "='" + TalkingPeriod.AdditionalTalkingType.CUSTOM + "' " +
                        "WHERE " + TALKING_TYPE + " = 'CUSTOM'");

                break;
            case 24:
                // Version 24 adds the vibration flag and the custom volume; existing rows get NULL
                // in both until version 25 fills the volume.
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + IS_VIBRATION + " bool;");
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + CUSTOM_VOLUME + " integer;");
                break;
            case 25:
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + VIBRATION_MORSE_CODE + " bool;");
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + VIBRATION_REPEAT_NR_OF_HOURS + " bool;");
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + VIBRATION_REPEAT_NR_OF_MINUTES + " bool;");
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + VIBRATION_REPEAT_COUNT + " integer;");
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + VIBRATION_REPEAT_DURATION_MILISECONDS + " integer;");
                // Rows without a custom volume get CUSTOM_VOLUME -1 rather than NULL, which getInt
                // would read as 0.
                db.execSQL("UPDATE " + getTableName() + " SET " +
                        CUSTOM_VOLUME + "=" + -1 + " WHERE " + CUSTOM_VOLUME + " IS NULL");
                break;
        }
    }


    @Override
    protected void toDatabase(ContentValues values, TalkingPeriod item) {
        super.toDatabase(values, item);

        // PARENT is not put here; insertByParent adds it after getContentValues, so a save through
        // this method alone leaves the parent out.
        values.put(START_SECONDS, item.getStartSeconds());
        values.put(OFFSET_SECONDS, item.getOffsetSeconds());
        values.put(OFFSET_FROM_START, item.isOffsetFromStart());

        values.put(DURATION_SECONDS, item.getDurationSeconds());
        values.put(FREQUENCY_SECONDS, item.getFrequency());

        values.put(ENABLED_IN_BACKGROUND, item.isEnabledInBackground());
        // Enums are stored by name(), so renaming a constant makes old rows unreadable for that
        // field, and fromDatabase then keeps the value the period started with.
        values.put(TALKING_TYPE, item.getTalkingType().name());
        values.put(TALKING_TYPE_AUDIO_FILE_PATH, item.getTalkingTypeAudioFilePath());
        values.put(END_EVENT, item.getEndEvent().name());
        values.put(END_EVENT_AUDIO_FILE_PATH, item.getEndEventAudioFilePath());
        values.put(ELAPSED_SNOOZED_MILLIS, item.getElapsedSnoozedMillis());
        values.put(COLOR_INDEX, item.getColorIndex());
        values.put(TALKING_START_MILLIS, item.getTalkingStartMillis());
        values.put(ALARM_URI, item.getAlarmUri());
        values.put(PRE_TALKING_TYPE, item.getPreTalkingType().name());
        values.put(PRE_TALKING_TYPE_FILE_URI, item.getPreTalkingTypeFileUri());
        values.put(PRE_TALKING_TYPE_CUSTOM_URI, item.getPreTalkingTypeCustomUri());
        values.put(TALKING_TYPE_TTS, item.getTalkingTypeTTS());
        values.put(ADDITIONAL_TALKING_TYPE, item.getAdditionalTalkingType().name());
        values.put(ADDITIONAL_TALKING_TYPE_BEFORE_MAIN, item.getAdditionalTalkingTypeBeforeMain());
        values.put(ADDITIONAL_TALKING_TTS, item.getAdditionalTalkingTypeTTS());
        values.put(IS_VIBRATION, item.getIsVibration());
        values.put(CUSTOM_VOLUME, item.getCustomVolume());
        values.put(VIBRATION_MORSE_CODE, item.getIsVibrationMorseCode());
        values.put(VIBRATION_REPEAT_NR_OF_HOURS, item.getVibrationRepeatNrOfHours());
        values.put(VIBRATION_REPEAT_NR_OF_MINUTES, item.getVibrationRepeatNrOfMinutes());
        values.put(VIBRATION_REPEAT_COUNT, item.getVibrationRepeatCount());
        values.put(VIBRATION_REPEAT_DURATION_MILISECONDS, item.getVibrationRepeatDurationMiliseconds());

    }

    @Override
    protected void fromDatabase(SimpleDbHelper dbHelper, Cursor cursor, TalkingPeriod item) {
        super.fromDatabase(dbHelper, cursor, item);

        // Each index below must match the position of its column in SELECT_ALL_FIELDS.
        item.setParentId(cursor.getLong(1));

        item.setStartSeconds(cursor.getInt(2));
        item.setOffsetSeconds(cursor.getInt(3));
        item.setOffsetFromStart(CursorUtils.getBoolean(cursor, 4));
        item.setDurationSeconds(cursor.getInt(5));
        item.setFrequency(cursor.getInt(6));

        item.setEnabledInBackground(CursorUtils.getBoolean(cursor, 7));
        // valueOf throws for a NULL or unknown name; the empty catch then leaves the value the new
        // TalkingPeriod started with. The other three enum fields below follow the same pattern.
        try {
            item.setTalkingType(TalkingPeriod.TalkingType.valueOf(cursor.getString(8)));
        } catch (Exception e) {
        }
        item.setTalkingTypeAudioFilePath(cursor.getString(9));
        try {
            item.setEndEvent(TalkingPeriod.EndEvent.valueOf(cursor.getString(10)));
        } catch (Exception e) {
        }
        item.setEndEventAudioFilePath(cursor.getString(11));
        item.setElapsedSnoozedMillis(cursor.getLong(12));
        item.setColorIndex(cursor.getInt(13));
        item.setTalkingStartMillis(cursor.getLong(14));
        item.setAlarmUri(cursor.getString(15));
        try {
            item.setPreTalkingType(TalkingPeriod.PreTalkingType.valueOf(cursor.getString(16)));
        } catch (Exception e) {
        }
        item.setPreTalkingTypeFileUri(cursor.getString(17));
        item.setPreTalkingTypeCustomUri(cursor.getString(18));
        // Boolean columns go through CursorUtils.getBoolean, matching the true/false values
        // toDatabase puts for them.
        item.setTalkingTypeTTS(CursorUtils.getBoolean(cursor, 19));
        try {
            item.setAdditionalTalkingType(TalkingPeriod.AdditionalTalkingType.valueOf(cursor.getString(20)));
        } catch (Exception e) {
        }
        item.setAdditionalTalkingTypeBeforeMain(CursorUtils.getBoolean(cursor, 21));
        item.setAdditionalTalkingTypeTTS(cursor.getString(22));
        item.setIsVibration(CursorUtils.getBoolean(cursor, 23));
        item.setCustomVolume(cursor.getInt(24));
        item.setIsVibrationMorseCode(CursorUtils.getBoolean(cursor, 25));
        item.setVibrationRepeatNrOfHours(CursorUtils.getBoolean(cursor, 26));
        item.setVibrationRepeatNrOfMinutes(CursorUtils.getBoolean(cursor, 27));
        item.setVibrationRepeatCount(cursor.getInt(28));
        item.setVibrationRepeatDurationMiliseconds(cursor.getInt(29));

    }


    /**
     * talkingItem must already have its row id, because each period's parent is set from it;
     * TalkingItemDao calls this after the item is inserted or updated. A null list inserts
     * nothing. One ContentValues is reused and cleared for each period, and each period takes the
     * new row id, or -1 when SQLite's insert fails.
     */
    public void insertByParent(final SimpleDbHelper dbHelper, final TalkingItem talkingItem, final ArrayList<TalkingPeriod> dbItems) {
        if (dbItems == null) {
            return;
        }
        final int size = dbItems.size();
        final ContentValues values = new ContentValues();
        for (int i = 0; i < size; i++) {
            final TalkingPeriod dbItem = dbItems.get(i);
            dbItem.setParentId(talkingItem.getId());
            values.clear();
            values.putAll(getContentValues(dbItem));
            values.put(TalkingPeriodDao.PARENT, dbItem.getParentId());
            dbItem.setId(dbHelper.getDb().insert(getTableName(), null, values));

        }
    }


    /**
     * Returns the number of rows deleted, 0 when the item had no periods.
     */
    public int deleteByParent(final SimpleDbHelper dbHelper, final TalkingItem object) {
        return dbHelper.getDb().delete(getTableName(), PARENT + " = " + object.getId(), null);
    }


    /**
     * Selects only the periods whose parent equals the item's id; TalkingItemDao uses this while
     * loading an item.
     */
    public final ArrayList<TalkingPeriod> getObjectsFromDb(SimpleDbHelper dbHelper, TalkingItem talkingItem) {
        return getObjectsFromDb(dbHelper, PARENT + " = " + talkingItem.getId());
    }


    /**
     * Sets elapsed snooze to -1 on every row not already -1. Rows holding NULL are left as they
     * are, since NULL<>-1 is not true in SQL.
     */
    public void resetSnoozedSecondsForAllItems(SimpleDbHelper dbHelper) {
        dbHelper.getDb().execSQL("UPDATE " + getTableName() + " SET " +
                ELAPSED_SNOOZED_MILLIS + "=" + -1 +
                " WHERE " + ELAPSED_SNOOZED_MILLIS + "<>" + -1);
    }

    /**
     * Clears background enabling for every period whose parent item is manual or has a coded days
     * value of 0; periods of all other items keep their flag. Example: a manual item with two
     * enabled periods ends with both at 0.
     */
    public void disableAllManualOrNotRepeatableItems(SimpleDbHelper dbHelper) {
        dbHelper.getDb().execSQL("UPDATE " + getTableName() + " SET " +
                ENABLED_IN_BACKGROUND + "=0 " +
                "WHERE " +
                PARENT + " IN " +
                "(" +
                "SELECT " + TalkingItemDao.TABLE_NAME + "." + BaseColumns._ID +
                " FROM " + TalkingItemDao.TABLE_NAME +
                " WHERE " +
                "(" + TalkingItemDao.IS_MANUAL + "<>0 OR " + TalkingItemDao.DAYS_OF_WEEK + "=0)" +
                ")"
        );
    }

    /**
     * Counts enabled periods across all items, the quick clock's included. By contrast,
     * TalkingItemDao.getEnabledTalkingItemsCount counts items and skips the quick clock: one
     * ordinary item with three enabled periods gives 3 here and 1 there.
     */
    public int getEnabledTalkingPeriodsCount(SimpleDbHelper dbHelper) {
        int count = 0;
        final Cursor cursor = dbHelper.getDb().query(getTableName(), new String[]{"COUNT(*)"}
                , ENABLED_IN_BACKGROUND + " <> 0", null, null, null, null, "1");
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * True when any period has main TTS set, or an additional talking type of TTS.
     * SQLite's LIKE ignores ASCII case.
     */
    public boolean getIsTtsUsed(SimpleDbHelper dbHelper) {
        // With no wildcard in the pattern, LIKE works as an equality test against the TTS constant
        // name; the OR makes either a main TTS flag or that additional type enough.
        final Cursor cursor = dbHelper.getDb().query(getTableName(), new String[]{"COUNT(*)"}
                , TALKING_TYPE_TTS + " <> 0 OR " + ADDITIONAL_TALKING_TYPE + " LIKE '" + TalkingPeriod.AdditionalTalkingType.TTS.name() +
                        "'", null, null, null, null);
        // COUNT(*) always yields one row, so the count itself must be checked
        final boolean result = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return result;
    }
}
