/*
 * Converts Violation objects to and from rows of the "travels_violations" table, with each column
 * name taken from element [0] of the matching SQLiteHelper array. create goes one way through
 * toContentValues. getById and getByDate go the other way: each runs a filtered query through the
 * content resolver from BaseDataSource and turns every row into a Violation with cursorToItem.
 * truncate empties the table by dropping and recreating it on the database handle directly rather
 * than through the resolver.
 */
package com.alvirix.apps.android.database.dataSource;

import android.content.ContentValues;
import android.database.Cursor;

import com.alvirix.apps.android.database.SQLiteHelper;
import com.alvirix.apps.android.model.Violation;

import java.util.ArrayList;

public class TravelsViolationDataSource extends BaseDataSource {

    /**
     * The insert result is ignored and the same instance passed in is returned, so nothing the
     * insert adds to the stored row is reflected in the returned object.
     */
    public static Violation create(Violation violation) {
        getResolver().insert(getContentUri("travels_violations"), toContentValues(violation));
        return violation;
    }

    /**
     * @param vehicleID Vehicle ID
     * @param travelID Travel ID
     * @return List of travel violation
     */
    public static ArrayList<Violation> getById(String vehicleID, String travelID) {
        ArrayList<Violation> items = new ArrayList<>();

        // The order must match the placeholders in the selection below: vehicle ID first, then
        // travel ID.
        String[] args = {vehicleID, travelID};

        Cursor c = getResolver().query(
                getContentUri("travels_violations"), null,
                SQLiteHelper.TRAVELS_VIOLATION_COLUMN_VEHICLE_ID[0] + " = ? AND " +
                        SQLiteHelper.TRAVELS_VIOLATION_COLUMN_TRAVEL_ID[0] + " = ? ",
                args, null);
        if (c != null) {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // never runs and an empty list is returned; a null cursor also gives an empty list.
            c.moveToFirst();
            while (!c.isAfterLast()) {

                Violation item = cursorToItem(c);
                items.add(item);
                c.moveToNext();
            }

            //Lets close now
            c.close();
        }

        return items;
    }

    /**
     * @param vehicleID Vehicle ID
     * @param startTimestamp Start Timestamp
     * @param endTimestamp End Timestamp
     * @return List of travel violation
     */
    public static ArrayList<Violation> getByDate(String vehicleID, String startTimestamp, String endTimestamp) {

        ArrayList<Violation> items = new ArrayList<>();

        // Bound in placeholder order: vehicle ID, then the lower bound for the start column, then
        // the upper bound for the end column.
        String[] args = {vehicleID, startTimestamp, endTimestamp};
        // Both bounds are strict, so a violation must lie strictly inside the window: with start
        // 100 and end 200, a row spanning 101 to 150 matches, but one starting at 100 or ending at
        // 200 does not.
        Cursor c = getResolver().query(
                getContentUri("travels_violations"), null,
                SQLiteHelper.TRAVELS_VIOLATION_COLUMN_VEHICLE_ID[0] + " = ? AND " +
                        SQLiteHelper.TRAVELS_VIOLATION_COLUMN_START_TIME[0] + " > ? AND " +
                        SQLiteHelper.TRAVELS_VIOLATION_COLUMN_END_TIME[0] + " < ?",
                args, null);
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {

                Violation item = cursorToItem(c);
                items.add(item);
                c.moveToNext();
            }
            c.close();
        }

        return items;
    }

    /**
     * Writes the same twelve columns that cursorToItem reads back, so a column added here must
     * also be read there to survive a round trip.
     */
    public static ContentValues toContentValues(Violation item) {
        ContentValues values = new ContentValues();

        values.put(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_VEHICLE_ID[0], item.getVehicleId());
        values.put(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_TRAVEL_ID[0], item.getTravelId());
        values.put(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_POLICY_ID[0], item.getPolicyId());
        values.put(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_POLICY_TYPE[0], item.getPolicyType());
        values.put(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_DESCRIPTION[0], item.getDescription());
        values.put(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_ADDRESS[0], item.getAddress());
        values.put(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_DISTANCE[0], item.getDistance());
        values.put(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_DURATION[0], item.getDuration());
        values.put(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_LATITUDE[0], item.getLatitude());
        values.put(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_LONGITUDE[0], item.getLongitude());
        values.put(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_START_TIME[0], item.getStartAtTimestamp());
        values.put(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_END_TIME[0], item.getEndAtTimestamp());

        return values;
    }

    /**
     * Returns a travel violations object instance from given cursor
     *
     * @param cursor Cursor
     * @return Violation
     */
    private static Violation cursorToItem(Cursor cursor) {
        Violation item = new Violation();

        item.setVehicleId(cursor.getString(cursor.getColumnIndex(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_VEHICLE_ID[0])));
        item.setTravelId(cursor.getString(cursor.getColumnIndex(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_TRAVEL_ID[0])));
        item.setPolicyID(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_POLICY_ID[0])));
        item.setPolicyType(cursor.getString(cursor.getColumnIndex(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_POLICY_TYPE[0])));
        item.setDescription(cursor.getString(cursor.getColumnIndex(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_DESCRIPTION[0])));
        item.setAddress(cursor.getString(cursor.getColumnIndex(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_ADDRESS[0])));
        item.setDistance(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_DISTANCE[0])));
        item.setDuration(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_DURATION[0])));
        item.setLatitude(cursor.getDouble(cursor.getColumnIndex(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_LATITUDE[0])));
        item.setLongitude(cursor.getDouble(cursor.getColumnIndex(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_LONGITUDE[0])));
        item.setStartTime(cursor.getString(cursor.getColumnIndex(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_START_TIME[0])));
        item.setEndTime(cursor.getString(cursor.getColumnIndex(SQLiteHelper.TRAVELS_VIOLATION_COLUMN_END_TIME[0])));

        return item;
    }

    /**
     * Drops and recreates rather than deleting rows, so all data is lost and the schema is reset
     * to CREATE_TRAVELS_VIOLATIONS.
     */
    public static void truncate() {
        getDB().execSQL("DROP TABLE IF EXISTS travels_violations");
        getDB().execSQL(SQLiteHelper.CREATE_TRAVELS_VIOLATIONS);
    }
}
