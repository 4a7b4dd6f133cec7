/*
 * Shows the vehicles a notification channel can alert about, each with a check mark, and the first
 * row acts as a switch for all of them. A tap flips the selection and subscribes or unsubscribes
 * the matching Firebase Cloud Messaging topic. It then refreshes the list and saves the whole list
 * with Storage under a key built from activity.name. Topic names combine an environment prefix,
 * the setting id and activity.channel, and these values are read from the hosting
 * NotificationDetailsActivity at tap time.
 */
package com.alvirix.apps.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.VehicleSettings;
import com.alvirix.apps.android.ui.alerts.NotificationDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class VehicleSettingsAdapter extends RecyclerView.Adapter<VehicleSettingsAdapter.ViewHolder> {
    public List<VehicleSettings> vehicleSettings;
    public Context context;
    /**
     * Supplies the channel and name read on each tap, and is the context Storage saves with.
     */
    public NotificationDetailsActivity activity;

    public VehicleSettingsAdapter(List<VehicleSettings> vehicleSettings, Context context, NotificationDetailsActivity activity) {
        this.vehicleSettings = vehicleSettings;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.list_alerts_vehicle, parent, false);

        return new VehicleSettingsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VehicleSettingsAdapter.ViewHolder viewHolder, int position) {
        VehicleSettings vehicleSetting = vehicleSettings.get(position);

        viewHolder.tvName.setText(vehicleSetting.getName());

        if (vehicleSetting.isSelected()) {
            viewHolder.ivselect.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivselect.setVisibility(View.GONE);
        }

        // The last row has no divider beneath it.
        if (position == (vehicleSettings.size() - 1)) {
            viewHolder.lineBelow.setVisibility(View.GONE);
        } else {
            viewHolder.lineBelow.setVisibility(View.VISIBLE);
        }

        viewHolder.itemView.setOnClickListener(view -> {
            String topicPrefix = "";

            // The prefix is "dev" only when the stored app_mode equals one fixed API base URL; any
            // other value, or none, gives "production". A setting with id 42 on channel C thus
            // maps to the topic production_device_42_C.
            if ("https://carbon.api.tracker.example/".equals(Storage.restoreString(context,"app_mode",null))) {
                topicPrefix = "dev";
            }else {
                topicPrefix = "production";
            }

            // The first row toggles every vehicle at once
            if (position == 0) {
                // The loop covers row 0 too, so the switch row's own id is subscribed or
                // unsubscribed along with the vehicles.
                if (vehicleSetting.isSelected()) {
                    for (VehicleSettings setting : vehicleSettings) {
                        setting.setSelected(false);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topicPrefix + "_device_" + setting.getId() + "_" + activity.channel);
                        Log.d("FCM", "unsubscribe " + setting.getId());
                    }

                    // Each branch redraws all rows before saving the whole list, so the saved
                    // selection matches what is shown.
                    notifyDataSetChanged();
                    Storage.storeList(activity, vehicleSettings, "alerts_settings_" + activity.name, "alerts");
                } else {
                    for (VehicleSettings setting : vehicleSettings) {
                        setting.setSelected(true);
                        FirebaseMessaging.getInstance().subscribeToTopic(topicPrefix + "_device_" + setting.getId() + "_" + activity.channel);
                        Log.d("FCM", "subscribe " + setting.getId());
                    }

                    notifyDataSetChanged();
                    Storage.storeList(activity, vehicleSettings, "alerts_settings_" + activity.name, "alerts");
                }

            } else {
                if (vehicleSetting.isSelected()) {
                    // The icon changes at once; the full refresh that follows also redraws the
                    // first row.
                    viewHolder.ivselect.setVisibility(View.GONE);
                    vehicleSetting.setSelected(false);
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topicPrefix + "_device_" + vehicleSetting.getId() + "_" + activity.channel);
                    Log.d("FCM", "unsubscribe " + vehicleSetting.getId());

                    // Turning any vehicle off means not all are on, so the first row is cleared.
                    vehicleSettings.get(0).setSelected(false);

                    notifyDataSetChanged();
                    Storage.storeList(activity, vehicleSettings, "alerts_settings_" + activity.name, "alerts");
                } else {
                    viewHolder.ivselect.setVisibility(View.VISIBLE);
                    vehicleSetting.setSelected(true);
                    FirebaseMessaging.getInstance().subscribeToTopic(topicPrefix + "_device_" + vehicleSetting.getId() + "_" + activity.channel);
                    Log.d("FCM", "subscribe " + vehicleSetting.getId());

                    // Turning one vehicle on may complete the set, so the first row is selected
                    // only if every other row is now selected.
                    if (isSelectedAll()) {
                        vehicleSettings.get(0).setSelected(true);
                    } else {
                        vehicleSettings.get(0).setSelected(false);
                    }

                    notifyDataSetChanged();
                    Storage.storeList(activity, vehicleSettings, "alerts_settings_" + activity.name, "alerts");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return vehicleSettings.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public ImageView ivselect;
        public View lineBelow;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_alerts);
            ivselect = itemView.findViewById(R.id.iv_select);
            lineBelow = itemView.findViewById(R.id.line_below);
        }
    }

    /**
     * Checks every row except the first on a copy, leaving the adapter's list untouched; with only
     * the first row present it returns true. It needs a non-empty list, which holds whenever a row
     * was tapped.
     */
    private boolean isSelectedAll() {
        List<VehicleSettings> list = new ArrayList<>();
        list.addAll(vehicleSettings);
        list.remove(0);

        for (VehicleSettings setting : list) {
            if (!setting.isSelected()) {
                return false;
            }
        }
        return true;
    }
}
