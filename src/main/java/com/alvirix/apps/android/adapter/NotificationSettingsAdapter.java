/*
 * Renders each notification setting as a row whose click either toggles a push subscription or
 * opens a details screen, depending on whether the setting carries a selected flag.
 * onBindViewHolder decides the row kind from getSelected(): a non-null flag gives a checkmark
 * toggle row, and null gives an arrow row. A toggle flips the flag on the shared
 * NotificationSettings object, subscribes or unsubscribes a Firebase Messaging topic, redraws the
 * list and saves the whole list through Storage. The host activity supplies the device id that
 * goes into each topic name.
 */
package com.alvirix.apps.android.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.alvirix.apps.android.model.NotificationSettings;
import com.alvirix.apps.android.ui.alerts.NotificationDetailsActivity;
import com.alvirix.apps.android.ui.alerts.NotificationSettingsActivity;

import java.util.List;

public class NotificationSettingsAdapter extends RecyclerView.Adapter<NotificationSettingsAdapter.ViewHolder> {

    /**
     * Shared with the caller; toggles change its elements in place, and the whole list is what
     * gets persisted.
     */
    public List<NotificationSettings> settings;
    public Context context;
    /**
     * Read at click time for its id field, which becomes part of every topic name.
     */
    public NotificationSettingsActivity activity;

    public NotificationSettingsAdapter(List<NotificationSettings> settings, Context context, NotificationSettingsActivity activity) {
        this.settings = settings;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public NotificationSettingsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.list_alerts_settings, parent, false);

        return new NotificationSettingsAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotificationSettingsAdapter.ViewHolder holder, final int position) {
        final NotificationSettings setting = this.settings.get(position);
        holder.tvName.setText(setting.getName());

        // Only the last row hides its divider; the else branch is needed because a recycled holder
        // may have been the last row before.
        if (position == this.settings.size() - 1) {
            holder.lineBelow.setVisibility(View.GONE);
        } else {
            holder.lineBelow.setVisibility(View.VISIBLE);
        }

        // A null flag marks a navigation row, so the checkmark is hidden and the arrow shown
        // instead.
        if (setting.getSelected() != null) {
            holder.ivArrow.setVisibility(View.GONE);
            if (setting.getSelected()) {
                holder.ivSelect.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelect.setVisibility(View.GONE);
            }
        } else {
            holder.ivArrow.setVisibility(View.VISIBLE);
            holder.ivSelect.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(v -> {

            if(setting.getSelected() != null) {

                // topic prefix depends on which API endpoint the app is pointed at
                String mode;
                // The mode is recomputed on each click from the stored app_mode value; any value
                // other than the one compared against selects the production prefix.
                if(Storage.restoreString(context ,"app_mode" , null).equals("https://dev-api.fleet.example/")) {
                    mode = "dev";
                } else {
                    mode = "production";
                }

                if(setting.getSelected()) {
                    holder.ivSelect.setVisibility(View.GONE);
                    setting.setSelected(false);
                    //unsubscribe ke topic

                    FirebaseMessaging.getInstance().unsubscribeFromTopic(mode + "_device_" + activity.id + "_" + setting.getChannel());

                    Log.d("FCM", "unsubscribe " + activity.id);
                    notifyDataSetChanged();
                    // Stores the full list, not just this item, under a key per setting type, so
                    // all rows of one type share one saved entry.
                    Storage.storeList(context, this.settings, "alerts_settings_" +
                            setting.getType(), "alerts");
                } else {
                    holder.ivSelect.setVisibility(View.VISIBLE);
                    setting.setSelected(true);

                    //subscribe ke topic
                    FirebaseMessaging.getInstance().subscribeToTopic(mode + "_device_" + activity.id + "_" + setting.getChannel());

                    Log.d("FCM", "subscribe " + activity.id);
                    notifyDataSetChanged();
                    Storage.storeList(context, this.settings, "alerts_settings_" +
                            setting.getType(), "alerts");
                }

            } else {
                // Rows without a flag pass their name, type and channel on to the details screen
                // instead of changing any subscription.
                Intent intent = new Intent(context, NotificationDetailsActivity.class);
                intent.putExtra("alerts_name", setting.getName());
                intent.putExtra("alerts_type", setting.getType());
                intent.putExtra("alerts_channel", setting.getChannel());
                context.startActivity(intent);
            }

        });

    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public View lineBelow;
        public ImageView ivSelect, ivArrow;

        public ViewHolder(final View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_alerts);
            lineBelow = itemView.findViewById(R.id.line_below);
            ivArrow = itemView.findViewById(R.id.iv_arrow);
            ivSelect = itemView.findViewById(R.id.iv_select);

        }
    }

}
