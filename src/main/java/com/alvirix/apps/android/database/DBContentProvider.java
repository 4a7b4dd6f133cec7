/*
 * Exposes the app's SQLite tables through a content provider in which the URI path names the
 * table. Each of query, insert, update and delete turns the URI into a table name with
 * getTableName and takes a database from the SQLiteHelper set in onCreate. It then passes the
 * caller's selection, arguments and values straight to SQLiteDatabase.
 */
package com.alvirix.apps.android.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DBContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.alvirix.apps.android.provider.db";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    SQLiteHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Every operation below opens its database from this shared helper, so onCreate must have
        // run before any call.
        dbHelper = SQLiteHelper.getInstance(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(tableName, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        String tableName = getTableName(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Inserts with CONFLICT_REPLACE, so a row that clashes on a unique column is deleted and
        // replaced instead of making the insert fail.
        long id = db.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        // The new row id is appended to CONTENT_URI itself, not to the table URI. Row id 7 gives
        // CONTENT_URI plus "/7", and a failed insert (id -1) gives "/-1".
        return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = getTableName(uri);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update(tableName, contentValues, selection, selectionArgs);
    }

    // The table name is the URI path without slashes
    public static String getTableName(Uri uri) {
        String path = uri.getPath();
        // Strips every slash, so "/addresses" gives "addresses", while a nested path such as
        // "/a/b" would become "ab".
        return path.replace("/", "");
    }
}
