/*
 * Stores local log rows through the content resolver at the "logs" content URI and reads them back
 * as LocalLog objects. create prunes old rows first and then inserts. get and all map cursor rows
 * through cursorToLog. truncate works on the database directly, dropping the table and creating it
 * again.
 */
package com.alvirix.apps.android.utilities.logger;

import android.content.ContentValues;
import android.database.Cursor;

import com.alvirix.apps.android.database.SQLiteHelper;
import com.alvirix.apps.android.database.dataSource.BaseDataSource;

import java.util.ArrayList;

public class LogDataSource extends BaseDataSource {
    private static final String TAG = LogDataSource.class.getSimpleName();

    public static LocalLog create(LocalLog log) {
        // Pruning runs on every insert, so the table is limited by age rather than by row count.
        deleteOldLogs();

        ContentValues   values  = new ContentValues();

        // The uuid is stored as a number, and deleteOldLogs compares this column with a
        // millisecond cutoff.
        values.put(SQLiteHelper.COLUMN_UUID[0], Long.valueOf(log.getUuid()));
        values.put(SQLiteHelper.LOGS_COLUMN_LEVEL[0], log.getLevel());
        values.put(SQLiteHelper.LOGS_COLUMN_TAG[0], log.getTag());
        values.put(SQLiteHelper.LOGS_COLUMN_MESSAGE[0], log.getMessage());
        values.put(SQLiteHelper.LOGS_COLUMN_CREATED_AT[0], log.getCreatedAt());

        getResolver().insert(getContentUri("logs"), values);

        // Returns the same object that was passed in; its id is not filled from the insert.
        return log;
    }

    public static LocalLog get(String key) {
        LocalLog log = new LocalLog();
        // Matches any row whose key column contains the given text. With several matches only the
        // first is mapped, and with none an empty LocalLog is returned rather than null.
        Cursor cursor = getResolver().query(getContentUri("logs"), null, "`key` like ?", new String[]{"%" + key + "%"}, null);

        if (cursor != null && cursor.moveToFirst()) {
            log = cursorToLog(cursor);
        }
        if (cursor != null)
            cursor.close();
        return log;
    }

    public static ArrayList<LocalLog> all() {
        ArrayList<LocalLog> all = new ArrayList<>();
        // Rows come back in ascending _id order. On an empty cursor, moveToFirst leaves it after
        // the last row, so the loop body never runs.
        Cursor cursor = getResolver().query(getContentUri("logs"), null, null, null, "_id ASC");

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LocalLog log = cursorToLog(cursor);
                all.add(log);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return all;
    }

    private static int deleteOldLogs() {
        // 1000*60*60*24*5 = 432,000,000 ms, which is five days. The product fits in an int before
        // it is widened to long.
        long    days5   = 1000 * 60 * 60 * 24 * 5;
        // Rows whose uuid value is below the current time minus five days are deleted. The method
        // returns the number of deleted rows.
        String  where   = SQLiteHelper.COLUMN_UUID[0] +" < ? ";
        String  olderThan  = String.valueOf(System.currentTimeMillis() - days5);
        String[] args = {olderThan};

        return getResolver().delete(getContentUri("logs"), where, args);
    }

    /**
     * Expects a cursor already placed on a row. Each column is looked up by name.
     */
    private static LocalLog cursorToLog(Cursor cursor) {
        LocalLog log = new LocalLog();
        log.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        log.setUuid(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.COLUMN_UUID[0])));
        log.setLevel(cursor.getString(cursor.getColumnIndex(SQLiteHelper.LOGS_COLUMN_LEVEL[0])));
        log.setTag(cursor.getString(cursor.getColumnIndex(SQLiteHelper.LOGS_COLUMN_TAG[0])));
        log.setMessage(cursor.getString(cursor.getColumnIndex(SQLiteHelper.LOGS_COLUMN_MESSAGE[0])));
        log.setCreatedAt(cursor.getString(cursor.getColumnIndex(SQLiteHelper.LOGS_COLUMN_CREATED_AT[0])));

        return log;
    }

    /**
     * Works on the database from getDB rather than through the content resolver. The table is
     * recreated from SQLiteHelper.CREATE_LOGS so that later inserts still work.
     */
    public static void truncate() {
        // drop table
        getDB().execSQL("DROP TABLE IF EXISTS logs");

        // create table again
        getDB().execSQL(SQLiteHelper.CREATE_LOGS);
    }
}
