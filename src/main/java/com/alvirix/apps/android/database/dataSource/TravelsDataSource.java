/*
 * Stores trip rows in the travels table and rebuilds full TripDetails objects, attaching each
 * trip's positions from TravelsPositionDataSource and its violations from
 * TravelsViolationDataSource. A trip row holds its start and end points flattened into separate
 * columns; toContentValues writes them and cursorToItem reads them back into the start and end
 * objects. getByDate selects one day's trips and getByTripId selects one trip by id. Both run two
 * more queries per trip row. truncate rebuilds only this table.
 */
package com.alvirix.apps.android.database.dataSource;

import android.content.ContentValues;
import android.database.Cursor;

import com.alvirix.apps.android.database.SQLiteHelper;
import com.alvirix.apps.android.model.TravelResponse;
import com.alvirix.apps.android.model.TripDetails;
import com.alvirix.apps.android.utilities.DateFormatter;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import static com.alvirix.apps.android.database.SQLiteHelper.*;

public class TravelsDataSource extends BaseDataSource {

    private static final String TAG = TravelsDataSource.class.getSimpleName();

    /**
     * Inserts only the trip row; positions are stored separately, for example through
     * TravelsPositionDataSource.create.
     */
    public static TripDetails create (TripDetails item) {
        getResolver().insert(getContentUri("travels"), toContentValues(item));
        return item;
    }

    /**
     * Parses year, month and day as integers, so non-numeric text throws NumberFormatException and
     * an impossible date makes Joda throw. Midnight is taken in the default time zone and then
     * expressed in UTC, so the window is one local day, written as UTC instants.
     */
    public static TravelResponse getByDate(String vehicleId, String year, String month, String day) {
        ArrayList<TripDetails> data = new ArrayList<>();

        DateTime startDate = new DateTime(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day), 0, 0 , 0).withZone(DateTimeZone.UTC);
        DateTime endDate = startDate.plusDays(1);
        String[] args = new String[]{ vehicleId, DateFormatter.toServerDateTime(startDate), DateFormatter.toServerDateTime(endDate) };
        // Both bounds are strict: a trip must start after the window start and end before the next
        // midnight. A trip that crosses either midnight, or starts exactly at one, is left out.
        // The args follow the placeholder order: vehicleId, start, end.
        String clause = TRAVEL_COLUMN_VEHICLE_ID[0] + " = ? AND " + TRAVEL_COLUMN_START_TRACKED_AT[0] + " > ? AND " + TRAVEL_COLUMN_END_TRACKED_AT[0] + " < ?";
        Cursor cursor = getResolver().query(getContentUri("travels"), null, clause, args, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TripDetails detail = cursorToItem(cursor);
                // A trip with a stored id gets its positions and violations by trip id. A trip
                // without an id falls back to those tracked strictly between its own start and end
                // times.
                if (detail.getId() != null) {
                    detail.setHistories(TravelsPositionDataSource.getById(vehicleId, detail.getId()));
                    detail.setViolations(TravelsViolationDataSource.getById(vehicleId, detail.getId()));
                } else {
                    detail.setHistories(TravelsPositionDataSource.getByDate(vehicleId, detail.getStart().getTrackedAt(), detail.getEnd().getTrackedAt()));
                    detail.setViolations(TravelsViolationDataSource.getByDate(vehicleId, detail.getStart().getTrackedAt(), detail.getEnd().getTrackedAt()));
                }
                data.add(detail);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return new TravelResponse(data);
    }

    /**
     * Returns null when no row matches or the cursor is null. If several rows match, each is
     * mapped and loaded in turn, and the last one is returned.
     */
    public static TripDetails getByTripId(String vehicleId, String tripId) {
        TripDetails data = null;
        String[] args = new String[]{vehicleId, tripId};
        String clause = TRAVEL_COLUMN_VEHICLE_ID[0] + " = ? AND " + TRAVEL_COLUMN_TRAVEL_ID[0] + " = ? ";
        Cursor cursor = getResolver().query(getContentUri("travels"), null, clause, args, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                data = cursorToItem(cursor);
                data.setHistories(TravelsPositionDataSource.getById(vehicleId, data.getId()));
                data.setViolations(TravelsViolationDataSource.getById(vehicleId, data.getId()));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return data;
    }

    /**
     * getStart() and getEnd() are read without a check, so both must be non-null.
     */
    public static ContentValues toContentValues(TripDetails travel) {
        ContentValues values = new ContentValues();
        values.put(TRAVEL_COLUMN_VEHICLE_ID[0], travel.getVehicleId());
        values.put(TRAVEL_COLUMN_TRAVEL_ID[0], travel.getId());
        values.put(TRAVEL_COLUMN_START_ID[0], travel.getStart().getId());
        values.put(TRAVEL_COLUMN_START_LATITUDE[0], travel.getStart().getLatitude());
        values.put(TRAVEL_COLUMN_START_LONGITUDE[0], travel.getStart().getLongitude());
        values.put(TRAVEL_COLUMN_START_TRACKED_AT[0], travel.getStart().getTrackedAt());
        values.put(TRAVEL_COLUMN_END_ID[0], travel.getEnd().getId());
        values.put(TRAVEL_COLUMN_END_LATITUDE[0], travel.getEnd().getLatitude());
        values.put(TRAVEL_COLUMN_END_LONGITUDE[0], travel.getEnd().getLongitude());
        values.put(TRAVEL_COLUMN_END_TRACKED_AT[0], travel.getEnd().getTrackedAt());
        values.put(TRAVEL_COLUMN_DISTANCE[0], travel.getDistance());
        values.put(TRAVEL_COLUMN_DURATION[0], travel.getDuration());
        values.put(TRAVEL_COLUMN_IDLE_DURATION[0], travel.getIdleDuration());
        values.put(TRAVEL_COLUMN_AVERAGE_SPEED[0], travel.getAvgSpeed());
        values.put(TRAVEL_COLUMN_MAX_SPEED[0], travel.getMaxSpeed());
        values.put(TRAVEL_COLUMN_SCORE[0], travel.getScore());

        return values;
    }

    /**
     * Writes into the start and end objects that a new TripDetails already holds, so its
     * constructor must supply them. Histories and violations are left for the callers to attach.
     */
    private static TripDetails cursorToItem(Cursor cursor) {
        TripDetails item = new TripDetails();
        item.setVehicleId(cursor.getString(cursor.getColumnIndex(TRAVEL_COLUMN_VEHICLE_ID[0])));
        item.setId(cursor.getString(cursor.getColumnIndex(TRAVEL_COLUMN_TRAVEL_ID[0])));
        item.getStart().setId(cursor.getString(cursor.getColumnIndex(TRAVEL_COLUMN_START_ID[0])));
        item.getStart().setLatitude(cursor.getDouble(cursor.getColumnIndex(TRAVEL_COLUMN_START_LATITUDE[0])));
        item.getStart().setLongitude(cursor.getDouble(cursor.getColumnIndex(TRAVEL_COLUMN_START_LONGITUDE[0])));
        item.getStart().setTrackedAt(cursor.getString(cursor.getColumnIndex(TRAVEL_COLUMN_START_TRACKED_AT[0])));
        item.getEnd().setId(cursor.getString(cursor.getColumnIndex(TRAVEL_COLUMN_END_ID[0])));
        item.getEnd().setLatitude(cursor.getDouble(cursor.getColumnIndex(TRAVEL_COLUMN_END_LATITUDE[0])));
        item.getEnd().setLongitude(cursor.getDouble(cursor.getColumnIndex(TRAVEL_COLUMN_END_LONGITUDE[0])));
        item.getEnd().setTrackedAt(cursor.getString(cursor.getColumnIndex(TRAVEL_COLUMN_END_TRACKED_AT[0])));
        item.setDistance(cursor.getString(cursor.getColumnIndex(TRAVEL_COLUMN_DISTANCE[0])));
        item.setDuration(cursor.getString(cursor.getColumnIndex(TRAVEL_COLUMN_DURATION[0])));
        item.setIdleDuration(cursor.getString(cursor.getColumnIndex(TRAVEL_COLUMN_IDLE_DURATION[0])));
        item.setAvgSpeed(cursor.getString(cursor.getColumnIndex(TRAVEL_COLUMN_AVERAGE_SPEED[0])));
        item.setMaxSpeed(cursor.getString(cursor.getColumnIndex(TRAVEL_COLUMN_MAX_SPEED[0])));
        item.setScore(cursor.getString(cursor.getColumnIndex(TRAVEL_COLUMN_SCORE[0])));

        return item;
    }

    /**
     * Recreates travels empty from SQLiteHelper.CREATE_TRAVELS; rows in travels_positions are
     * cleared separately by TravelsPositionDataSource.truncate.
     */
    public static void truncate() {
        getDB().execSQL("DROP TABLE IF EXISTS travels");
        getDB().execSQL(SQLiteHelper.CREATE_TRAVELS);
    }
}
