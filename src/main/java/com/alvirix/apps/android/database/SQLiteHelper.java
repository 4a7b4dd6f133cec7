/*
 * Defines the on-device SQLite schema and builds or migrates it through SQLiteOpenHelper. The
 * tables hold the profile, insurers, vehicles, daily summaries, travels with their positions and
 * violations, cached addresses, subscriptions and logs. Each column is a public two-element array
 * of name and SQL type, and every CREATE TABLE string is concatenated from those arrays, so query
 * code can use the same names. getInstance hands out one shared helper built on the application
 * context. The framework then calls onCreate for an empty database, or onUpgrade when the stored
 * version is below DATABASE_VERSION. onUpgrade walks the version forward one step at a time, and
 * the versionN methods it calls mostly drop tables and rebuild them from the current CREATE
 * strings.
 */
package com.alvirix.apps.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * Extends SQLiteOpenHelper, so the framework opens the file named by DATABASE_NAME. It then picks
 * onCreate or onUpgrade by comparing the version stored in the file with DATABASE_VERSION.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = SQLiteHelper.class.getName();
    /**
     * Passed to SQLiteOpenHelper as given, with no extension added, so the database file carries
     * exactly this name.
     */
    private static final String DATABASE_NAME = "alvirix";
    /**
     * Raising this number makes the framework call onUpgrade on existing installs with the stored
     * and new values. Each number in between needs a case in onUpgrade's switch, because a step
     * with no matching case does nothing.
     */
    private static final int DATABASE_VERSION = 18;
    /**
     * Lazily created shared helper; only getInstance assigns it, and it does so while holding the
     * class lock.
     */
    private static SQLiteHelper sInstance;
    /**
     * The same _id name is a TEXT primary key in profile and an autoincrementing INTEGER in logs,
     * so its type depends on the table.
     */
    public static final String COLUMN_ID = BaseColumns._ID;
    /**
     * Index 0 is the column name and index 1 the SQL type, the layout every column array in this
     * class follows; only the logs table uses this one.
     */
    public static final String COLUMN_UUID[] = {"_uuid", " INTEGER"};

    public static final String TABLE_PROFILE = "profile";
    public static final String PROFILE_COLUMN_EMAIL[] = {"email", "TEXT"};
    public static final String PROFILE_COLUMN_ADDRESS[] = {"address", "TEXT"};
    public static final String PROFILE_COLUMN_POSTCODE[] = {"postcode", "TEXT"};
    public static final String PROFILE_COLUMN_STATE[] = {"state", "TEXT"};
    public static final String PROFILE_COLUMN_COUNTRY[] = {"country", "TEXT"};
    public static final String PROFILE_COLUMN_GENDER[] = {"gender", "TEXT"};
    public static final String PROFILE_COLUMN_PHONE_HOME[] = {"phone_home", "TEXT"};
    public static final String PROFILE_COLUMN_PHONE_MOBILE[] = {"phone_mobile", "TEXT"};
    public static final String PROFILE_COLUMN_FULLNAME[] = {"name", "TEXT"};
    public static final String PROFILE_COLUMN_CREATED_AT[] = {"created_at", "TEXT"};
    public static final String PROFILE_COLUMN_UPDATED_AT[] = {"updated_at", "TEXT"};
    public static final String PROFILE_COLUMN_PHONE_COUNTRY_CODE[] = {"phone_country_code", "TEXT"};
    public static final String PROFILE_COLUMN_BIRTHDAY[] = {"birthday", "TEXT"};
    public static final String PROFILE_COLUMN_PHOTO_URL[] = {"photo_url", "TEXT"};
    public static final String PROFILE_COLUMN_PHOTO_MARKER[] = {"photo_marker", "TEXT"};
    public static final String PROFILE_COLUMN_PHOTO_THUMB[] = {"photo_thumb", "TEXT"};
    public static final String PROFILE_COLUMN_FLEETS[] = {"fleets", "TEXT"};
    /**
     * Holds only the parenthesised column list, with no CREATE TABLE or table name, so it is
     * prefixed at CREATE_PROFILE. _id is a TEXT primary key, and since only an INTEGER primary key
     * aliases the rowid, SQLite does not assign it automatically. email is the only other NOT NULL
     * column.
     */
    private static final String CREATE_PROFILE_TABLE = "(" +
            COLUMN_ID + " TEXT PRIMARY KEY, " +
            PROFILE_COLUMN_EMAIL[0] + " " + PROFILE_COLUMN_EMAIL[1] + " NOT NULL," +
            PROFILE_COLUMN_ADDRESS[0] + " " + PROFILE_COLUMN_ADDRESS[1] + "," +
            PROFILE_COLUMN_POSTCODE[0] + " " + PROFILE_COLUMN_POSTCODE[1] + "," +
            PROFILE_COLUMN_STATE[0] + " " + PROFILE_COLUMN_STATE[1] + "," +
            PROFILE_COLUMN_COUNTRY[0] + " " + PROFILE_COLUMN_COUNTRY[1] + "," +
            PROFILE_COLUMN_GENDER[0] + " " + PROFILE_COLUMN_GENDER[1] + "," +
            PROFILE_COLUMN_PHONE_HOME[0] + " " + PROFILE_COLUMN_PHONE_HOME[1] + "," +
            PROFILE_COLUMN_PHONE_MOBILE[0] + " " + PROFILE_COLUMN_PHONE_MOBILE[1] + "," +
            PROFILE_COLUMN_FULLNAME[0] + " " + PROFILE_COLUMN_FULLNAME[1] + "," +
            PROFILE_COLUMN_CREATED_AT[0] + " " + PROFILE_COLUMN_CREATED_AT[1] + "," +
            PROFILE_COLUMN_UPDATED_AT[0] + " " + PROFILE_COLUMN_UPDATED_AT[1] + "," +
            PROFILE_COLUMN_PHONE_COUNTRY_CODE[0] + " " + PROFILE_COLUMN_PHONE_COUNTRY_CODE[1] + "," +
            PROFILE_COLUMN_BIRTHDAY[0] + " " + PROFILE_COLUMN_BIRTHDAY[1] + "," +
            PROFILE_COLUMN_PHOTO_URL[0] + " " + PROFILE_COLUMN_PHOTO_URL[1] + "," +
            PROFILE_COLUMN_PHOTO_MARKER[0] + " " + PROFILE_COLUMN_PHOTO_MARKER[1] + "," +
            PROFILE_COLUMN_PHOTO_THUMB[0] + " " + PROFILE_COLUMN_PHOTO_THUMB[1] + "," +
            PROFILE_COLUMN_FLEETS[0] + " " + PROFILE_COLUMN_FLEETS[1] +
            ");";
    /**
     * Run by onCreate, and again by version10 after it drops the profile table.
     */
    public static final String CREATE_PROFILE = "create table " + TABLE_PROFILE + CREATE_PROFILE_TABLE;


    public static final String TABLE_INSURERS = "insurers";
    public static final String INSURERS_COLUMN_NAME[] = {"name", "TEXT"};
    public static final String INSURERS_COLUMN_COUNTRY[] = {"country", "TEXT"};
    public static final String INSURERS_COLUMN_PARTNER[] = {"partner", "INTEGER"};
    /**
     * Keyed by name alone, so two insurers with the same name in different countries collide on
     * insert. partner is a required INTEGER, while country may be null.
     */
    public static final String CREATE_INSURERS = "create table " + TABLE_INSURERS + "("
            + INSURERS_COLUMN_NAME[0] + " " + INSURERS_COLUMN_NAME[1] + " NOT NULL,"
            + INSURERS_COLUMN_PARTNER[0] + " " + INSURERS_COLUMN_PARTNER[1] + " NOT NULL,"
            + INSURERS_COLUMN_COUNTRY[0] + " " + INSURERS_COLUMN_COUNTRY[1] + " ,"
            + "PRIMARY KEY(" + INSURERS_COLUMN_NAME[0] + "));";

    public static final String TABLE_VEHICLES = "vehicles";
    public static final String VEHICLE_COLUMN_VEHICLE_ID[] = {"vehicleId", "TEXT"};
    public static final String VEHICLE_COLUMN_USER_ID[] = {"userId", "TEXT"};
    public static final String VEHICLE_COLUMN_IMEI[] = {"imei", "TEXT"};
    public static final String VEHICLE_COLUMN_DESCRIPTION[] = {"description", "TEXT"};
    public static final String VEHICLE_COLUMN_VEHICLE_NUMBER[] = {"vehicleNumber", "TEXT"};
    public static final String VEHICLE_COLUMN_MANUFACTURER[] = {"manufacturer", "TEXT"};
    public static final String VEHICLE_COLUMN_MODEL[] = {"model", "TEXT"};
    public static final String VEHICLE_COLUMN_MODE[] = {"mode", "TEXT"};
    public static final String VEHICLE_COLUMN_AVATAR[] = {"avatar", "TEXT"};
    public static final String VEHICLE_COLUMN_MARKER[] = {"marker", "TEXT"};
    public static final String VEHICLE_COLUMN_TODAY_MAX_SPEED[] = {"todayMaxSpeed", "TEXT"};
    public static final String VEHICLE_COLUMN_ODOMETER[] = {"odometer", "TEXT"};
    public static final String VEHICLE_COLUMN_ENDS_AT[] = {"endsAt", "TEXT"};
    public static final String VEHICLE_COLUMN_TIME_ZONE[] = {"timezone", "TEXT"};
    public static final String VEHICLE_COLUMN_FEATURES[] = {"features", "TEXT"};
    public static final String VEHICLE_COLUMN_EARLIEST_DATE[] = {"earliestDate", "TEXT"};
    public static final String VEHICLE_COLUMN_INSURED_BY[] = {"insuredBy", "TEXT"};
    public static final String VEHICLE_COLUMN_INSURANCE_EXPIRY[] = {"insuredExpiry", "TEXT"};
    public static final String VEHICLE_COLUMN_ADDRESS[] = {"address", "TEXT"};
    public static final String VEHICLE_COLUMN_TRAVEL[] = {"travel", "TEXT"};
    public static final String VEHICLE_COLUMN_FUEL[] = {"fuel", "TEXT"};
    public static final String VEHICLE_COLUMN_POSITION_LATITUDE[] = {"position_latitude", "REAL"};
    public static final String VEHICLE_COLUMN_POSITION_LONGITUDE[] = {"position_longitude", "REAL"};
    public static final String VEHICLE_COLUMN_POSITION_SPEED[] = {"position_speed", "TEXT"};
    public static final String VEHICLE_COLUMN_POSITION_STATE[] = {"position_state", "TEXT"};
    public static final String VEHICLE_COLUMN_POSITION_IGNITION[] = {"position_ignition", "TEXT"};
    public static final String VEHICLE_COLUMN_POSITION_VOLTAGE[] = {"position_voltage", "TEXT"};
    public static final String VEHICLE_COLUMN_POSITION_GSM[] = {"position_gsm", "TEXT"};
    public static final String VEHICLE_COLUMN_POSITION_TRACKED_AT[] = {"position_trackedAt", "TEXT"};
    public static final String VEHICLE_COLUMN_SENSORS[] = {"sensors", "TEXT"};
    public static final String VEHICLE_COLUMN_FLEETS[] = {"fleets", "TEXT"};
    public static final String VEHICLE_COLUMN_LIVE_STATUS[] = {"live_status", "TEXT"};
    /**
     * Public column list without a table name, which version9 reuses to build vehicles_temp with
     * the same layout. The order differs from the declarations above: features and earliestDate
     * follow position_trackedAt, and live_status comes last. vehicleId is the NOT NULL primary
     * key. The explicit column lists in version9 are written out separately and do not follow
     * changes made here.
     */
    public static final String CREATE_VEHICLES_TABLE = "(" +
            VEHICLE_COLUMN_VEHICLE_ID[0] + " " + VEHICLE_COLUMN_VEHICLE_ID[1] + " NOT NULL," +
            VEHICLE_COLUMN_USER_ID[0] + " " + VEHICLE_COLUMN_USER_ID[1] + "," +
            VEHICLE_COLUMN_IMEI[0] + " " + VEHICLE_COLUMN_IMEI[1] + "," +
            VEHICLE_COLUMN_DESCRIPTION[0] + " " + VEHICLE_COLUMN_DESCRIPTION[1] + "," +
            VEHICLE_COLUMN_VEHICLE_NUMBER[0] + " " + VEHICLE_COLUMN_VEHICLE_NUMBER[1] + "," +
            VEHICLE_COLUMN_MANUFACTURER[0] + " " + VEHICLE_COLUMN_MANUFACTURER[1] + "," +
            VEHICLE_COLUMN_MODEL[0] + " " + VEHICLE_COLUMN_MODEL[1] + "," +
            VEHICLE_COLUMN_MODE[0] + " " + VEHICLE_COLUMN_MODE[1] + "," +
            VEHICLE_COLUMN_AVATAR[0] + " " + VEHICLE_COLUMN_AVATAR[1] + "," +
            VEHICLE_COLUMN_MARKER[0] + " " + VEHICLE_COLUMN_MARKER[1] + "," +
            VEHICLE_COLUMN_TODAY_MAX_SPEED[0] + " " + VEHICLE_COLUMN_TODAY_MAX_SPEED[1] + "," +
            VEHICLE_COLUMN_ODOMETER[0] + " " + VEHICLE_COLUMN_ODOMETER[1] + "," +
            VEHICLE_COLUMN_ENDS_AT[0] + " " + VEHICLE_COLUMN_ENDS_AT[1] + "," +
            VEHICLE_COLUMN_TIME_ZONE[0] + " " + VEHICLE_COLUMN_TIME_ZONE[1] + "," +
            VEHICLE_COLUMN_INSURED_BY[0] + " " + VEHICLE_COLUMN_INSURED_BY[1] + "," +
            VEHICLE_COLUMN_INSURANCE_EXPIRY[0] + " " + VEHICLE_COLUMN_INSURANCE_EXPIRY[1] + "," +
            VEHICLE_COLUMN_ADDRESS[0] + " " + VEHICLE_COLUMN_ADDRESS[1] + "," +
            VEHICLE_COLUMN_TRAVEL[0] + " " + VEHICLE_COLUMN_TRAVEL[1] + "," +
            VEHICLE_COLUMN_FUEL[0] + " " + VEHICLE_COLUMN_FUEL[1] + "," +
            VEHICLE_COLUMN_POSITION_LATITUDE[0] + " " + VEHICLE_COLUMN_POSITION_LATITUDE[1] + "," +
            VEHICLE_COLUMN_POSITION_LONGITUDE[0] + " " + VEHICLE_COLUMN_POSITION_LONGITUDE[1] + "," +
            VEHICLE_COLUMN_POSITION_SPEED[0] + " " + VEHICLE_COLUMN_POSITION_SPEED[1] + "," +
            VEHICLE_COLUMN_POSITION_STATE[0] + " " + VEHICLE_COLUMN_POSITION_STATE[1] + "," +
            VEHICLE_COLUMN_POSITION_IGNITION[0] + " " + VEHICLE_COLUMN_POSITION_IGNITION[1] + "," +
            VEHICLE_COLUMN_POSITION_VOLTAGE[0] + " " + VEHICLE_COLUMN_POSITION_VOLTAGE[1] + "," +
            VEHICLE_COLUMN_POSITION_GSM[0] + " " + VEHICLE_COLUMN_POSITION_GSM[1] + "," +
            VEHICLE_COLUMN_POSITION_TRACKED_AT[0] + " " + VEHICLE_COLUMN_POSITION_TRACKED_AT[1] + "," +
            VEHICLE_COLUMN_FEATURES[0] + " " + VEHICLE_COLUMN_FEATURES[1] + "," +
            VEHICLE_COLUMN_EARLIEST_DATE[0] + " " + VEHICLE_COLUMN_EARLIEST_DATE[1] + "," +
            VEHICLE_COLUMN_SENSORS[0] + " " + VEHICLE_COLUMN_SENSORS[1] + "," +
            VEHICLE_COLUMN_FLEETS[0] + " " + VEHICLE_COLUMN_FLEETS[1] + "," +
            VEHICLE_COLUMN_LIVE_STATUS[0] + " " + VEHICLE_COLUMN_LIVE_STATUS[1] + "" +
            ",PRIMARY KEY(" + VEHICLE_COLUMN_VEHICLE_ID[0] + "));";
    /**
     * Run by onCreate, and rebuilt by version7, version9, version10 and version11, each of which
     * drops the table first.
     */
    public static final String CREATE_VEHICLES = "create table " + TABLE_VEHICLES + CREATE_VEHICLES_TABLE;

    public static final String TABLE_SUMMARIES = "summaries";
    public static final String SUMMARY_COLUMN_VEHICLE_ID[] = {"vehicleId", "TEXT"};
    public static final String SUMMARY_COLUMN_DATE[] = {"date", "TEXT"};
    public static final String SUMMARY_COLUMN_DISTANCE[] = {"distance", "TEXT"};
    public static final String SUMMARY_COLUMN_DURATION[] = {"duration", "TEXT"};
    public static final String SUMMARY_COLUMN_IDLE_DURATION[] = {"idleDuration", "TEXT"};
    public static final String SUMMARY_COLUMN_MAX_SPEED[] = {"maxSpeed", "TEXT"};
    public static final String SUMMARY_COLUMN_TRIP[] = {"trip", "TEXT"};
    public static final String SUMMARY_COLUMN_SCORE[] = {"score", "TEXT"};
    /**
     * The composite key (date, vehicleId) allows one row per vehicle per date value, and because
     * date is TEXT the values are compared as strings. Every column except score is NOT NULL, so
     * an insert must supply the other seven.
     */
    public static final String CREATE_SUMMARIES = "create table " + TABLE_SUMMARIES + "("
            + SUMMARY_COLUMN_DATE[0] + " " + SUMMARY_COLUMN_DATE[1] + " NOT NULL,"
            + SUMMARY_COLUMN_VEHICLE_ID[0] + " " + SUMMARY_COLUMN_VEHICLE_ID[1] + " NOT NULL,"
            + SUMMARY_COLUMN_DISTANCE[0] + " " + SUMMARY_COLUMN_DISTANCE[1] + " NOT NULL,"
            + SUMMARY_COLUMN_DURATION[0] + " " + SUMMARY_COLUMN_DURATION[1] + " NOT NULL,"
            + SUMMARY_COLUMN_IDLE_DURATION[0] + " " + SUMMARY_COLUMN_IDLE_DURATION[1] + " NOT NULL,"
            + SUMMARY_COLUMN_MAX_SPEED[0] + " " + SUMMARY_COLUMN_MAX_SPEED[1] + " NOT NULL,"
            + SUMMARY_COLUMN_TRIP[0] + " " + SUMMARY_COLUMN_TRIP[1] + " NOT NULL,"
            + SUMMARY_COLUMN_SCORE[0] + " " + SUMMARY_COLUMN_SCORE[1] + ", "
            + "PRIMARY KEY(" + SUMMARY_COLUMN_DATE[0] + ", " + SUMMARY_COLUMN_VEHICLE_ID[0] + "));";


    public static final String TABLE_TRAVELS = "travels";
    public static final String TRAVEL_COLUMN_VEHICLE_ID[] = {"vehicleId", "TEXT"};
    public static final String TRAVEL_COLUMN_TRAVEL_ID[] = {"travelId", "TEXT"};
    public static final String TRAVEL_COLUMN_START_ID[] = {"start_id", "TEXT"};
    public static final String TRAVEL_COLUMN_START_LATITUDE[] = {"start_latitude", "REAL"};
    public static final String TRAVEL_COLUMN_START_LONGITUDE[] = {"start_longitude", "REAL"};
    public static final String TRAVEL_COLUMN_START_TRACKED_AT[] = {"start_trackedAt", "TEXT"};
    public static final String TRAVEL_COLUMN_END_ID[] = {"end_id", "TEXT"};
    public static final String TRAVEL_COLUMN_END_LATITUDE[] = {"end_latitude", "REAL"};
    public static final String TRAVEL_COLUMN_END_LONGITUDE[] = {"end_longitude", "REAL"};
    public static final String TRAVEL_COLUMN_END_TRACKED_AT[] = {"end_trackedAt", "TEXT"};
    public static final String TRAVEL_COLUMN_DISTANCE[] = {"distance", "TEXT"};
    public static final String TRAVEL_COLUMN_DURATION[] = {"duration", "TEXT"};
    public static final String TRAVEL_COLUMN_MAX_SPEED[] = {"maxSpeed", "TEXT"};
    public static final String TRAVEL_COLUMN_AVERAGE_SPEED[] = {"averageSpeed", "TEXT"};
    public static final String TRAVEL_COLUMN_IDLE_DURATION[] = {"idleDuration", "TEXT"};
    public static final String TRAVEL_COLUMN_SCORE[] = {"score", "TEXT"};
    /**
     * Keyed by (vehicleId, travelId), and travelId is not marked NOT NULL. SQLite lets a
     * non-INTEGER primary key column hold NULL and treats NULLs as distinct, so several travels of
     * one vehicle without a travelId can coexist. The start and end points each need an id, REAL
     * coordinates and a trackedAt. Distance, duration and speeds are TEXT, so ordering on them is
     * textual: "9" sorts after "10".
     */
    public static final String CREATE_TRAVELS = "create table " + TABLE_TRAVELS + "("
            + TRAVEL_COLUMN_VEHICLE_ID[0] + " " + TRAVEL_COLUMN_VEHICLE_ID[1] + " NOT NULL,"
            + TRAVEL_COLUMN_TRAVEL_ID[0] + " " + TRAVEL_COLUMN_TRAVEL_ID[1] + " , "
            + TRAVEL_COLUMN_START_ID[0] + " " + TRAVEL_COLUMN_START_ID[1] + " NOT NULL,"
            + TRAVEL_COLUMN_START_LATITUDE[0] + " " + TRAVEL_COLUMN_START_LATITUDE[1] + " NOT NULL,"
            + TRAVEL_COLUMN_START_LONGITUDE[0] + " " + TRAVEL_COLUMN_START_LONGITUDE[1] + " NOT NULL,"
            + TRAVEL_COLUMN_START_TRACKED_AT[0] + " " + TRAVEL_COLUMN_START_TRACKED_AT[1] + " NOT NULL,"
            + TRAVEL_COLUMN_END_ID[0] + " " + TRAVEL_COLUMN_END_ID[1] + " NOT NULL,"
            + TRAVEL_COLUMN_END_LATITUDE[0] + " " + TRAVEL_COLUMN_END_LATITUDE[1] + " NOT NULL,"
            + TRAVEL_COLUMN_END_LONGITUDE[0] + " " + TRAVEL_COLUMN_END_LONGITUDE[1] + " NOT NULL,"
            + TRAVEL_COLUMN_END_TRACKED_AT[0] + " " + TRAVEL_COLUMN_END_TRACKED_AT[1] + " NOT NULL,"
            + TRAVEL_COLUMN_DISTANCE[0] + " " + TRAVEL_COLUMN_DISTANCE[1] + " NOT NULL,"
            + TRAVEL_COLUMN_DURATION[0] + " " + TRAVEL_COLUMN_DURATION[1] + " NOT NULL,"
            + TRAVEL_COLUMN_MAX_SPEED[0] + " " + TRAVEL_COLUMN_MAX_SPEED[1] + " ,"
            + TRAVEL_COLUMN_AVERAGE_SPEED[0] + " " + TRAVEL_COLUMN_AVERAGE_SPEED[1] + " ,"
            + TRAVEL_COLUMN_IDLE_DURATION[0] + " " + TRAVEL_COLUMN_IDLE_DURATION[1] + " ,"
            + TRAVEL_COLUMN_SCORE[0] + " " + TRAVEL_COLUMN_SCORE[1] + ", "
            + "PRIMARY KEY(" + TRAVEL_COLUMN_VEHICLE_ID[0] + ", " + TRAVEL_COLUMN_TRAVEL_ID[0] + "));";

    public static final String TABLE_TRAVELS_POSITIONS = "travels_positions";
    public static final String TRAVELS_POSITION_COLUMN_VEHICLE_ID[] = {"vehicleId", "TEXT"};
    public static final String TRAVELS_POSITION_COLUMN_TRAVEL_ID[] = {"travelId", "TEXT"};
    public static final String TRAVELS_POSITION_COLUMN_ID[] = {"id", "TEXT"};
    public static final String TRAVELS_POSITION_COLUMN_LATITUDE[] = {"latitude", "REAL"};
    public static final String TRAVELS_POSITION_COLUMN_LONGITUDE[] = {"longitude", "REAL"};
    public static final String TRAVELS_POSITION_COLUMN_TRACKED_AT[] = {"trackedAt", "TEXT"};
    public static final String TRAVELS_POSITION_COLUMN_SPEED[] = {"speed", "TEXT"};
    /**
     * Holds one row per tracked point, keyed by (vehicleId, travelId, id), so the same point id
     * can appear under different travels. No foreign key is declared, so rows link to travels only
     * by matching vehicleId and travelId values, and deleting a travel leaves its positions in
     * place.
     */
    public static final String CREATE_TRAVELS_POSITIONS = "create table " + TABLE_TRAVELS_POSITIONS + "("
            + TRAVELS_POSITION_COLUMN_VEHICLE_ID[0] + " " + TRAVELS_POSITION_COLUMN_VEHICLE_ID[1] + " NOT NULL,"
            + TRAVELS_POSITION_COLUMN_TRAVEL_ID[0] + " " + TRAVELS_POSITION_COLUMN_TRAVEL_ID[1] + " ,"
            + TRAVELS_POSITION_COLUMN_ID[0] + " " + TRAVELS_POSITION_COLUMN_ID[1] + " NOT NULL,"
            + TRAVELS_POSITION_COLUMN_LATITUDE[0] + " " + TRAVELS_POSITION_COLUMN_LATITUDE[1] + " NOT NULL,"
            + TRAVELS_POSITION_COLUMN_LONGITUDE[0] + " " + TRAVELS_POSITION_COLUMN_LONGITUDE[1] + " NOT NULL,"
            + TRAVELS_POSITION_COLUMN_TRACKED_AT[0] + " " + TRAVELS_POSITION_COLUMN_TRACKED_AT[1] + " NOT NULL,"
            + TRAVELS_POSITION_COLUMN_SPEED[0] + " " + TRAVELS_POSITION_COLUMN_SPEED[1] + " ,"
            + "PRIMARY KEY(" + TRAVELS_POSITION_COLUMN_VEHICLE_ID[0] + ", "
            + TRAVELS_POSITION_COLUMN_TRAVEL_ID[0] + ", " + TRAVELS_POSITION_COLUMN_ID[0] + "));";

    public static final String TABLE_TRAVELS_VIOLATIONS = "travels_violations";
    public static final String TRAVELS_VIOLATION_COLUMN_VEHICLE_ID[] = {"vehicleId", "TEXT"};
    public static final String TRAVELS_VIOLATION_COLUMN_TRAVEL_ID[] = {"travelId", "TEXT"};
    public static final String TRAVELS_VIOLATION_COLUMN_POLICY_ID[] = {"policyId", "TEXT"};
    public static final String TRAVELS_VIOLATION_COLUMN_POLICY_TYPE[] = {"policyType", "TEXT"};
    public static final String TRAVELS_VIOLATION_COLUMN_DESCRIPTION[] = {"description", "TEXT"};
    public static final String TRAVELS_VIOLATION_COLUMN_ADDRESS[] = {"address", "TEXT"};
    public static final String TRAVELS_VIOLATION_COLUMN_DISTANCE[] = {"distance", "INTEGER"};
    public static final String TRAVELS_VIOLATION_COLUMN_DURATION[] = {"duration", "INTEGER"};
    public static final String TRAVELS_VIOLATION_COLUMN_LATITUDE[] = {"latitude", "REAL"};
    public static final String TRAVELS_VIOLATION_COLUMN_LONGITUDE[] = {"longitude", "REAL"};
    public static final String TRAVELS_VIOLATION_COLUMN_START_TIME[] = {"startTime", "TEXT"};
    public static final String TRAVELS_VIOLATION_COLUMN_END_TIME[] = {"endTime", "TEXT"};
    /**
     * Keyed by (vehicleId, travelId, policyId), so once travelId is set a travel holds at most one
     * row per policy, and a second violation of the same policy on that travel collides. Unlike in
     * travels, distance and duration are INTEGER here.
     */
    public static final String CREATE_TRAVELS_VIOLATIONS = "create table " + TABLE_TRAVELS_VIOLATIONS + "("
            + TRAVELS_VIOLATION_COLUMN_VEHICLE_ID[0] + " " + TRAVELS_VIOLATION_COLUMN_VEHICLE_ID[1] + " NOT NULL,"
            + TRAVELS_VIOLATION_COLUMN_TRAVEL_ID[0] + " " + TRAVELS_VIOLATION_COLUMN_TRAVEL_ID[1] + ","
            + TRAVELS_VIOLATION_COLUMN_POLICY_ID[0] + " " + TRAVELS_VIOLATION_COLUMN_POLICY_ID[1] + " NOT NULL,"
            + TRAVELS_VIOLATION_COLUMN_POLICY_TYPE[0] + " " + TRAVELS_VIOLATION_COLUMN_POLICY_TYPE[1] + ", "
            + TRAVELS_VIOLATION_COLUMN_DESCRIPTION[0] + " " + TRAVELS_VIOLATION_COLUMN_DESCRIPTION[1] + ", "
            + TRAVELS_VIOLATION_COLUMN_ADDRESS[0] + " " + TRAVELS_VIOLATION_COLUMN_ADDRESS[1] + ", "
            + TRAVELS_VIOLATION_COLUMN_DISTANCE[0] + " " + TRAVELS_VIOLATION_COLUMN_DISTANCE[1] + " NOT NULL, "
            + TRAVELS_VIOLATION_COLUMN_DURATION[0] + " " + TRAVELS_VIOLATION_COLUMN_DURATION[1] + " NOT NULL, "
            + TRAVELS_VIOLATION_COLUMN_LATITUDE[0] + " " + TRAVELS_VIOLATION_COLUMN_LATITUDE[1] + " NOT NULL, "
            + TRAVELS_VIOLATION_COLUMN_LONGITUDE[0] + " " + TRAVELS_VIOLATION_COLUMN_LONGITUDE[1] + " NOT NULL, "
            + TRAVELS_VIOLATION_COLUMN_START_TIME[0] + " " + TRAVELS_VIOLATION_COLUMN_START_TIME[1] + " NOT NULL, "
            + TRAVELS_VIOLATION_COLUMN_END_TIME[0] + " " + TRAVELS_VIOLATION_COLUMN_END_TIME[1] + " NOT NULL, "
            + "PRIMARY KEY(" + TRAVELS_VIOLATION_COLUMN_VEHICLE_ID[0] + ", " + TRAVELS_VIOLATION_COLUMN_TRAVEL_ID[0] + ", "
            + TRAVELS_VIOLATION_COLUMN_POLICY_ID[0] + "));";

    public static final String TABLE_ADDRESSES = "addresses";
    public static final String ADDRESS_COLUMN_LATITUDE[] = {"latitude", "REAL"};
    public static final String ADDRESS_COLUMN_LONGITUDE[] = {"longitude", "REAL"};
    public static final String ADDRESS_COLUMN_ADDRESS[] = {"address", "TEXT"};
    public static final String ADDRESS_COLUMN_TIMESTAMP[] = {"timestamp", "INTEGER"};
    /**
     * Caches one address string per coordinate pair. The key is the exact REAL latitude and
     * longitude, so 1.30001 and 1.30002 are separate rows, and a lookup only hits on an exact
     * match. timestamp is optional.
     */
    public static final String CREATE_ADDRESSES = "create table " + TABLE_ADDRESSES + "("
            + ADDRESS_COLUMN_LATITUDE[0] + " " + ADDRESS_COLUMN_LATITUDE[1] + " NOT NULL,"
            + ADDRESS_COLUMN_LONGITUDE[0] + " " + ADDRESS_COLUMN_LONGITUDE[1] + " NOT NULL,"
            + ADDRESS_COLUMN_ADDRESS[0] + " " + ADDRESS_COLUMN_ADDRESS[1] + " NOT NULL,"
            + ADDRESS_COLUMN_TIMESTAMP[0] + " " + ADDRESS_COLUMN_TIMESTAMP[1] + ","
            + "PRIMARY KEY(" + ADDRESS_COLUMN_LATITUDE[0] + ", " + ADDRESS_COLUMN_LONGITUDE[0] + "));";

    public static final String TABLE_SUBSCRIPTION = "subscriptions";
    public static final String SUBSCRIPTION_COLUMN_DEVICE_ID[] = {"device_id", "INTEGER"};
    public static final String SUBSCRIPTION_COLUMN_DEVICE_IMEI[] = {"device_imei", "TEXT"};
    public static final String SUBSCRIPTION_COLUMN_STATUS[] = {"status", "TEXT"};
    public static final String SUBSCRIPTION_COLUMN_VEHICLE_NUMBER[] = {"vehicle_number", "TEXT"};
    public static final String SUBSCRIPTION_COLUMN_DESCRIPTION[] = {"description", "TEXT"};
    public static final String SUBSCRIPTION_COLUMN_EXPIRED_AT[] = {"expired_at", "TEXT"};
    public static final String SUBSCRIPTION_COLUMN_SUBSCRIPTION[] = {"subscription", "TEXT"};
    public static final String SUBSCRIPTION_COLUMN_RESELLER[] = {"reseller", "INTEGER"};
    /**
     * device_id is declared INTEGER and is the only primary key column, which makes it an alias of
     * the rowid in SQLite. An insert without it therefore gets the next rowid, and it cannot hold
     * a non-integer value. Every other column is optional.
     */
    public static final String CREATE_SUBSCRIPTION = "create table " + TABLE_SUBSCRIPTION + "("
            + SUBSCRIPTION_COLUMN_DEVICE_ID[0] + " " + SUBSCRIPTION_COLUMN_DEVICE_ID[1] + " ,"
            + SUBSCRIPTION_COLUMN_DEVICE_IMEI[0] + " " + SUBSCRIPTION_COLUMN_DEVICE_IMEI[1] + " ,"
            + SUBSCRIPTION_COLUMN_STATUS[0] + " " + SUBSCRIPTION_COLUMN_STATUS[1] + " ,"
            + SUBSCRIPTION_COLUMN_VEHICLE_NUMBER[0] + " " + SUBSCRIPTION_COLUMN_VEHICLE_NUMBER[1] + " ,"
            + SUBSCRIPTION_COLUMN_DESCRIPTION[0] + " " + SUBSCRIPTION_COLUMN_DESCRIPTION[1] + " ,"
            + SUBSCRIPTION_COLUMN_EXPIRED_AT[0] + " " + SUBSCRIPTION_COLUMN_EXPIRED_AT[1] + " ,"
            + SUBSCRIPTION_COLUMN_SUBSCRIPTION[0] + " " + SUBSCRIPTION_COLUMN_SUBSCRIPTION[1] + " ,"
            + SUBSCRIPTION_COLUMN_RESELLER[0] + " " + SUBSCRIPTION_COLUMN_RESELLER[1] + " ,"
            + "PRIMARY KEY(" + SUBSCRIPTION_COLUMN_DEVICE_ID[0] + "));";

    public static final String TABLE_LOGS = "logs";
    public static final String LOGS_COLUMN_LEVEL[] = {"level", "TEXT"};
    public static final String LOGS_COLUMN_TAG[] = {"tag", "TEXT"};
    public static final String LOGS_COLUMN_MESSAGE[] = {"message", "TEXT"};
    public static final String LOGS_COLUMN_CREATED_AT[] = {"created_at", "TEXT"};
    /**
     * AUTOINCREMENT gives each log row an increasing _id that SQLite won't reuse after deletes.
     * Every other column, _uuid included, is NOT NULL, so an insert must supply all five.
     */
    public static final String CREATE_LOGS = "create table " + TABLE_LOGS + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_UUID[0] + " " + COLUMN_UUID[1] + " NOT NULL,"
            + LOGS_COLUMN_LEVEL[0] + " " + LOGS_COLUMN_LEVEL[1] + " NOT NULL,"
            + LOGS_COLUMN_TAG[0] + " " + LOGS_COLUMN_TAG[1] + " NOT NULL,"
            + LOGS_COLUMN_MESSAGE[0] + " " + LOGS_COLUMN_MESSAGE[1] + " NOT NULL,"
            + LOGS_COLUMN_CREATED_AT[0] + " " + LOGS_COLUMN_CREATED_AT[1] + " NOT NULL);";

    /**
     * Builds the helper on the first call and returns that same object afterwards, so the context
     * argument only matters the first time. The method is synchronized so two threads calling at
     * once can't create two helpers for one file. The static field keeps the application context,
     * not the caller's, so it never holds a short-lived Activity.
     */
    public static synchronized SQLiteHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SQLiteHelper(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * A null cursor factory means the framework's default cursors are used. Nothing is opened
     * here: onCreate or onUpgrade runs on the first getReadableDatabase or getWritableDatabase
     * call.
     */
    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database has no schema yet, and builds every table straight at the latest
     * layout, so a fresh install never passes through onUpgrade. No table declares a foreign key,
     * so the statements can run in any order. A new table has to be added both here and in an
     * upgrade step, or existing installs won't get it.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.d(TAG, "onCreate");
        database.execSQL(CREATE_PROFILE);
        database.execSQL(CREATE_INSURERS);
        database.execSQL(CREATE_SUMMARIES);
        database.execSQL(CREATE_TRAVELS);
        database.execSQL(CREATE_TRAVELS_POSITIONS);
        database.execSQL(CREATE_TRAVELS_VIOLATIONS);
        database.execSQL(CREATE_ADDRESSES);
        database.execSQL(CREATE_SUBSCRIPTION);
        database.execSQL(CREATE_VEHICLES);
        database.execSQL(CREATE_LOGS);
    }

    /**
     * Applies every step from oldVersion+1 through newVersion in order. The log line comes before
     * the loop because the loop increments oldVersion in place. For example, going from 8 to 18
     * runs version9 once, version10 six times (steps 10 to 15), version11 once (step 16) and
     * version12 twice (steps 17 and 18). After 9, the method names no longer match the schema
     * numbers.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        // Because of the pre-increment, the first step is oldVersion+1, so no step 1 case is
        // needed, and the last step run equals newVersion.
        while (++oldVersion <= newVersion) {
            switch (oldVersion) {
                case 2:
                    version2(database);
                    break;
                case 3:
                    version3(database);
                    break;
                case 4:
                    version4(database);
                    break;
                case 5:
                    version5(database);
                    break;
                case 6:
                    version6(database);
                    break;
                case 7:
                    version7(database);
                    break;
                case 8:
                    version8(database);
                    break;
                case 9:
                    version9(database);
                    break;
                // Steps 10 through 15 all call version10. A database at 9 has vehicles and profile
                // dropped and rebuilt six times, which ends in the same empty tables as a single
                // run.
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    version10(database);
                    break;
                case 16:
                    version11(database);
                    break;
                // Steps 17 and 18 both rebuild subscriptions, so a database at 16 has that table
                // emptied twice and ends with the current layout.
                case 17:
                case 18:
                    version12(database);
                    break;
            }
        }
    }

    /**
     * Like the other drop-and-create steps, this discards every row and rebuilds from the current
     * CREATE string, not the layout that existed at this step. DROP TABLE IF EXISTS keeps the step
     * from failing when the table was never created.
     */
    public void version2(SQLiteDatabase database) {
        Log.d(TAG, "version2");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_SUMMARIES);
        database.execSQL(CREATE_SUMMARIES);
    }

    /**
     * Rebuilds all three travel tables together and empties them, so no positions or violations
     * survive without their travels.
     */
    public void version3(SQLiteDatabase database) {
        Log.d(TAG, "version3");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_TRAVELS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_TRAVELS_POSITIONS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_TRAVELS_VIOLATIONS);
        database.execSQL(CREATE_TRAVELS);
        database.execSQL(CREATE_TRAVELS_POSITIONS);
        database.execSQL(CREATE_TRAVELS_VIOLATIONS);
    }

    /**
     * Runs the same statements as version3 as its own step, so a database already at 3 still has
     * the travel tables rebuilt when it moves to 4.
     */
    public void version4(SQLiteDatabase database) {
        Log.d(TAG, "version4");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_TRAVELS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_TRAVELS_POSITIONS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_TRAVELS_VIOLATIONS);
        database.execSQL(CREATE_TRAVELS);
        database.execSQL(CREATE_TRAVELS_POSITIONS);
        database.execSQL(CREATE_TRAVELS_VIOLATIONS);
    }

    /**
     * Empties the address cache and recreates it with the (latitude, longitude) key.
     */
    public void version5(SQLiteDatabase database) {
        Log.d(TAG, "version5");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_ADDRESSES);
        database.execSQL(CREATE_ADDRESSES);
    }

    /**
     * Dropping first lets the step work whether or not subscriptions already exists; any stored
     * rows are lost.
     */
    public void version6(SQLiteDatabase database) {
        Log.d(TAG, "version6");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBSCRIPTION);
        database.execSQL(CREATE_SUBSCRIPTION);
    }

    /**
     * Rebuilds vehicles empty. On an upgrade that passes both this step and version9, version9
     * copies from this new table and has no rows to move.
     */
    public void version7(SQLiteDatabase database) {
        Log.d(TAG, "version7");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_VEHICLES);
        database.execSQL(CREATE_VEHICLES);
    }

    /**
     * Recreates logs with its AUTOINCREMENT key; stored log rows are lost.
     */
    public void version8(SQLiteDatabase database) {
        Log.d(TAG, "version8");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGS);
        database.execSQL(CREATE_LOGS);
    }

    /**
     * Rebuilds vehicles while keeping its rows. It copies the listed columns into vehicles_temp,
     * recreates vehicles, copies everything back and drops the temp table. All of this runs in one
     * transaction, so a failure part-way leaves none of it committed.
     */
    public void version9(SQLiteDatabase database) {
        Log.d(TAG, "version9");
        database.beginTransaction();
        try {
            // Clears any temp table left behind so the CREATE TABLE below can't fail on an
            // existing name.
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_VEHICLES + "_temp");
            database.execSQL("CREATE TABLE " + TABLE_VEHICLES + "_temp " + CREATE_VEHICLES_TABLE);
            // The lists leave out fuel and live_status, so copied rows get NULL in both. Every
            // listed name must exist in the current vehicles table, or the SELECT throws and the
            // transaction is never marked successful.
            database.execSQL("INSERT INTO " + TABLE_VEHICLES + "_temp ("
                    + VEHICLE_COLUMN_VEHICLE_ID[0] + ", "
                    + VEHICLE_COLUMN_USER_ID[0] + ", "
                    + VEHICLE_COLUMN_IMEI[0] + ", "
                    + VEHICLE_COLUMN_DESCRIPTION[0] + ", "
                    + VEHICLE_COLUMN_VEHICLE_NUMBER[0] + ", "
                    + VEHICLE_COLUMN_MANUFACTURER[0] + ", "
                    + VEHICLE_COLUMN_MODEL[0] + ", "
                    + VEHICLE_COLUMN_MODE[0] + ", "
                    + VEHICLE_COLUMN_AVATAR[0] + ", "
                    + VEHICLE_COLUMN_MARKER[0] + ", "
                    + VEHICLE_COLUMN_TODAY_MAX_SPEED[0] + ", "
                    + VEHICLE_COLUMN_ODOMETER[0] + ", "
                    + VEHICLE_COLUMN_ENDS_AT[0] + ", "
                    + VEHICLE_COLUMN_TIME_ZONE[0] + ", "
                    + VEHICLE_COLUMN_INSURED_BY[0] + ", "
                    + VEHICLE_COLUMN_INSURANCE_EXPIRY[0] + ", "
                    + VEHICLE_COLUMN_ADDRESS[0] + ", "
                    + VEHICLE_COLUMN_TRAVEL[0] + ", "
                    + VEHICLE_COLUMN_POSITION_LATITUDE[0] + ", "
                    + VEHICLE_COLUMN_POSITION_LONGITUDE[0] + ", "
                    + VEHICLE_COLUMN_POSITION_SPEED[0] + ", "
                    + VEHICLE_COLUMN_POSITION_STATE[0] + ", "
                    + VEHICLE_COLUMN_POSITION_IGNITION[0] + ", "
                    + VEHICLE_COLUMN_POSITION_VOLTAGE[0] + ", "
                    + VEHICLE_COLUMN_POSITION_GSM[0] + ", "
                    + VEHICLE_COLUMN_POSITION_TRACKED_AT[0] + ", "
                    + VEHICLE_COLUMN_FEATURES[0] + ", "
                    + VEHICLE_COLUMN_EARLIEST_DATE[0] + ", "
                    + VEHICLE_COLUMN_SENSORS[0] + ","
                    + VEHICLE_COLUMN_FLEETS[0] + ") "
                    + "SELECT "
                    + VEHICLE_COLUMN_VEHICLE_ID[0] + ", "
                    + VEHICLE_COLUMN_USER_ID[0] + ", "
                    + VEHICLE_COLUMN_IMEI[0] + ", "
                    + VEHICLE_COLUMN_DESCRIPTION[0] + ", "
                    + VEHICLE_COLUMN_VEHICLE_NUMBER[0] + ", "
                    + VEHICLE_COLUMN_MANUFACTURER[0] + ", "
                    + VEHICLE_COLUMN_MODEL[0] + ", "
                    + VEHICLE_COLUMN_MODE[0] + ", "
                    + VEHICLE_COLUMN_AVATAR[0] + ", "
                    + VEHICLE_COLUMN_MARKER[0] + ", "
                    + VEHICLE_COLUMN_TODAY_MAX_SPEED[0] + ", "
                    + VEHICLE_COLUMN_ODOMETER[0] + ", "
                    + VEHICLE_COLUMN_ENDS_AT[0] + ", "
                    + VEHICLE_COLUMN_TIME_ZONE[0] + ", "
                    + VEHICLE_COLUMN_INSURED_BY[0] + ", "
                    + VEHICLE_COLUMN_INSURANCE_EXPIRY[0] + ", "
                    + VEHICLE_COLUMN_ADDRESS[0] + ", "
                    + VEHICLE_COLUMN_TRAVEL[0] + ", "
                    + VEHICLE_COLUMN_POSITION_LATITUDE[0] + ", "
                    + VEHICLE_COLUMN_POSITION_LONGITUDE[0] + ", "
                    + VEHICLE_COLUMN_POSITION_SPEED[0] + ", "
                    + VEHICLE_COLUMN_POSITION_STATE[0] + ", "
                    + VEHICLE_COLUMN_POSITION_IGNITION[0] + ", "
                    + VEHICLE_COLUMN_POSITION_VOLTAGE[0] + ", "
                    + VEHICLE_COLUMN_POSITION_GSM[0] + ", "
                    + VEHICLE_COLUMN_POSITION_TRACKED_AT[0] + ", "
                    + VEHICLE_COLUMN_FEATURES[0] + ", "
                    + VEHICLE_COLUMN_EARLIEST_DATE[0] + ", "
                    + VEHICLE_COLUMN_SENSORS[0] + ","
                    + VEHICLE_COLUMN_FLEETS[0] + " "
                    + "FROM " + TABLE_VEHICLES);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_VEHICLES);
            database.execSQL(CREATE_VEHICLES);
            // SELECT * copies columns by position. That lines up only because vehicles and
            // vehicles_temp were both built from CREATE_VEHICLES_TABLE and share its column order.
            database.execSQL("INSERT INTO " + TABLE_VEHICLES + " SELECT * FROM " + TABLE_VEHICLES + "_temp");
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_VEHICLES + "_temp");
            // Reached only if every statement above succeeded; without this call, endTransaction
            // rolls the work back.
            database.setTransactionSuccessful();
        } finally {
            // Always ends the transaction, committing only if setTransactionSuccessful was
            // reached; an exception still propagates to onUpgrade's caller.
            database.endTransaction();
        }
    }

    /**
     * Drops and recreates both vehicles and profile and discards their rows. onUpgrade maps steps
     * 10 through 15 here, so one upgrade may run it several times, with the same end state each
     * time.
     */
    public void version10(SQLiteDatabase database) {
        Log.d(TAG, "version10");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_VEHICLES);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
        database.execSQL(CREATE_VEHICLES);
        database.execSQL(CREATE_PROFILE);
    }

    /**
     * Called for step 16; rebuilds vehicles empty from the current CREATE string.
     */
    public void version11(SQLiteDatabase database) {
        Log.d(TAG, "version11");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_VEHICLES);
        database.execSQL(CREATE_VEHICLES);
    }

    /**
     * Called for steps 17 and 18; empties subscriptions and rebuilds it with device_id as the
     * rowid-alias key.
     */
    public void version12(SQLiteDatabase database) {
        Log.d(TAG, "version12");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBSCRIPTION);
        database.execSQL(CREATE_SUBSCRIPTION);
    }
}
