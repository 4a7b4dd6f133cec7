/*
 * Builds a settings screen with three sections of alert toggles, each shown in its own
 * RecyclerView: movement, harsh driving and others. onCreate inflates the layout, sets up the
 * toolbar, logs an analytics event and fetches the vehicle list once, then passes that list to one
 * builder per section. Each builder picks its entries by vehicle count. With more than one vehicle
 * it uses a fixed list whose values are null; otherwise it uses the section's saved list, or
 * defaults that are all true if nothing was saved. Each list is then handed to a
 * NotificationSettingsAdapter.
 */
package com.alvirix.apps.android.ui.alerts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.adapter.NotificationSettingsAdapter;
import com.alvirix.apps.android.database.Data;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.NotificationSettings;
import com.alvirix.apps.android.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingsActivity extends AppCompatActivity {

    /**
     * Each list backs one section's adapter and is replaced with a new list every time its builder
     * runs.
     */
    private List<NotificationSettings> movement, harsh, others;

    /**
     * Set to the first vehicle's id whenever the list has any vehicle, including when there are
     * several; left null for a null or empty list.
     */
    public String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setToolbar and the three builders, since they all look up views in this
        // layout.
        setContentView(R.layout.activity_notification_settings);
        setToolbar();
        Utils.analytics(this, "view_Activity_Settings");
        // Fetched once so all three sections decide on the same vehicle count; each builder
        // handles a null list itself.
        List<Device> vehicleList = VehicleDataSource.getVehicleList();
        if (vehicleList != null && vehicleList.size() > 0)
            id = vehicleList.get(0).getId();
        setMovement(vehicleList);
        setHarsh(vehicleList);
        setOthers(vehicleList);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_notification_settings);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    /**
     * Example: a null list, an empty list or one vehicle restores "Movement"; three vehicles gives
     * the three fixed entries.
     */
    private void setMovement(List<Device> vehicleList) {
        movement = new ArrayList<>();

        // With several vehicles no saved state is used and the values stay unset
        if (vehicleList != null && vehicleList.size() > 1) {
            movement.add(new NotificationSettings("When Trip Starts", "Movement", "trip-start", null));
            movement.add(new NotificationSettings("Checkpoint", "Movement", "checkpoint", null));
            movement.add(new NotificationSettings("Area", "Movement", "area", null));
        } else {
            // Only a null result falls back to the defaults. A saved but empty list is kept as it
            // is, so the section shows no rows.
            List<NotificationSettings> savedList = Data.restoreNotificationSettings(this, "Movement");
            if (savedList != null) {
                movement.addAll(savedList);
            } else {
                movement.add(new NotificationSettings("When Trip Starts", "Movement", "trip-start", true));
                movement.add(new NotificationSettings("Checkpoint", "Movement", "checkpoint", true));
                movement.add(new NotificationSettings("Area", "Movement", "area", true));
            }
        }

        RecyclerView recyclerView = findViewById(R.id.rv_movement);
        // Tells RecyclerView that content changes do not alter its own size, which lets it skip
        // some layout passes.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the movement list itself, not a copy made here; the activity is passed
        // for both of the last two arguments.
        NotificationSettingsAdapter adapter = new NotificationSettingsAdapter(movement, this, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Follows the same rules as setMovement for the "Harsh Driving" category, with three entries.
     */
    private void setHarsh(List<Device> vehicleList) {
        harsh = new ArrayList<>();
        // The threshold is more than one vehicle. A single vehicle still uses saved or default
        // values.
        if (vehicleList != null && vehicleList.size() > 1){
            harsh.add(new NotificationSettings("Harsh Acceleration", "Harsh Driving", "harsh-accelerate", null));
            harsh.add(new NotificationSettings("Harsh Braking", "Harsh Driving", "harsh-brake", null));
            harsh.add(new NotificationSettings("Harsh Cornering", "Harsh Driving", "harsh-corner", null));
        } else {
            List<NotificationSettings> savedList = Data.restoreNotificationSettings(this, "Harsh Driving");
            if (savedList != null) {
                harsh.addAll(savedList);
            } else {
                harsh.add(new NotificationSettings("Harsh Acceleration", "Harsh Driving", "harsh-accelerate", true));
                harsh.add(new NotificationSettings("Harsh Braking", "Harsh Driving", "harsh-brake", true));
                harsh.add(new NotificationSettings("Harsh Cornering", "Harsh Driving", "harsh-corner", true));
            }
        }

        RecyclerView recyclerView = findViewById(R.id.rv_harsh);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        NotificationSettingsAdapter adapter = new NotificationSettingsAdapter(harsh, this, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Follows the same rules for the "Others" category, with four entries, so its defaults have
     * one more row than the other two sections.
     */
    private void setOthers(List<Device> vehicleList) {
        others = new ArrayList<>();
        if (vehicleList != null && vehicleList.size() > 1) {
            others.add(new NotificationSettings("Battery Cutoff", "Others", "battery-cutoff", null));
            others.add(new NotificationSettings("DriveMark", "Others", "trip-score", null));
            others.add(new NotificationSettings("Fuel Low", "Others", "fuel-low", null));
            others.add(new NotificationSettings("Unauthorized Driver", "Others", "unauthorised-driver", null));
        } else {
            List<NotificationSettings> savedList = Data.restoreNotificationSettings(this, "Others");
            // As in the other sections, a non-null saved list is shown as restored, even if it
            // holds a different number of entries than the defaults.
            if (savedList != null) {
                others.addAll(savedList);
            } else {
                others.add(new NotificationSettings("Battery Cutoff", "Others", "battery-cutoff", true));
                others.add(new NotificationSettings("DriveMark", "Others", "trip-score", true));
                others.add(new NotificationSettings("Fuel Low", "Others", "fuel-low", true));
                others.add(new NotificationSettings("Unauthorized Driver", "Others", "unauthorised-driver", true));
            }
        }

        RecyclerView recyclerView = findViewById(R.id.rv_others);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        NotificationSettingsAdapter adapter = new NotificationSettingsAdapter(others, this, this);
        recyclerView.setAdapter(adapter);
    }
}
