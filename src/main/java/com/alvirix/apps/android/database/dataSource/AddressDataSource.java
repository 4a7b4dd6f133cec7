/*
 * Caches geocoded addresses keyed by latitude and longitude. create packs a LocalAddress into
 * ContentValues and inserts it through the content provider at the "addresses" URI. get queries
 * that URI for an exact coordinate match and unpacks the row, and truncate rebuilds the table
 * directly on the database. Reads and writes need BaseDataSource.init to have set the resolver
 * first.
 */
package com.alvirix.apps.android.database.dataSource;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alvirix.apps.android.database.SQLiteHelper;
import com.alvirix.apps.android.model.LocalAddress;

public class AddressDataSource extends BaseDataSource {

    public AddressDataSource() {
    }

    public static LocalAddress create(LocalAddress address) {
        ContentResolver resolver = getResolver();
        ContentValues values = toContentValues(address);

        Uri uri = getContentUri("addresses");
        // The provider inserts with replace-on-conflict. The returned URI is ignored, and the same
        // object is handed back unchanged.
        resolver.insert(uri, values);

        return address;
    }

    public static LocalAddress get(double latitude, double longitude) {
        LocalAddress address = null;

        ContentResolver resolver = getResolver();
        // Coordinates bind as their Java string forms (51.5 becomes "51.5") and must equal the
        // stored values exactly to match.
        String[] args = {
                String.valueOf(latitude),
                String.valueOf(longitude)
        };
        Cursor cursor = resolver.query(
                getContentUri("addresses"),
                null,
                SQLiteHelper.ADDRESS_COLUMN_LATITUDE[0] + " = ? AND "
                        + SQLiteHelper.ADDRESS_COLUMN_LONGITUDE[0] + " = ?",
                args,
                null);

        if (cursor != null) {
            cursor.moveToFirst();

            // With no matching row the cursor is empty and null is returned; if several rows
            // match, only the first is used.
            if (cursor.getCount() > 0) {
                address = cursorToItem(cursor);
            }

            cursor.close();
        }

        return address;
    }

    /**
     * Prepare/pack the content values for insert/update
     *
     * @param address Address object
     * @return ContentValues  content values
     */
    public static ContentValues toContentValues(LocalAddress address) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.ADDRESS_COLUMN_LATITUDE[0], address.getLatitude());
        values.put(SQLiteHelper.ADDRESS_COLUMN_LONGITUDE[0], address.getLongitude());
        values.put(SQLiteHelper.ADDRESS_COLUMN_ADDRESS[0], address.getAddress());
        values.put(SQLiteHelper.ADDRESS_COLUMN_TIMESTAMP[0], address.getTimestamp());

        return values;
    }

    private static LocalAddress cursorToItem(Cursor cursor) {
        LocalAddress address = new LocalAddress();
        address.setLatitude(cursor.getDouble(cursor.getColumnIndex(SQLiteHelper.ADDRESS_COLUMN_LATITUDE[0])));
        address.setLongitude(cursor.getDouble(cursor.getColumnIndex(SQLiteHelper.ADDRESS_COLUMN_LONGITUDE[0])));
        address.setAddress(cursor.getString(cursor.getColumnIndex(SQLiteHelper.ADDRESS_COLUMN_ADDRESS[0])));
        address.setTimestamp(cursor.getLong(cursor.getColumnIndex(SQLiteHelper.ADDRESS_COLUMN_TIMESTAMP[0])));

        return address;
    }

    public static void truncate() {
        // Runs on the shared writable database rather than through the provider. Dropping the
        // table and recreating it with SQLiteHelper.CREATE_ADDRESSES removes all rows.
        getDB().execSQL("DROP TABLE IF EXISTS addresses");
        getDB().execSQL(SQLiteHelper.CREATE_ADDRESSES);
    }
}
