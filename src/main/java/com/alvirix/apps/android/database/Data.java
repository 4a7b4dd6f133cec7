/*
 * Reads cached data back for callers. The vehicle ID comes from the first device in the vehicle
 * table. Each list method decodes a JSON list from SharedPreferences through Storage.restoreList,
 * choosing a key and a preferences file, where null means the default file. Every list method
 * returns null when nothing is stored under its key.
 */
package com.alvirix.apps.android.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Alerts;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.NotificationSettings;
import com.alvirix.apps.android.model.TripDetails;
import com.alvirix.apps.android.model.VehicleSettings;
import com.alvirix.apps.android.utilities.address.AddressObj;

import java.util.List;

public class Data {
    public static String restoreVehicleID() {
        List<Device> devices = VehicleDataSource.getVehicleList();
        // Returns null when the device list is null or empty; otherwise returns the first device's
        // id, so a list [A, B] gives A's id.
        return devices != null && !devices.isEmpty() ? devices.get(0).getId() : null;
    }

    public static List<Alerts> restoreAlerts(Context context) {
        return (List<Alerts>) Storage.restoreList(context,
                new TypeToken<List<Alerts>>() {
                },
                "notification_list",
                null);
    }

    /**
     * Reads the same key and file as restoreNotificationSettings: "alerts_settings_" plus the id,
     * in the "alerts" file. Only the element type of the decoded list differs, so both decode the
     * same stored JSON.
     */
    public static List<VehicleSettings> restoreSettings(Context context, String id) {
        return (List<VehicleSettings>) Storage.restoreList(context,
                new TypeToken<List<VehicleSettings>>() {
                },
                "alerts_settings_" + id,
                "alerts");
    }

    public static List<NotificationSettings> restoreNotificationSettings(Context context, String id) {
        return (List<NotificationSettings>) Storage.restoreList(context,
                new TypeToken<List<NotificationSettings>>() {
                },
                "alerts_settings_" + id,
                "alerts");
    }

    public static List<TripDetails> restoreTripDetails(Context context) {
        return (List<TripDetails>) Storage.restoreList(context,
                new TypeToken<List<TripDetails>>() {
                },
                "trip_details",
                null);
    }

    public static List<AddressObj> restoreAddress(Context context) {
        return (List<AddressObj>) Storage.restoreList(context,
                new TypeToken<List<AddressObj>>() {
                },
                "address_list",
                "address");
    }
}
