/*
 * Shows a per-vehicle list of on/off settings for one alert type, headed by an "All Vehicles" row,
 * and keeps the stored list in step with the current vehicles. Saved settings for the alert name
 * are merged with the vehicle list: the head row is removed, vehicles missing from the settings
 * are added as enabled, and the head row is put back with its earlier state before the result is
 * saved. Without saved settings, every row starts from the channel's stored subscription flag.
 */
package com.alvirix.apps.android.ui.alerts;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.adapter.VehicleSettingsAdapter;
import com.alvirix.apps.android.database.Data;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.VehicleSettings;
import com.alvirix.apps.android.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class NotificationDetailsActivity extends AppCompatActivity {
  public String name, type, channel;
  private Toolbar toolbar;
  private VehicleSettingsAdapter vehicleSettingsAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notification_details);
    // setToolbar must run before setNotificationType, which sets its title on the toolbar that
    // setToolbar finds.
    setToolbar();
    setNotificationType();
    Utils.analytics(this, "view_Activity_Settings_Second");
    List<VehicleSettings> vehicleSettings = Data.restoreSettings(this, name);
    if (vehicleSettings != null) {
      List<Device> listVehicle = VehicleDataSource.getVehicleList();
      if (listVehicle != null) {
        // Element 0 is taken as the All Vehicles row. Its state is kept while it is removed, so
        // the size comparison counts vehicle rows only.
        boolean isAllowed = vehicleSettings.get(0).isSelected();
        vehicleSettings.remove(0);
        // For example, three vehicles against two saved rows adds the missing vehicle as enabled
        // and saves. Equal sizes skip both the merge and the save, even if the ids differ.
        if (listVehicle.size() != vehicleSettings.size()) {
          for (Device device : listVehicle) {
            if (!containsInList(device.getId(), vehicleSettings)) {
              vehicleSettings.add(new VehicleSettings(device.getVehicleNumber(), device.getId(), true));
              Log.d("add", device.getVehicleNumber());
            }
          }
          vehicleSettings.add(0, new VehicleSettings("All Vehicles", "All", isAllowed));
          Storage.storeList(this, vehicleSettings, "alerts_settings_" + name, "alerts");
        } else {
          vehicleSettings.add(0, new VehicleSettings("All Vehicles", "All", isAllowed));
        }
      }
      setRecyclerView(vehicleSettings);
    } else {
      // With no saved settings, the list is built but not stored, and every row, All Vehicles
      // included, takes the channel's fcm_subscribe flag.
      if (!Storage.restoreBoolean(this, "fcm_subscribe_" + channel, "alerts"))
        setVehicleList(false);
      else
        setVehicleList(true);
    }
  }

  private void setToolbar() {
    toolbar = findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    toolbar.setNavigationOnClickListener(view -> finish());
  }

  private void setNotificationType() {
    name = getIntent().getStringExtra("alerts_name");
    type = getIntent().getStringExtra("alerts_type");
    channel = getIntent().getStringExtra("alerts_channel");
    toolbar.setTitle(type);
    TextView tvName = findViewById(R.id.tv_name);
    tvName.setText(name);
  }

  private void setRecyclerView(List<VehicleSettings> vehicleSettings) {
    RecyclerView rvVehicleSettings = findViewById(R.id.recyclerView);
    rvVehicleSettings.setLayoutManager(new LinearLayoutManager(this));
    vehicleSettingsAdapter = new VehicleSettingsAdapter(vehicleSettings, this, this);
    rvVehicleSettings.setAdapter(vehicleSettingsAdapter);
  }

  private void setVehicleList(boolean isAllowed) {
    List<VehicleSettings> vehicleSettings = new ArrayList<>();
    List<Device> listVehicle = VehicleDataSource.getVehicleList();
    if (listVehicle != null) {
      // A null or empty vehicle list leaves the recycler view without an adapter.
      if (listVehicle.size() > 0) {
        for (Device vehicle : listVehicle) {
          vehicleSettings.add(new VehicleSettings(vehicle.getVehicleNumber(), vehicle.getId(), isAllowed));
        }
        vehicleSettings.add(0, new VehicleSettings("All Vehicles", "All", isAllowed));
        setRecyclerView(vehicleSettings);
      }
    }
  }

  /**
   * Matches rows by vehicle id rather than by plate text, and returns false for an empty list.
   */
  private boolean containsInList(String id, List<VehicleSettings> vehicleSettings) {
    for (VehicleSettings item : vehicleSettings) {
      if (item.getId().equals(id)) {
        return true;
      }
    }
    return false;
  }
}
