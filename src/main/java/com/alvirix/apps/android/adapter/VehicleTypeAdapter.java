/*
 * Lists fleets as checkable rows, each labelled with its name and device count, and stores each
 * tick on the Fleet object itself so getFleetsSelected can read it back. The constructor puts a
 * synthetic id-0 entry at position 0 of the given list. Depending on mode, that entry counts
 * either every device or the devices not matched to a listed fleet. While bound, each checkbox
 * writes straight into its Fleet, and in the all-type mode ticking a real fleet unticks the id-0
 * entry.
 */
package com.alvirix.apps.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.Fleet;
import com.alvirix.apps.android.utilities.Constant;

import java.util.ArrayList;
import java.util.List;

public class VehicleTypeAdapter extends RecyclerView.Adapter<VehicleTypeAdapter.ViewHolder> {
    public Context context;
    public List<Fleet> fleets;
    /**
     * Read by the constructor to choose the synthetic entry's count and by the checkbox listener
     * to choose its rule.
     */
    public int mode = 0;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvPlate;
        public CheckBox cbSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            tvPlate = itemView.findViewById(R.id.text_view_plate);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }
    }

    public VehicleTypeAdapter(List<Fleet> fleets, int mode, List<Device> devices, Context context) {
        this.mode = mode;

        // Id 0 is how the listener tells this synthetic entry from real fleets.
        Fleet fleet = new Fleet();
        fleet.setId(0);

        // Mode 1 counts vehicles without a known fleet, otherwise all vehicles
        if (mode == Constant.MODE_UNASSIGNED) {
            // Counts matches, not devices: each fleet id on a device that equals a listed fleet's
            // id adds one. Example: 10 devices, 3 of them holding one matching id each, gives 10 -
            // 3 = 7.
            int countFleet = 0;
            for (Device device : devices) {
                if (device.getFleets() != null && device.getFleets().size() > 0) {
                    for (Integer id : device.getFleets()) {
                        for (Fleet fleetItem : fleets) {
                            if (id != null && id.equals(fleetItem.getId())) {
                                countFleet++;
                            }
                        }
                    }
                }
            }
            fleet.setName("Unassigned");
            fleet.setDevices(devices.size() - countFleet);
        } else {
            fleet.setName("All Type");
            fleet.setDevices(devices.size());
        }

        // Inserts into the list the caller passed in, so the caller's list gains the entry too and
        // every real fleet moves up one position.
        fleets.add(0, fleet);

        this.fleets = fleets;
        this.context = context;
    }

    /**
     * Selection lives on the Fleet objects, so this includes ticks made in rows since scrolled off
     * screen, and the id-0 entry when it is ticked.
     */
    public List<Fleet> getFleetsSelected() {
        List<Fleet> fleetsLocal = new ArrayList<>();

        for (Fleet fleet: fleets) {
            if (fleet.isSelected()) {
                fleetsLocal.add(fleet);
            }
        }

        return fleetsLocal;
    }

    @Override
    public VehicleTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_vehicle_type, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VehicleTypeAdapter.ViewHolder holder, int position) {
        Fleet fleet = fleets.get(position);

        // A fleet named Trucks with 4 devices reads "Trucks (4)".
        holder.tvPlate.setText(fleet.getName() + " (" + fleet.getDevices() + ")");

        // The box shows this fleet's state. The old listener is dropped first, so setting it
        // writes nothing to the fleet a recycled box showed before.
        holder.cbSelect.setOnCheckedChangeListener(null);
        holder.cbSelect.setChecked(fleet.isSelected());

        holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the id-0 entry clears nothing, so real fleets stay ticked; only ticking
                // a real fleet clears anything.
                if (mode == Constant.MODE_ALL_TYPE) {
                    fleets.get(position).setSelected(isChecked);

                    // Picking a specific type clears the "All Type" entry
                    if (fleets.get(position).getId() != 0 && isChecked) {
                        fleets.get(0).setSelected(false);
                        // Rebinds row 0 so its box shows the cleared flag; that bind detaches the
                        // listener first, so nothing is written back.
                        notifyItemChanged(0);
                    }
                } else {
                    // Outside the all-type mode the ticks are independent of each other.
                    fleets.get(position).setSelected(isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (fleets != null) {
            return fleets.size();
        }

        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
