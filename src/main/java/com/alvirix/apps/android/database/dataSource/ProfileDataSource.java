/*
 * Keeps the user profile in the provider's "profile" table as a single-record cache. create
 * inserts, update rewrites the row whose _id equals the profile id, and get reads the first row
 * back. toContentValues and cursorToItem are the two halves of the mapping: they flatten the
 * avatar into three photo columns and the fleets list into one JSON string, then rebuild both on
 * read. truncate drops and recreates the table on the shared database.
 */
package com.alvirix.apps.android.database.dataSource;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvirix.apps.android.database.SQLiteHelper;
import com.alvirix.apps.android.model.Avatar;
import com.alvirix.apps.android.model.Fleet;
import com.alvirix.apps.android.model.Profile;

import java.lang.reflect.Type;
import java.util.List;

public class ProfileDataSource extends BaseDataSource {

    public ProfileDataSource() {
    }

    public static Profile create(Profile profile) {
        ContentResolver resolver = getResolver();
        ContentValues values = toContentValues(profile);

        Uri uri = getContentUri("profile");
        // The provider inserts with replace-on-conflict, so a row that clashes on a unique column
        // such as _id, if the schema declares one, is replaced rather than rejected.
        resolver.insert(uri, values);
        return profile;
    }

    public static Profile get() {
        Profile profile;

        ContentResolver resolver = getResolver();
        Cursor cursor = resolver.query(
                getContentUri("profile"),
                null,
                null,
                null,
                null);

        // Returns null when the table is empty; with several rows, only the first is read.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            profile = cursorToItem(cursor);
            cursor.close();
        } else {
            profile = null;
        }

        return profile;
    }

    public static Profile update(Profile profile) {
        ContentResolver resolver = getResolver();
        ContentValues values = toContentValues(profile);

        // Selects the row by the string id. If no row has that id, update changes nothing, and the
        // affected-row count is discarded.
        String[] args = {profile.getId()};

        Uri uri = getContentUri("profile");
        resolver.update(uri, values, "_id = ?", args);

        return profile;
    }

    /**
     * Prepare/pack the content values for insert/update
     *
     * @param profile Profile object
     * @return ContentValues  content values
     */
    public static ContentValues toContentValues(Profile profile) {
        ContentValues values = new ContentValues();
        // The id is written into _id so that update can find the row again by its "_id = ?"
        // selection.
        values.put("_id", profile.getId());
        values.put(SQLiteHelper.PROFILE_COLUMN_EMAIL[0], profile.getEmail());
        values.put(SQLiteHelper.PROFILE_COLUMN_ADDRESS[0], profile.getAddress());
        values.put(SQLiteHelper.PROFILE_COLUMN_POSTCODE[0], profile.getPostcode());
        values.put(SQLiteHelper.PROFILE_COLUMN_STATE[0], profile.getState());
        values.put(SQLiteHelper.PROFILE_COLUMN_COUNTRY[0], profile.getCountry());
        values.put(SQLiteHelper.PROFILE_COLUMN_GENDER[0], profile.getGender());
        values.put(SQLiteHelper.PROFILE_COLUMN_PHONE_HOME[0], profile.getPhoneHome());
        values.put(SQLiteHelper.PROFILE_COLUMN_PHONE_MOBILE[0], profile.getPhoneMobile());
        values.put(SQLiteHelper.PROFILE_COLUMN_FULLNAME[0], profile.getFullName());
        values.put(SQLiteHelper.PROFILE_COLUMN_CREATED_AT[0], profile.getCreatedAt());
        values.put(SQLiteHelper.PROFILE_COLUMN_UPDATED_AT[0], profile.getUpdatedAt());
        values.put(SQLiteHelper.PROFILE_COLUMN_PHONE_COUNTRY_CODE[0], profile.getPhoneCountryCode());
        values.put(SQLiteHelper.PROFILE_COLUMN_BIRTHDAY[0], profile.getBirthDate());

        // Without an avatar the three photo columns are left out, so an update keeps their old
        // values and an insert leaves them unset.
        if (profile.getAvatar() != null) {
            values.put(SQLiteHelper.PROFILE_COLUMN_PHOTO_URL[0], profile.getAvatar().getUrl());
            values.put(SQLiteHelper.PROFILE_COLUMN_PHOTO_MARKER[0], profile.getAvatar().getMarker());
            values.put(SQLiteHelper.PROFILE_COLUMN_PHOTO_THUMB[0], profile.getAvatar().getThumb());
        }

        // Fleets are stored as one Gson JSON array string; two fleets become a two-element array.
        // Without fleets the column is left out, as with the avatar.
        if (profile.getFleets() != null) {
            Gson gson = new Gson();
            String fleet = gson.toJson(profile.getFleets());
            values.put(SQLiteHelper.PROFILE_COLUMN_FLEETS[0], fleet);
        }

        return values;
    }

    private static Profile cursorToItem(Cursor cursor) {
        Profile profile = new Profile();
        profile.setId(cursor.getString(cursor.getColumnIndex("_id")));
        profile.setEmail(cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_EMAIL[0])));
        profile.setAddress(cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_ADDRESS[0])));
        profile.setPostcode(cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_POSTCODE[0])));
        profile.setState(cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_STATE[0])));
        profile.setCountry(cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_COUNTRY[0])));
        profile.setGender(cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_GENDER[0])));
        profile.setPhoneHome(cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_PHONE_HOME[0])));
        profile.setPhoneMobile(cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_PHONE_MOBILE[0])));
        profile.setFullName(cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_FULLNAME[0])));
        profile.setCreatedAt(cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_CREATED_AT[0])));
        profile.setUpdatedAt(cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_UPDATED_AT[0])));
        profile.setPhoneCountryCode(cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_PHONE_COUNTRY_CODE[0])));
        profile.setBirthDate(cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_BIRTHDAY[0])));

        /*
         * Avatar
         */
        String photoUrl = cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_PHOTO_URL[0]));
        String photoMarker = cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_PHOTO_MARKER[0]));
        String photoThumb = cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_PHOTO_THUMB[0]));

        // An avatar is rebuilt only when at least one photo column is non-null; otherwise the
        // profile's avatar stays unset.
        if (photoUrl != null || photoMarker != null || photoThumb != null) {
            Avatar avatar = new Avatar();
            avatar.setUrl(photoUrl);
            avatar.setMarker(photoMarker);
            avatar.setThumb(photoThumb);
            profile.setAvatar(avatar);
        }

        /*
         * Fleets
         */
        try {
            // A null column makes Gson return null, so fleets become null. A missing column or
            // malformed JSON throws, the empty catch swallows the exception, and fleets stay
            // unset.
            String fleet = cursor.getString(cursor.getColumnIndex(SQLiteHelper.PROFILE_COLUMN_FLEETS[0]));

            Gson gson = new Gson();
            // The TypeToken keeps the List<Fleet> element type, so entries decode as Fleet objects
            // rather than maps.
            Type type = new TypeToken<List<Fleet>>() {
            }.getType();
            List<Fleet> list = gson.fromJson(fleet, type);

            profile.setFleets(list);
        } catch (Exception e) {
        }

        return profile;
    }

    public static void truncate() {
        // Uses the shared writable database directly; recreating the table from
        // SQLiteHelper.CREATE_PROFILE empties the cached profile.
        getDB().execSQL("DROP TABLE IF EXISTS profile");
        getDB().execSQL(SQLiteHelper.CREATE_PROFILE);
    }
}
