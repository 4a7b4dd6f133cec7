/*
 * Stores and reads Subscription rows in the subscriptions table, using the resolver from
 * getResolver() and the URI from getContentUri("subscriptions"). Writes go through toContentValues
 * and reads through cursorToItem, which mirror each other column by column. The reseller flag is
 * stored as 1 or 0, and the SubscriptionDetail as a Gson JSON string. truncate works on getDB()
 * directly, dropping the table and recreating it from SQLiteHelper.CREATE_SUBSCRIPTION.
 */
package com.alvirix.apps.android.database.dataSource;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.alvirix.apps.android.database.SQLiteHelper;
import com.alvirix.apps.android.model.subscription.Subscription;
import com.alvirix.apps.android.model.subscription.SubscriptionDetail;

import java.util.ArrayList;

import static com.alvirix.apps.android.database.SQLiteHelper.*;

public class SubscriptionDataSource extends BaseDataSource {

    /**
     * Inserts the mapped row and returns the same object; the result of insert is ignored, so
     * nothing from the stored row is copied back into item.
     */
    public static Subscription create(Subscription item) {
        getResolver().insert(getContentUri("subscriptions"), toContentValues(item));
        return item;
    }

    /**
     * Reads every row, with no selection and no order. On an empty table moveToFirst leaves the
     * cursor after the last row, so the loop is skipped and an empty list is returned; a null
     * cursor also gives an empty list.
     */
    public static ArrayList<Subscription> all() {
        ArrayList<Subscription> data = new ArrayList<>();
        Cursor cursor = getResolver().query(getContentUri("subscriptions"), null, null, null, null);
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
     * When the cursor is null or has no rows, this returns a freshly built empty Subscription,
     * never null. When several rows match the device id and IMEI, only the first is mapped.
     */
    public static Subscription get (int deviceId, String imei) {
        Subscription subscription = new Subscription();

        String[] args = new String[]{ String.valueOf(deviceId), imei };
        String selection = SQLiteHelper.SUBSCRIPTION_COLUMN_DEVICE_ID[0] + " = ? AND " + SQLiteHelper.SUBSCRIPTION_COLUMN_DEVICE_IMEI[0] + " = ? ";
        Cursor cursor = getResolver().query(getContentUri("subscriptions"), null, selection, args, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            subscription = cursorToItem(cursor);
        }
        if (cursor != null)
            cursor.close();

        return subscription;
    }

    public static ContentValues toContentValues(Subscription subscription) {
        ContentValues values = new ContentValues();
        values.put(SUBSCRIPTION_COLUMN_DEVICE_ID[0], subscription.getDeviceId());
        values.put(SUBSCRIPTION_COLUMN_DEVICE_IMEI[0], subscription.getDeviceImei());
        values.put(SUBSCRIPTION_COLUMN_STATUS[0], subscription.getStatus());
        values.put(SUBSCRIPTION_COLUMN_VEHICLE_NUMBER[0], subscription.getVehicleNumber());
        values.put(SUBSCRIPTION_COLUMN_DESCRIPTION[0], subscription.getDescription());
        values.put(SUBSCRIPTION_COLUMN_EXPIRED_AT[0], subscription.getExpiredAt());

        // The detail column is only put when a detail is present, so a null detail leaves that
        // column out of the values entirely.
        SubscriptionDetail detail = subscription.getSubscriptionDetail();
        if (detail != null) {
            Gson gson = new Gson();
            values.put(SUBSCRIPTION_COLUMN_SUBSCRIPTION[0], gson.toJson(detail));
        }

        if (subscription.getReseller()){
            values.put(SUBSCRIPTION_COLUMN_RESELLER[0], 1);
        } else {
            values.put(SUBSCRIPTION_COLUMN_RESELLER[0], 0);
        }

        return values;
    }

    private static Subscription cursorToItem(Cursor cursor) {
        Subscription item = new Subscription();
        item.setDeviceId(cursor.getInt(cursor.getColumnIndex(SUBSCRIPTION_COLUMN_DEVICE_ID[0])));
        item.setDeviceImei(cursor.getString(cursor.getColumnIndex(SUBSCRIPTION_COLUMN_DEVICE_IMEI[0])));
        item.setStatus(cursor.getString(cursor.getColumnIndex(SUBSCRIPTION_COLUMN_STATUS[0])));
        item.setVehicleNumber(cursor.getString(cursor.getColumnIndex(SUBSCRIPTION_COLUMN_VEHICLE_NUMBER[0])));
        item.setDescription(cursor.getString(cursor.getColumnIndex(SUBSCRIPTION_COLUMN_DESCRIPTION[0])));
        item.setExpiredAt(cursor.getString(cursor.getColumnIndex(SUBSCRIPTION_COLUMN_EXPIRED_AT[0])));
        // Only a stored value of exactly 1 reads back as true.
        if (cursor.getInt(cursor.getColumnIndex(SUBSCRIPTION_COLUMN_RESELLER[0])) == 1){
            item.setReseller(true);
        } else {
            item.setReseller(false);
        }

        // Any exception here, such as from malformed JSON, is swallowed and leaves the detail
        // unset, so the other fields still load; a NULL column makes Gson return null.
        try {
            String json = cursor.getString(cursor.getColumnIndex(SUBSCRIPTION_COLUMN_SUBSCRIPTION[0]));
            SubscriptionDetail detail = new Gson().fromJson(json, SubscriptionDetail.class);
            item.setSubscriptionDetail(detail);
        } catch (Exception e) {
            // Do nothing
        }

        return item;
    }

    /**
     * The drop must come before the create so the table comes back empty; without the second
     * statement, later inserts would find no table.
     */
    public static void truncate() {
        getDB().execSQL("DROP TABLE IF EXISTS subscriptions");
        getDB().execSQL(SQLiteHelper.CREATE_SUBSCRIPTION);
    }
}
