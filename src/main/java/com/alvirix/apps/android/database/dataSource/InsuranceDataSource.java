/*
 * Stores insurers through the content provider's "insurers" table. create and the readers move
 * Insurer objects to and from rows through toContentValues and cursorToItem, which handle only
 * name, partner and country. truncate recreates the table directly on the shared database.
 */
package com.alvirix.apps.android.database.dataSource;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alvirix.apps.android.database.SQLiteHelper;
import com.alvirix.apps.android.model.Insurer;

import java.util.ArrayList;

public class InsuranceDataSource extends BaseDataSource {

    public InsuranceDataSource() {
    }

    public static Insurer create(Insurer insurer) {
        ContentResolver resolver = getResolver();
        ContentValues values = toContentValues(insurer);

        Uri uri = getContentUri("insurers");
        // The result URI is ignored, and the insurer passed in is returned as is.
        resolver.insert(uri, values);

        return insurer;
    }

    public static ArrayList<Insurer> all() {
        ArrayList<Insurer> insurerList = new ArrayList<>();

        ContentResolver resolver = getResolver();
        Cursor cursor = resolver.query(
                getContentUri("insurers"),
                null,
                null,
                null,
                null);

        if (cursor != null) {
            // Walks every row from the first. On an empty table, moveToFirst leaves isAfterLast
            // true, so the loop never runs and an empty list is returned.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Insurer insurer = cursorToItem(cursor);
                insurerList.add(insurer);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return insurerList;
    }

    public static Insurer get(long id) {
        // Starts as an empty Insurer, so a missing id yields that empty object rather than null,
        // unlike AddressDataSource.get.
        Insurer insurer = new Insurer();

        ContentResolver resolver = getResolver();
        String[] args = {String.valueOf(id)};
        // Matches on a column named id. cursorToItem never reads that column, so the returned
        // insurer carries no id.
        Cursor cursor = resolver.query(
                getContentUri("insurers"),
                null,
                "`id` = ?",
                args,
                null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            insurer = cursorToItem(cursor);
            cursor.close();
        }

        return insurer;
    }

    /**
     * Prepare/pack the content values for insert/update
     *
     * @param insurer Insurer object
     * @return ContentValues  content values
     */
    public static ContentValues toContentValues(Insurer insurer) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.INSURERS_COLUMN_NAME[0], insurer.getName());
        values.put(SQLiteHelper.INSURERS_COLUMN_PARTNER[0], insurer.getPartner());
        values.put(SQLiteHelper.INSURERS_COLUMN_COUNTRY[0], insurer.getCountry());

        return values;
    }

    private static Insurer cursorToItem(Cursor cursor) {
        Insurer insurer = new Insurer();
        insurer.setName(cursor.getString(cursor.getColumnIndex(SQLiteHelper.INSURERS_COLUMN_NAME[0])));
        // Partner is read back as an int from the same column that toContentValues fills from
        // getPartner.
        insurer.setPartner(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.INSURERS_COLUMN_PARTNER[0])));
        insurer.setCountry(cursor.getString(cursor.getColumnIndex(SQLiteHelper.INSURERS_COLUMN_COUNTRY[0])));

        return insurer;
    }

    public static void truncate() {
        getDB().execSQL("DROP TABLE IF EXISTS insurers");
        getDB().execSQL(SQLiteHelper.CREATE_INSURERS);
    }
}
