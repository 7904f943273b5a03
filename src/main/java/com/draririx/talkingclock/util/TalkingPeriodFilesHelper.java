/*
 * Manages audio files kept in a custom_sounds folder under the app's internal files directory. The
 * per-period remove methods delete a file a period points to, but only for a setting whose type is
 * CUSTOM and whose path is not empty. removeUnusedSoundFiles is a sweep: it lists the folder,
 * collects every custom path from three columns of the periods table, and deletes each folder file
 * that no row references. The result of each delete is not checked, so a file that cannot be
 * deleted stays in place without notice.
 */
package com.draririx.talkingclock.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.entity.TalkingPeriod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TalkingPeriodFilesHelper {

    public static final String CUSTOM_SOUNDS_DIR = "custom_sounds";

    /**
     * Builds, as a string, the same location that getFileStreamPath(CUSTOM_SOUNDS_DIR) returns;
     * removeUnusedSoundFiles relies on this prefix to compare folder files with stored paths.
     */
    public static String getCustomSoundsFolderPath(Context context) {
        return context.getFilesDir() + "/" + CUSTOM_SOUNDS_DIR;
    }

    /**
     * mkdir creates only this one level, which is enough because getFilesDir creates its own
     * directory when needed. An existing entry with this name is left as it is.
     */
    public static void ensureCustomSoundsFolderExists(Context context) {
        File customSoundsFile = context.getFileStreamPath(CUSTOM_SOUNDS_DIR);
        if (!customSoundsFile.exists()) {
            customSoundsFile.mkdir();
        }
    }

    /**
     * The stored value is passed to File as a plain path, so a value that is not a file path
     * matches no existing file and nothing is deleted.
     */
    public static void removePreTalkingTypeFile(Context context, TalkingPeriod talkingPeriod) {
        if (TalkingPeriod.PreTalkingType.CUSTOM.equals(talkingPeriod.getPreTalkingType())
                && !TextUtils.isEmpty(talkingPeriod.getPreTalkingTypeCustomUri())) {
            tryToRemoveFile(talkingPeriod.getPreTalkingTypeCustomUri());
        }
    }

    public static void removeAdditionalTalkingTypeFile(Context context, TalkingPeriod talkingPeriod) {
        if (TalkingPeriod.AdditionalTalkingType.CUSTOM
                .equals(talkingPeriod.getAdditionalTalkingType())
                && !TextUtils.isEmpty(talkingPeriod.getTalkingTypeAudioFilePath())) {
            tryToRemoveFile(talkingPeriod.getTalkingTypeAudioFilePath());
        }
    }

    public static void removeEndEventFile(Context context, TalkingPeriod talkingPeriod) {
        if (TalkingPeriod.EndEvent.CUSTOM.equals(talkingPeriod.getEndEvent())
                && !TextUtils.isEmpty(talkingPeriod.getEndEventAudioFilePath())) {
            tryToRemoveFile(talkingPeriod.getEndEventAudioFilePath());
        }
    }

    /**
     * Missing files are skipped, and the boolean returned by delete() is ignored.
     */
    private static void tryToRemoveFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

    }

    /**
     * Each of the three checks is independent, so one period can lose up to three files.
     */
    public static void removeTalkingPeriodFiles(Context context, TalkingPeriod talkingPeriod) {
        removePreTalkingTypeFile(context, talkingPeriod);

        removeAdditionalTalkingTypeFile(context, talkingPeriod);

        removeEndEventFile(context, talkingPeriod);
    }

    public static void removeUnusedSoundFiles(Context context) {
        try {
            File customSoundsFile = context.getFileStreamPath(CUSTOM_SOUNDS_DIR);
            String customSoundsFolderPath = getCustomSoundsFolderPath(context);

            if (customSoundsFile.exists()) {
                String[] filesFromFolder = customSoundsFile.list();
                // list() returns null when the folder cannot be read, and in that case nothing is
                // deleted.
                if (filesFromFolder != null) {
                    List<String> filesFromFolderPaths = new ArrayList<String>();
                    for (int i = 0; i < filesFromFolder.length; i++) {
                        filesFromFolderPaths.add(customSoundsFolderPath + "/" + filesFromFolder[i]);
                    }

                    List<String> filesFromDbPaths = new ArrayList<String>();

                    // pre talking
                    String orClause = "pre_talking_type LIKE '"
                            + TalkingPeriod.PreTalkingType.CUSTOM.toString()
                            + "' AND pre_talking_type_custom_uri IS NOT NULL AND pre_talking_type_custom_uri <> ''";
                    // Each query matches with LIKE and no wildcards, which in SQLite compares
                    // against the enum's name ignoring ASCII case. Null and empty paths are
                    // filtered out in SQL.
                    Cursor cursor = DbHelper.getDbHelper(context).getDb().query("talking_item_periods_table",
                            new String[] { "pre_talking_type_custom_uri" }, orClause, null,
                            null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                filesFromDbPaths.add(cursor.getString(0));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }

                    // additional talking
                    orClause = "additional_talking_type LIKE '"
                            + TalkingPeriod.AdditionalTalkingType.CUSTOM.toString()
                            + "' AND talking_type_audio_file_path IS NOT NULL AND talking_type_audio_file_path <> ''";
                    cursor = DbHelper.getDbHelper(context).getDb().query("talking_item_periods_table",
                            new String[] { "talking_type_audio_file_path" }, orClause,
                            null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                filesFromDbPaths.add(cursor.getString(0));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }

                    // end event
                    orClause = "end_event LIKE '" + TalkingPeriod.EndEvent.CUSTOM.toString()
                            + "' AND end_event_audio_file_path IS NOT NULL AND end_event_audio_file_path <> ''";
                    cursor = DbHelper.getDbHelper(context).getDb().query("talking_item_periods_table",
                            new String[] { "end_event_audio_file_path" }, orClause, null,
                            null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                filesFromDbPaths.add(cursor.getString(0));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }

                    // Each stored path removes at most one equal folder path, by exact string
                    // match. A path stored with any other prefix matches nothing, so its file is
                    // treated as unused. Example: the folder holds a.mp3 and b.mp3 and the table
                    // references only .../custom_sounds/a.mp3, so b.mp3 remains in the list and is
                    // deleted below.
                    int filesDbSize = filesFromDbPaths.size();
                    String dbPath = null;
                    for (int i = 0; i < filesDbSize; i++) {
                        dbPath = filesFromDbPaths.get(i);
                        if (dbPath != null) {
                            for (int j = 0; j < filesFromFolderPaths.size(); j++) {
                                if (dbPath.equals(filesFromFolderPaths.get(j))) {
                                    // The loop breaks right after the removal, so the shifted
                                    // indexes are never used; a duplicate reference then finds
                                    // nothing left to match.
                                    filesFromFolderPaths.remove(j);
                                    break;
                                }
                            }
                        }
                    }

                    // remove files after checking
                    for (int i = 0; i < filesFromFolderPaths.size(); i++) {
                        tryToRemoveFile(filesFromFolderPaths.get(i));
                    }
                }
            }
        } catch (Throwable th) {
            // Any failure, including one in the queries, ends the sweep with only a printed stack
            // trace. Files already deleted stay deleted, and none are deleted if the failure comes
            // before the final loop.
            th.printStackTrace();
        }
    }
}
