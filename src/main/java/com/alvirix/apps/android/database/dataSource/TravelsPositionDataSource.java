/*
 * Stores and reads the tracked positions of trips in the travels_positions table. Each row carries
 * its vehicle id and trip id, so TravelsDataSource can load a trip's path either by those ids
 * through getById or by a time window through getByDate. toContentValues and cursorToItem map the
 * same seven columns both ways, and truncate rebuilds the table through getDB().
 */
package com.alvirix.apps.android.database.dataSource;

import android.content.ContentValues;
import android.database.Cursor;

import com.alvirix.apps.android.database.SQLiteHelper;
import com.alvirix.apps.android.model.Position;

import java.util.ArrayList;

import static com.alvirix.apps.android.database.SQLiteHelper.*;

public class TravelsPositionDataSource extends BaseDataSource {

    public static Position create (Position item) {
        getResolver().insert(getContentUri("travels_positions"), toContentValues(item));
        return item;
    }

    /**
     * No sort order is passed, so positions come back in whatever order the resolver yields them;
     * the result is an empty list when none match or the cursor is null.
     */
    public static ArrayList<Position> getById (String vehicleId, String tripId) {
        ArrayList<Position> data = new ArrayList<>();
        String[] args = new String[] { vehicleId, tripId };
        String clause = TRAVELS_POSITION_COLUMN_VEHICLE_ID[0]+" = ? AND "+TRAVELS_POSITION_COLUMN_TRAVEL_ID[0]+" = ? ";
        Cursor cursor = getResolver().query(getContentUri("travels_positions"), null, clause, args, null);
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
     * The bounds are strict, so positions tracked exactly at start or end are left out. When
     * TravelsDataSource passes a trip's own start and end times, endpoint positions with exactly
     * those tracked-at values are therefore excluded.
     */
    public static ArrayList<Position> getByDate(String vehicleId, String start, String end) {
        ArrayList<Position> data = new ArrayList<>();
        String[] args = new String[] { vehicleId, start, end };
        String clause = TRAVELS_POSITION_COLUMN_VEHICLE_ID[0] + " = ? AND " + TRAVELS_POSITION_COLUMN_TRACKED_AT[0] + " > ? AND " + TRAVELS_POSITION_COLUMN_TRACKED_AT[0] + " < ?";
        Cursor cursor = getResolver().query(getContentUri("travels_positions"), null, clause, args, null);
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

    public static ContentValues toContentValues(Position history) {
        ContentValues values = new ContentValues();
        values.put(TRAVELS_POSITION_COLUMN_VEHICLE_ID[0], history.getVehicleId());
        // getById matches on this column, and a NULL value never equals a bound argument. A
        // position saved with a null travel id can therefore only be found through getByDate.
        values.put(TRAVELS_POSITION_COLUMN_TRAVEL_ID[0], history.getTravelId());
        values.put(TRAVELS_POSITION_COLUMN_ID[0], history.getId());
        values.put(TRAVELS_POSITION_COLUMN_LATITUDE[0], history.getLatitude());
        values.put(TRAVELS_POSITION_COLUMN_LONGITUDE[0], history.getLongitude());
        values.put(TRAVELS_POSITION_COLUMN_TRACKED_AT[0], history.getTrackedAt());
        values.put(TRAVELS_POSITION_COLUMN_SPEED[0], history.getSpeed());

        return values;
    }

    private static Position cursorToItem(Cursor cursor) {
        Position item = new Position();
        item.setVehicleId(cursor.getString(cursor.getColumnIndex(TRAVELS_POSITION_COLUMN_VEHICLE_ID[0])));
        item.setTravelId(cursor.getString(cursor.getColumnIndex(TRAVELS_POSITION_COLUMN_TRAVEL_ID[0])));
        item.setId(cursor.getString(cursor.getColumnIndex(TRAVELS_POSITION_COLUMN_ID[0])));
        item.setLatitude(cursor.getDouble(cursor.getColumnIndex(TRAVELS_POSITION_COLUMN_LATITUDE[0])));
        item.setLongitude(cursor.getDouble(cursor.getColumnIndex(TRAVELS_POSITION_COLUMN_LONGITUDE[0])));
        item.setTrackedAt(cursor.getString(cursor.getColumnIndex(TRAVELS_POSITION_COLUMN_TRACKED_AT[0])));
        item.setSpeed(cursor.getString(cursor.getColumnIndex(TRAVELS_POSITION_COLUMN_SPEED[0])));

        return item;
    }

    /**
     * Drops and recreates travels_positions empty from SQLiteHelper.CREATE_TRAVELS_POSITIONS,
     * independently of the travels table.
     */
    public static void truncate() {
        getDB().execSQL("DROP TABLE IF EXISTS travels_positions");
        getDB().execSQL(SQLiteHelper.CREATE_TRAVELS_POSITIONS);
    }
}
