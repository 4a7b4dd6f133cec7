/*
 * Persists Device records in the "vehicles" table through the content resolver from
 * BaseDataSource. Plain fields map one to one onto columns, the nested Position and Insured
 * objects are flattened into columns, sensors and live status are stored as Gson JSON text, and
 * features and fleets go through Utils helpers. cursorToItem reverses toContentValues. all() reads
 * every row into a VehiclesResponse; getVehicleList and getVehicle are built on it, so every
 * lookup reads the whole table. update matches rows by the vehicle ID column, and truncate drops
 * and recreates the table.
 */
package com.alvirix.apps.android.database.dataSource;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.alvirix.apps.android.database.SQLiteHelper;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.LiveStatus;
import com.alvirix.apps.android.model.Position;
import com.alvirix.apps.android.model.VehiclesResponse;
import com.alvirix.apps.android.model.insurance.Insured;
import com.alvirix.apps.android.model.sensor.Sensor;
import com.alvirix.apps.android.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class VehicleDataSource extends BaseDataSource {

    /**
     * Returns the instance that was passed in; the insert result is not checked.
     */
    public static Device create(Device device) {
        getResolver().insert(getContentUri("vehicles"), toContentValues(device));
        return device;
    }

    /**
     * With no query filter every row is read; a null cursor still yields a response holding an
     * empty list, not null.
     */
    public static VehiclesResponse all() {
        List<Device> items = new ArrayList<>();
        Cursor c = getResolver().query(getContentUri("vehicles"), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {

                Device item = cursorToItem(c);
                items.add(item);
                c.moveToNext();
            }
            c.close();
        }

        VehiclesResponse response = new VehiclesResponse();
        response.setDevices(items);

        return response;
    }

    public static List<Device> getVehicleList() {
        return all().getDevices();
    }

    /**
     * Scans the full list without stopping at a match, so if several rows share an ID the last one
     * wins; null is returned when nothing matches or the table is empty.
     */
    public static Device getVehicle(String searchVehicleID) {

        List<Device> items = all().getDevices();

        Device vehicle = null;

        if ((items != null) && (items.size() > 0)) {
            for (Device item : items) {
                if (item.getId().equals(searchVehicleID)) {
                    vehicle = item;
                }
            }
        }

        return vehicle;
    }

    public static Device update(Device device) {
        // The ID is converted with String.valueOf to fill the single placeholder, and the values
        // written include the ID column itself.
        String[] args = {String.valueOf(device.getId())};

        getResolver().update(getContentUri("vehicles"), toContentValues(device),
                SQLiteHelper.VEHICLE_COLUMN_VEHICLE_ID[0]
                        + " = ?", args);
        return device;
    }

    /**
     * Optional parts (fuel, position, insurance, sensors, fleets, live status) are added only when
     * non-null, so their keys are left out of the values entirely rather than written as null.
     */
    public static ContentValues toContentValues(Device item) {
        ContentValues values = new ContentValues();

        values.put(SQLiteHelper.VEHICLE_COLUMN_VEHICLE_ID[0], item.getId());
        values.put(SQLiteHelper.VEHICLE_COLUMN_USER_ID[0], item.getUserId());
        values.put(SQLiteHelper.VEHICLE_COLUMN_DESCRIPTION[0], item.getDescription());
        values.put(SQLiteHelper.VEHICLE_COLUMN_VEHICLE_NUMBER[0], item.getVehicleNumber());
        values.put(SQLiteHelper.VEHICLE_COLUMN_MANUFACTURER[0], item.getManufacturer());
        values.put(SQLiteHelper.VEHICLE_COLUMN_MODEL[0], item.getModel());
        values.put(SQLiteHelper.VEHICLE_COLUMN_IMEI[0], item.getImei());
        values.put(SQLiteHelper.VEHICLE_COLUMN_MODE[0], item.getMode());
        values.put(SQLiteHelper.VEHICLE_COLUMN_AVATAR[0], item.getAvatar());
        values.put(SQLiteHelper.VEHICLE_COLUMN_MARKER[0], item.getMarker());
        values.put(SQLiteHelper.VEHICLE_COLUMN_TODAY_MAX_SPEED[0], item.getTodayMaxSpeed());
        values.put(SQLiteHelper.VEHICLE_COLUMN_ODOMETER[0], item.getOdometer());
        values.put(SQLiteHelper.VEHICLE_COLUMN_ENDS_AT[0], item.getEndsAt());
        values.put(SQLiteHelper.VEHICLE_COLUMN_TIME_ZONE[0], item.getTimezone());
        values.put(SQLiteHelper.VEHICLE_COLUMN_ADDRESS[0], item.getAddress());
        values.put(SQLiteHelper.VEHICLE_COLUMN_TRAVEL[0], item.getTravel());
        values.put(SQLiteHelper.VEHICLE_COLUMN_EARLIEST_DATE[0], item.getEarliestDate());
        if (item.getFuelPercentage() != null) {
            values.put(SQLiteHelper.VEHICLE_COLUMN_FUEL[0], item.getFuelPercentage());
        }

        // The current position is flattened into eight separate columns, which cursorToItem
        // reassembles into a Position.
        if (item.getCurrent() != null) {
            values.put(SQLiteHelper.VEHICLE_COLUMN_POSITION_LATITUDE[0], item.getCurrent().getLatitude());
            values.put(SQLiteHelper.VEHICLE_COLUMN_POSITION_LONGITUDE[0], item.getCurrent().getLongitude());
            values.put(SQLiteHelper.VEHICLE_COLUMN_POSITION_SPEED[0], item.getCurrent().getSpeed());
            values.put(SQLiteHelper.VEHICLE_COLUMN_POSITION_STATE[0], item.getCurrent().getState());
            values.put(SQLiteHelper.VEHICLE_COLUMN_POSITION_IGNITION[0], item.getCurrent().getIgnition());
            values.put(SQLiteHelper.VEHICLE_COLUMN_POSITION_VOLTAGE[0], item.getCurrent().getVoltage());
            values.put(SQLiteHelper.VEHICLE_COLUMN_POSITION_GSM[0], item.getCurrent().getGsm());
            values.put(SQLiteHelper.VEHICLE_COLUMN_POSITION_TRACKED_AT[0], item.getCurrent().getTrackedAt());
        }

        if (item.getInsured() != null) {
            values.put(SQLiteHelper.VEHICLE_COLUMN_INSURED_BY[0], item.getInsured().getBy());
            values.put(SQLiteHelper.VEHICLE_COLUMN_INSURANCE_EXPIRY[0], item.getInsured().getExpiry());
        }

        if (item.getSensors() != null) {
            Gson gson = new Gson();
            values.put(SQLiteHelper.VEHICLE_COLUMN_SENSORS[0], gson.toJson(item.getSensors()));
        }

        if (item.getFleets() != null) {
            Gson gson = new Gson();
            values.put(SQLiteHelper.VEHICLE_COLUMN_FLEETS[0], gson.toJson(item.getFleets()));
        }

        if (item.getLiveStatus() != null) {
            Gson gson = new Gson();
            values.put(SQLiteHelper.VEHICLE_COLUMN_LIVE_STATUS[0], gson.toJson(item.getLiveStatus()));
        }

        // Unlike the optional fields above, features are always written, whatever
        // Utils.convertListToString produces for the list.
        values.put(SQLiteHelper.VEHICLE_COLUMN_FEATURES[0], Utils.convertListToString(item.getFeatures()));

        return values;
    }

    /**
     * Returns a vehicle object instance from given cursor
     *
     * @param c Cursor
     * @return Device
     */
    private static Device cursorToItem(Cursor c) {

        Device item = new Device();

        item.setId(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_VEHICLE_ID[0])));
        item.setUserId(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_USER_ID[0])));
        item.setDescription(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_DESCRIPTION[0])));
        item.setVehicleNumber(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_VEHICLE_NUMBER[0])));
        item.setManufacturer(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_MANUFACTURER[0])));
        item.setModel(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_MODEL[0])));
        item.setImei(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_IMEI[0])));
        item.setMode(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_MODE[0])));
        item.setAvatar(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_AVATAR[0])));
        item.setMarker(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_MARKER[0])));
        item.setTodayMaxSpeed(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_TODAY_MAX_SPEED[0])));
        item.setOdometer(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_ODOMETER[0])));
        item.setEndsAt(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_ENDS_AT[0])));
        item.setTimezone(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_TIME_ZONE[0])));
        item.setAddress(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_ADDRESS[0])));
        item.setTravel(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_TRAVEL[0])));
        item.setEarliestDate(c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_EARLIEST_DATE[0])));

        // Fuel is read as text and parsed with Float.parseFloat outside any try block, so text
        // that is not a number throws a NumberFormatException out of all().
        String fuelPercentage = c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_FUEL[0]));

        if (fuelPercentage != null) {
            item.setFuelPercentage(Float.parseFloat(fuelPercentage));
        }

        String lat = c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_POSITION_LATITUDE[0]));
        String lng = c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_POSITION_LONGITUDE[0]));
        String trackedAt = c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_POSITION_TRACKED_AT[0]));
        String speed = c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_POSITION_SPEED[0]));
        String state = c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_POSITION_STATE[0]));
        String ignition = c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_POSITION_IGNITION[0]));
        String voltage = c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_POSITION_VOLTAGE[0]));
        String gsm = c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_POSITION_GSM[0]));

        Position position = new Position();

        // Any one of the three columns being non-null fills every field. For example, lat "12.5",
        // lng "77.6" and trackedAt null enters the block and sets trackedAt to null, while both
        // coordinates are still parsed with Double.valueOf.
        if ((lat != null) || (lng != null) || (trackedAt != null)) {
            position.setLatitude(Double.valueOf(lat));
            position.setLongitude(Double.valueOf(lng));
            position.setTrackedAt(trackedAt);
            position.setSpeed(speed);
            position.setState(state);
            position.setIgnition(ignition);
            position.setVoltage(voltage);
            position.setGsm(gsm);
        }

        item.setCurrent(position);

        String insuredBy = c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_INSURED_BY[0]));
        String expiry = c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_INSURANCE_EXPIRY[0]));

        Insured insurance = new Insured();

        // If either insurance column has a value, both are copied, so one of them may be null.
        if ((insuredBy != null) || (expiry != null)) {
            insurance.setBy(insuredBy);
            insurance.setExpiry(expiry);
        }

        item.setInsured(insurance);

        // A parse failure is swallowed and leaves live status unset; a null column reaches Gson as
        // null, which returns null.
        try {
            Gson gson = new Gson();
            String json = c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_LIVE_STATUS[0]));
            LiveStatus liveStatus = gson.fromJson(json, LiveStatus.class);

            item.setLiveStatus(liveStatus);
        } catch (Exception e) {
            // do nothing
        }

        try {
            Gson gson = new Gson();
            String json = c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_SENSORS[0]));
            // Whatever getSensors returned on write is read back here as a single Sensor object.
            Sensor sensor = gson.fromJson(json, Sensor.class);
            item.setSensors(sensor);
        } catch (Exception e) {
            // do nothing
        }

        try {
            String json = c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_FLEETS[0]));
            // Fleets are parsed as an Integer array and stored as a raw List; any failure leaves
            // fleets unset.
            List fleets = Utils.jsonToList(json, Integer[].class);

            item.setFleets(fleets);
        } catch (Exception e) {
            // do nothing
        }

        try {
            // Features are restored with the helper matching convertListToString in
            // toContentValues, and a failure leaves them unset.
            String features = c.getString(c.getColumnIndex(SQLiteHelper.VEHICLE_COLUMN_FEATURES[0]));
            List<String> items = Utils.convertStringToList(features);

            item.setFeatures(items);
        } catch (Exception e) {
            // do nothing
        }

        return item;
    }

    /**
     * Drops and recreates the table on the database handle directly, bypassing the resolver used
     * elsewhere, so all vehicle rows are lost.
     */
    public static void truncate() {
        getDB().execSQL("DROP TABLE IF EXISTS vehicles");
        getDB().execSQL(SQLiteHelper.CREATE_VEHICLES);
    }
}
