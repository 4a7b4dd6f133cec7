/*
 * Lists vehicles for the track screen to pick from, showing plate, location, avatar and status,
 * with a keyword search and a fleet filter. The constructor takes the caller's list as the visible
 * list and copies its contents into vehiclesCopy. searchFilter and vehiclesFilter clear the
 * visible list, refill it from that copy, and then refresh the whole RecyclerView. Tapping a row
 * hands the vehicle id to TrackFragment through its onActivityResult, then closes the filter
 * panel.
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
import com.alvirix.apps.android.model.Fleet;
import com.alvirix.apps.android.ui.track.TrackFragment;
import com.alvirix.apps.android.utilities.Constant;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VehicleSelectAdapter extends RecyclerView.Adapter<VehicleSelectAdapter.ViewHolder> {

    /**
     * The visible list is shared with the caller and cleared in place by both filters, so the
     * caller's list changes along with them.
     */
    public List<Device> vehicles;
    /**
     * Copied once in the constructor and used as the source for every filter, so vehicles added to
     * the caller's list later never appear here.
     */
    public List<Device> vehiclesCopy;
    public Context context;
    private TrackFragment trackFragment;

    public VehicleSelectAdapter(List<Device> vehicles, TrackFragment trackFragment) {
        this.vehicles = vehicles;
        vehiclesCopy = new ArrayList<>();
        vehiclesCopy.addAll(vehicles);
        // Taken from the fragment at construction time, so the fragment must already be attached
        // for this to be non-null.
        this.context = trackFragment.getContext();
        this.trackFragment = trackFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View vehicleView = inflater.inflate(R.layout.list_select_vehicle, parent, false);

        return new ViewHolder(vehicleView);
    }

    @Override
    public void onBindViewHolder(VehicleSelectAdapter.ViewHolder viewHolder, int position) {
        Device vehicle = vehicles.get(position);

        viewHolder.tvPlate.setText(vehicle.getVehicleNumber());
        // The tag names the vehicle the holder shows, so an address that arrives after the holder
        // was rebound to another vehicle is dropped.
        viewHolder.tvLocation.setTag(vehicle.getId());

        // When there is more than one entry, the first row shows its stored address instead of
        // resolving coordinates. Other rows are cleared first, so a recycled holder shows nothing
        // of its earlier vehicle, and a row without a position stays blank.
        if (position == 0 && vehicles.size() > 1) {
            viewHolder.tvLocation.setText(vehicle.getAddress());
        } else {
            AddressResolver.resolveInto(viewHolder.tvLocation, vehicle, context);
        }

        File profileFile = new File(Constant.MARKER_PATH + vehicle.getId() + ".jpg");

        // A local marker image for this vehicle takes precedence; otherwise the marker value from
        // the vehicle record is loaded, with the default avatar shown while loading.
        if (profileFile.exists()) {
            Picasso.get()
                    .load(profileFile)
                    .placeholder(R.drawable.default_avatar)
                    .into(viewHolder.ivProfilePicture);

        } else {
            Picasso.get()
                    .load(vehicle.getMarker())
                    .placeholder(R.drawable.default_avatar)
                    .into(viewHolder.ivProfilePicture);

        }

        // The entry with id "All" has no picture or status. INVISIBLE keeps the row aligned with
        // the others, and the else branch restores both views on recycled rows.
        if (vehicle.getId().equals("All")) {
            viewHolder.ivProfilePicture.setVisibility(View.INVISIBLE);
            viewHolder.ivStatus.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.ivProfilePicture.setVisibility(View.VISIBLE);
            viewHolder.ivStatus.setVisibility(View.VISIBLE);
        }

        // The status icon is set only when the vehicle has a current reading with a state.
        if (vehicle.getCurrent() != null) {
            if (vehicle.getCurrent().getState() != null) {
                StatFormatter.setStatus(viewHolder.ivStatus, vehicle.getCurrent().getState(), context);
            }
        }

        // The fragment's result handler receives the id with request code 1 and RESULT_OK, as if a
        // screen had returned it; the filter panel is hidden afterwards.
        viewHolder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("vehicles_id",vehicle.getId());
            trackFragment.onActivityResult(1, Activity.RESULT_OK, intent);
            trackFragment.hideVehiclesFilter();
        });
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvPlate;
        public TextView tvLocation;
        public CircleImageView ivProfilePicture;
        public ImageView ivStatus;

        public ViewHolder(View itemView) {
            super(itemView);

            tvPlate = itemView.findViewById(R.id.text_view_plate);
            tvLocation = itemView.findViewById(R.id.text_view_location);
            ivProfilePicture = itemView.findViewById(R.id.image_view_profile_picture);
            ivStatus = itemView.findViewById(R.id.iv_status);
        }
    }

    /**
     * An empty keyword restores the full copy. Otherwise it keeps vehicles whose plate contains
     * the keyword, ignoring case and keeping the copy's order, and skips vehicles with no plate.
     * For example, "ab" matches a plate "XAB12" but not "A-B".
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
                for (Device item : vehiclesCopy) {

                    if (item.getVehicleNumber() != null) {
                        if (item.getVehicleNumber().toLowerCase().contains(keyword)) {
                            vehicles.add(item);
                        }
                    }

                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Keeps each vehicle that belongs to at least one of the given fleets, in the copy's order,
     * and returns the visible list itself rather than a new one. An empty fleet list leaves
     * nothing shown.
     */
    public List<Device> vehiclesFilter(List<Fleet> fleets) {
        vehicles.clear();

        if (vehiclesCopy != null) {
            for (Device item : vehiclesCopy) {
                // Each of the vehicle's fleet ids is matched against every selected fleet id.
                if (item.getFleets() != null && item.getFleets().size() > 0) {
                    for (Integer fleetId : item.getFleets()) {
                        for (Fleet fleet : fleets) {
                            // Compares by value, so boxed Integer ids match beyond the
                            // small-integer cache.
                            // A vehicle in several selected fleets is added once.
                            if (Objects.equals(fleet.getId(), fleetId) && !vehicles.contains(item)) {
                                vehicles.add(item);
                            }
                        }
                    }
                } else if (item.getFleets() == null || item.getFleets().size() == 0) {
                    // A selected fleet with id 0 stands for vehicles without any fleet
                    for (Fleet fleet : fleets) {
                        if (fleet.getId() == 0) {
                            vehicles.add(item);
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();

        return vehicles;
    }
}
