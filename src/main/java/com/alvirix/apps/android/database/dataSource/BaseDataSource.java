/*
 * Holds the static state that every data source shares. init stores the SQLiteHelper and
 * ContentResolver, and subclasses use the resolver and getContentUri for provider calls. getDB
 * lazily opens one writable database for direct SQL such as table rebuilds. init must run before
 * any of these, and truncateAll rebuilds each listed table in turn.
 */
package com.alvirix.apps.android.database.dataSource;

import android.content.ContentResolver;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.alvirix.apps.android.database.DBContentProvider;
import com.alvirix.apps.android.database.SQLiteHelper;
import com.alvirix.apps.android.utilities.logger.LogDataSource;

public class BaseDataSource {

    private static final String TAG = BaseDataSource.class.getSimpleName();

    // Database fields
    private static SQLiteHelper dbHelper;
    private static ContentResolver resolver;
    private static SQLiteDatabase database;

    public static void init(Context context) {
        dbHelper = SQLiteHelper.getInstance(context);
        resolver = context.getContentResolver();
    }

    public static void open() throws SQLException {
        // Does nothing before init, leaving database null, so getDB then returns null.
        if (dbHelper != null) {
            if (database == null || !database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
        }
    }

    public static void close() {
        if( database == null) {
            return;
        }
        database.close();
        // Clearing the field makes the next getDB reopen the database instead of reusing a closed
        // handle.
        database = null;
    }

    public static SQLiteDatabase getDB() {
        if (database == null || !database.isOpen()) {
            open();
        }
        return database;
    }
    public static SQLiteDatabase getReadableDB() {
        return dbHelper.getReadableDatabase();
    }

    protected static ContentResolver getResolver() {
        return resolver;
    }

    protected static Uri getContentUri(String table) {
        // Appends the table name to the provider authority, so "insurers" gives CONTENT_URI plus
        // "/insurers", which the provider turns back into the table name.
        return Uri.withAppendedPath(DBContentProvider.CONTENT_URI, table);
    }

    public static void truncateAll() {
        ProfileDataSource.truncate();
        InsuranceDataSource.truncate();
        SummaryDataSource.truncate();
        TravelsDataSource.truncate();
        TravelsPositionDataSource.truncate();
        TravelsViolationDataSource.truncate();
        AddressDataSource.truncate();
        SubscriptionDataSource.truncate();
        VehicleDataSource.truncate();
        LogDataSource.truncate();
    }
}
