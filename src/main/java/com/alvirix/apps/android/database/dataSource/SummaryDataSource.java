/*
 * Stores and reads per-day Summary rows for a vehicle in the summaries table, using the resolver
 * from getResolver(). Dates and vehicle ids are matched as strings supplied by the caller.
 * getByDuration falls back to getByDate when no end date is given, and both list queries sort
 * newest date first. toContentValues and cursorToItem mirror each other, and truncate rebuilds the
 * table through getDB().
 */
package com.alvirix.apps.android.database.dataSource;

import android.content.ContentValues;
import android.database.Cursor;

import com.alvirix.apps.android.database.SQLiteHelper;
import com.alvirix.apps.android.model.Summary;

import java.util.ArrayList;

import static com.alvirix.apps.android.database.SQLiteHelper.*;

public class SummaryDataSource extends BaseDataSource {

    public static Summary create (Summary item) {
        getResolver().insert(getContentUri("summaries"), toContentValues(item));
        return item;
    }

    /**
     * Returns the summaries dated from startDate to endDate inclusive for one vehicle, newest
     * first. With an empty endDate it returns a one-element list holding getByDate's result, and
     * that element is null when no row matches. A null endDate throws at isEmpty.
     */
    public static ArrayList<Summary> getByDuration (String startDate, String endDate, String vehicleId) {
        ArrayList<Summary> data = new ArrayList<>();
        String[] args = new String[] { startDate, endDate, vehicleId };

        if (endDate.isEmpty()) {
            data.add(getByDate(startDate, vehicleId));
            return data;
        }

        String order = SUMMARY_COLUMN_DATE[0]+" DESC";
        // The bounds use >= and <=, so both end dates are included. The args must stay in the
        // order startDate, endDate, vehicleId to line up with the placeholders.
        String clause = SUMMARY_COLUMN_DATE[0]+" >= ? AND "+ SUMMARY_COLUMN_DATE[0]+" <= ? AND "+ SUMMARY_COLUMN_VEHICLE_ID[0]+" = ? ";
        Cursor cursor = getResolver().query(getContentUri("summaries"), null, clause, args, order);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                data.add(cursorToItem(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return data;
    }

    /**
     * Returns the first summary for the exact date and vehicle, or null when the cursor is null or
     * empty.
     */
    public static Summary getByDate (String date, String vehicleId) {
        Summary summary = null;
        String[] args = new String[] { date, vehicleId };
        String clause = SUMMARY_COLUMN_DATE[0]+" = ? AND "+ SUMMARY_COLUMN_VEHICLE_ID[0]+" = ? ";
        Cursor cursor = getResolver().query(getContentUri("summaries"), null, clause, args, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            summary = cursorToItem(cursor);
        }
        if (cursor != null)
            cursor.close();

        return summary;
    }

    /**
     * Returns all summaries for one vehicle, newest date first, or an empty list when none match
     * or the cursor is null.
     */
    public static ArrayList<Summary> all(String vehicleId){
        String[] args = new String[] { vehicleId };
        ArrayList<Summary> data = new ArrayList<>();
        String order = SUMMARY_COLUMN_DATE[0]+" DESC";
        String clause = SUMMARY_COLUMN_VEHICLE_ID[0]+" = ?";
        Cursor cursor = getResolver().query(getContentUri("summaries"), null, clause, args, order);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                data.add(cursorToItem(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return data;
    }

    public static ContentValues toContentValues(Summary summary) {
        ContentValues values = new ContentValues();
        // The summary's id goes into the vehicle id column, and cursorToItem reads that column
        // back through setId, so the two methods stay symmetric.
        values.put(SUMMARY_COLUMN_VEHICLE_ID[0], summary.getId());
        values.put(SUMMARY_COLUMN_DATE[0], summary.getDate());
        values.put(SUMMARY_COLUMN_DISTANCE[0], summary.getDistance());
        values.put(SUMMARY_COLUMN_DURATION[0], summary.getDuration());
        values.put(SUMMARY_COLUMN_IDLE_DURATION[0], summary.getIdleDuration());
        values.put(SUMMARY_COLUMN_MAX_SPEED[0], summary.getMaxSpeed());
        values.put(SUMMARY_COLUMN_TRIP[0], summary.getTrip());
        values.put(SUMMARY_COLUMN_SCORE[0], summary.getScore());

        return values;
    }

    private static Summary cursorToItem (Cursor cursor) {
        Summary summary = new Summary();
        summary.setId(cursor.getString(cursor.getColumnIndex(SUMMARY_COLUMN_VEHICLE_ID[0])));
        summary.setDate(cursor.getString(cursor.getColumnIndex(SUMMARY_COLUMN_DATE[0])));
        summary.setDistance(cursor.getString(cursor.getColumnIndex(SUMMARY_COLUMN_DISTANCE[0])));
        summary.setDuration(cursor.getString(cursor.getColumnIndex(SUMMARY_COLUMN_DURATION[0])));
        summary.setIdleDuration(cursor.getString(cursor.getColumnIndex(SUMMARY_COLUMN_IDLE_DURATION[0])));
        summary.setMaxSpeed(cursor.getString(cursor.getColumnIndex(SUMMARY_COLUMN_MAX_SPEED[0])));
        summary.setTrip(cursor.getString(cursor.getColumnIndex(SUMMARY_COLUMN_TRIP[0])));
        summary.setScore(cursor.getString(cursor.getColumnIndex(SUMMARY_COLUMN_SCORE[0])));

        return summary;
    }

    /**
     * Drops the table and recreates it empty from SQLiteHelper.CREATE_SUMMARIES, working on
     * getDB() rather than the resolver.
     */
    public static void truncate() {
        getDB().execSQL("DROP TABLE IF EXISTS summaries");
        getDB().execSQL(SQLiteHelper.CREATE_SUMMARIES);
    }
}
