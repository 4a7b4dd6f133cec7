/*
 * Presents the user's vehicles for picking one, showing a plate, location, marker image and status
 * per row, with a search by plate. The caller's list is both displayed and rewritten by
 * searchFilter, which rebuilds it from vehiclesCopy, the snapshot taken when the first holder is
 * created. Tapping a row ends the host activity with the chosen vehicle id as its result.
 */
package com.alvirix.apps.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.AddressResolver;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.utilities.Constant;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectVehicleAdapter extends RecyclerView.Adapter<SelectVehicleAdapter.ViewHolder> {

    /**
     * The list handed in by the caller; searchFilter clears and refills it in place, so the caller
     * sees its contents change.
     */
    public List<Device> vehicles;
    public List<Device> vehiclesCopy;
    public Context context;

    public SelectVehicleAdapter(List<Device> mVehicles, Context context) {
        this.vehicles = mVehicles;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_select_vehicle, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // The snapshot is taken once, when the first holder is created, so it holds the full list
        // with the "All" entry the host adds after construction. Until a holder exists it is null,
        // and searchFilter leaves the list empty.
        if (vehiclesCopy == null) {
            vehiclesCopy = new ArrayList<>();
            vehiclesCopy.addAll(vehicles);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        Device vehicle = vehicles.get(position);
        holder.tvPlate.setText(vehicle.getVehicleNumber());
        // The tag names the vehicle the holder shows, so an address that arrives after the holder
        // was rebound to another vehicle is dropped.
        holder.tvLocation.setTag(vehicle.getId());


        // Row 0 of a multi-row list shows its stored address. Other rows resolve coordinates
        // asynchronously, after clearing what a recycled holder still shows; a row without a
        // position stays blank.
        if (position == 0 && vehicles.size() > 1) {
            holder.tvLocation.setText(vehicle.getAddress());

        } else {
            AddressResolver.resolveInto(holder.tvLocation, vehicle, context);
        }

        // A locally saved marker image named after the vehicle id takes precedence over the remote
        // marker, and the default avatar shows while either one loads.
        File markerPath = new File(Constant.MARKER_PATH + vehicle.getId() + ".jpg");

        if (markerPath.exists()) {
            Picasso.get().load(markerPath)
                    .placeholder(R.drawable.default_avatar).into(holder.ivProfilePicture);
        } else {
            Picasso.get().load(vehicle.getMarker())
                    .placeholder(R.drawable.default_avatar).into(holder.ivProfilePicture);
        }


        // The entry with id All hides its picture and status; INVISIBLE rather than GONE keeps
        // their space in the layout, and the else branch restores both on recycled holders.
        if (vehicle.getId().equals("All")) {
            holder.ivProfilePicture.setVisibility(View.INVISIBLE);
            holder.ivStatus.setVisibility(View.INVISIBLE);
        } else {
            holder.ivProfilePicture.setVisibility(View.VISIBLE);
            holder.ivStatus.setVisibility(View.VISIBLE);
        }

        // The status icon is set only when a current state exists; otherwise the icon keeps
        // whatever was last set on this holder.
        if (vehicle.getCurrent() != null && vehicle.getCurrent().getState() != null) {

            StatFormatter.setStatus(holder.ivStatus, vehicle.getCurrent().getState(), context);
        }

        // context must be the Activity hosting the list, since the click casts it to return
        // vehicles_id as an OK result, finish, and play the slide-down exit.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("vehicles_id", vehicle.getId());
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.no_change, R.anim.slide_down);

        });

    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvPlate, tvLocation;
        public CircleImageView ivProfilePicture;
        public ImageView ivStatus;


        public ViewHolder(final View itemView) {
            super(itemView);

            tvPlate = itemView.findViewById(R.id.text_view_plate);
            tvLocation = itemView.findViewById(R.id.text_view_location);
            ivProfilePicture = itemView.findViewById(R.id.image_view_profile_picture);
            ivStatus = itemView.findViewById(R.id.iv_status);
        }
    }


    /**
     * Filters on a case-insensitive substring of the vehicle number, e.g. keyword AB becomes ab
     * and matches WAB 1234; vehicles with no number never match, and an empty keyword restores the
     * full snapshot. If no holder has been created yet, the snapshot is null and the list ends up
     * empty.
     */
    public void searchFilter(String keyword) {


        vehicles.clear();
        if (keyword.isEmpty()) {

            if (vehiclesCopy != null) {
                vehicles.addAll(vehiclesCopy);
            }
        } else {

            keyword = keyword.toLowerCase();

            if (vehiclesCopy != null) {

                for (Device vehicle : vehiclesCopy) {

                    if (vehicle.getVehicleNumber() != null) {
                        if (vehicle.getVehicleNumber().toLowerCase().contains(keyword)) {
                            vehicles.add(vehicle);
                        }
                    }
                }
            }

        }

        // One full refresh covers any mix of removed and added rows.
        notifyDataSetChanged();
    }
}
