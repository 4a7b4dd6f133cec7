/*
 * Builds the profile settings menu, where each row shows a name, description and icon from a
 * Settings item. A click dispatches on the item's id to another screen, a toast or an in-app
 * browser tab. Row 0 also shows the profile completion text from Utils.profileProgress unless it
 * reads exactly 100%.
 */
package com.alvirix.apps.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.model.Settings;
import com.alvirix.apps.android.ui.profile.AboutAlvirixActivity;
import com.alvirix.apps.android.ui.profile.ProfileSettingsActivity;
import com.alvirix.apps.android.ui.subscription.VehicleSubscriptionActivity;
import com.alvirix.apps.android.utilities.Utils;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    public List<Settings> settings;
    public Context context;

    public SettingsAdapter(List<Settings> mSettings, Context context) {
        this.settings = mSettings;
        this.context = context;
    }

    @Override
    public SettingsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_profile, parent, false);
        return new SettingsAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SettingsAdapter.ViewHolder holder, final int position) {
        holder.tvName.setText(settings.get(position).getName());
        holder.tvDescription.setText(settings.get(position).getDescription());

        // Progress is shown only on the first row, so the profile item is expected at position 0;
        // other rows hide the label, which also resets recycled holders.
        if (position == 0) {

            String progress = Utils.profileProgress(context);

            // The check is a string match, so the progress text must be formatted exactly as 100%
            // for the label to hide.
            if (progress.equals("100%")) {
                holder.tvProgress.setVisibility(View.GONE);
            } else {
                holder.tvProgress.setVisibility(View.VISIBLE);
                holder.tvProgress.setText(progress);
            }

        } else {
            holder.tvProgress.setVisibility(View.GONE);
        }

        holder.ivProfilePicture.setImageBitmap(settings.get(position).getImage());

        // The lambda captures the bound position and reads the item on click, so it relies on the
        // list not changing between bind and click.
        holder.itemView.setOnClickListener(view -> {
            String id = settings.get(position).getId();

            // An id that matches none of the branches makes the click do nothing.
            if (id.equals("profile")) {
                // The cast requires context to be an Activity; request code 4 is what the host's
                // result handler sees when the profile screen returns.
                Intent intent = new Intent(context, ProfileSettingsActivity.class);
                ((Activity) context).startActivityForResult(intent, 4);

            } else if (id.equals("subscription")) {
                Intent intent = new Intent(context, VehicleSubscriptionActivity.class);
                context.startActivity(intent);

            } else if (id.equals("insurance")) {
                Toast.makeText(context, "Coming soon!", Toast.LENGTH_LONG).show();

            } else if (id.equals("alvirix")) {
                Intent intent = new Intent(context, AboutAlvirixActivity.class);
                context.startActivity(intent);

            } else if(id.equals("promotions")){
                showBrowser("https://shop.fleet.example/pages/latest-promo");

            } else if(id.equals("referral")){
                showBrowser("https://shop.fleet.example/pages/referral-program");

            }
        });
    }

    /**
     * Opens the URL in a Custom Tab that shows the page title and a default share menu item,
     * launched from the adapter's context.
     */
    private void showBrowser(String url){
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .addDefaultShareMenuItem()
                .setShowTitle(true)
                .build();

        customTabsIntent.launchUrl(context, Uri.parse(url));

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

        public TextView tvName, tvDescription, tvProgress;
        public ImageView ivProfilePicture;


        public ViewHolder(final View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name);
            tvDescription = itemView.findViewById(R.id.tv_description);
            tvProgress = itemView.findViewById(R.id.tUserProgress);
            ivProfilePicture = itemView.findViewById(R.id.iv_icon);
        }
    }
}
