/*
 * Shows each vehicle Device as a card with its plate, travel line, driver, sensor readings, marker
 * picture and status icon, and routes taps to the vehicle profile, a renewal invoice, the
 * add-vehicle screen or a web page. Every bind also asks the fragment's repository for today's
 * summary and turns it into travel text through the fragment. That text is stored on the Device
 * and in VehicleDataSource, and the row is updated if it still shows that vehicle. vehicles is the
 * displayed list; searchFilter and typeFilter clear it, refill it from the vehiclesCopy snapshot
 * and redraw everything.
 */
package com.alvirix.apps.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.Fleet;
import com.alvirix.apps.android.model.Summary;
import com.alvirix.apps.android.model.sensor.Other;
import com.alvirix.apps.android.ui.WebViewActivity;
import com.alvirix.apps.android.ui.subscription.SubscriptionInvoiceActivity;
import com.alvirix.apps.android.ui.vehicles.activity.AddVehicleActivity;
import com.alvirix.apps.android.ui.vehicles.activity.VehicleProfileActivity;
import com.alvirix.apps.android.ui.vehicles.fragment.VehiclesFragment;
import com.alvirix.apps.android.utilities.Constant;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.alvirix.apps.android.utilities.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.ViewHolder>{

    /**
     * Held by reference, not copied, so the filters' clear and refill also change the list the
     * caller passed in.
     */
    public List<Device> vehicles;
    public List<Device> vehiclesCopy;
    /**
     * Taken from the fragment once at construction; a fragment not yet attached yields null here,
     * and binds, colours and intents all use it.
     */
    public Context context;
    private VehiclesFragment fragment;

    public VehicleAdapter(List<Device> vehicles, VehiclesFragment fragment) {
        this.vehicles = vehicles;
        this.context = fragment.getContext();
        this.fragment = fragment;
    }

    /**
     * Finds every card view once per holder so binds only set values; btnAdd and tvPurchase must
     * exist in the row layout because every bind sets their listeners unguarded.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public View viewDriver;
        public TextView
                tvDriverName,
                tvPlate, tvLocation, tvTemperature, tvFuel, tvArms, tvDoors,
                tvPurchase;


        public ImageView
                imgArm, imgFuel, imgTemperature, imgDoor, ivStatus;
        public CircleImageView ivProfilePicture;
        public LinearLayout lVehicle, lAddVehicle;
        public Button btnAdd;

        //PARAM VIEW digunakan untuk create viewholder
        public ViewHolder(View itemView) {
            //buat view dulu diconstructor
            super(itemView);
            viewDriver = itemView.findViewById(R.id.view_driver);
            tvDriverName = itemView.findViewById (R.id.text_view_driver);
            tvPlate = itemView.findViewById(R.id.text_view_plate);
            tvLocation = itemView.findViewById(R.id.text_view_location);
            tvTemperature = itemView.findViewById(R.id.text_view_temperature);
            tvFuel = itemView.findViewById(R.id.text_view_fuel);
            tvArms = itemView.findViewById(R.id.text_view_arms);
            tvDoors = itemView.findViewById(R.id.text_view_doors);
            tvPurchase = itemView.findViewById(R.id.tvPurchase);

            imgArm = itemView.findViewById(R.id.img_arm);
            imgFuel = itemView.findViewById(R.id.img_fuel);
            imgTemperature = itemView.findViewById(R.id.img_temperature);
            imgDoor = itemView.findViewById(R.id.img_door);

            ivProfilePicture = itemView.findViewById(R.id.image_view_profile_picture);
            ivStatus = itemView.findViewById (R.id.iv_status);
            lVehicle = itemView.findViewById (R.id.lVehicle);

            lAddVehicle = itemView.findViewById(R.id.lAddVehicle);
            btnAdd = itemView.findViewById(R.id.btnAddNew);

        }
    }

    @Override
    public VehicleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.list_vehicle_profile, parent, false); //fill in nested view
        final VehicleAdapter.ViewHolder viewHolder = new VehicleAdapter.ViewHolder(view);

        // The snapshot is taken once, when the first holder is created, so a filter shown later
        // never narrows it. Until the first holder exists, vehiclesCopy is null and any filter
        // leaves the list empty.
        if (vehiclesCopy == null) {
            vehiclesCopy = new ArrayList<>();
            vehiclesCopy.addAll(vehicles);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final VehicleAdapter.ViewHolder holder, final int position) {

        // vehicle is captured final so the summary callback and the tap handler's expiry checks
        // act on this Device even after the holder shows another.
        final Device vehicle = vehicles.get(position);

        holder.tvPlate.setText(vehicle.getVehicleNumber());
        // The tag names the vehicle the holder shows, so a summary that arrives after the holder
        // was rebound to another vehicle leaves the row alone.
        holder.tvLocation.setTag(vehicle.getId());

        // A reused holder is put back as the layout has it (no travel line, no driver) when this
        // vehicle has none.
        if (vehicle.getTravel() != null) {
            holder.tvLocation.setText (vehicle.getTravel());
            holder.tvLocation.setVisibility(View.VISIBLE);
        } else {
            holder.tvLocation.setText (null);
            holder.tvLocation.setVisibility(View.GONE);
        }

        if (vehicle.getLiveStatus() != null && vehicle.getLiveStatus().getDriver() != null) {
            holder.tvDriverName.setText(vehicle.getLiveStatus().getDriver());
            holder.viewDriver.setVisibility(View.VISIBLE);
        } else {
            holder.viewDriver.setVisibility(View.GONE);
        }

        // The summary lookup only runs when the fragment has a repository; otherwise the travel
        // line stays whatever the Device already held.
        if (fragment.repo != null) {
            fragment.repo.getToday(vehicle.getId(), context, new RepositoryResponse<ArrayList<Summary>>() {
                @Override
                public void onServerData(ArrayList<Summary> response) {

                    // An empty response or a null first entry still goes through
                    // fragment.setTravel, with a fresh empty Summary, so the fragment decides the
                    // text in both cases.
                    if (response.size() > 0 && response.get(0) != null) {
                        vehicle.setTravel(fragment.setTravel(response.get(0), vehicle, context));
                    } else {
                        vehicle.setTravel(fragment.setTravel(new Summary(), vehicle, context));
                    }

                    // The Device is saved through VehicleDataSource.update before the row check,
                    // so the new text is kept even if the holder has moved on to another vehicle.
                    VehicleDataSource.update(vehicle);

                    if (vehicle.getId().equals(holder.tvLocation.getTag())) {
                        holder.tvLocation.setText(vehicle.getTravel());
                        holder.tvLocation.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCacheData(ArrayList<Summary> response) {

                    // Cached summaries are not read; the Device takes whatever the row's travel
                    // text shows at that moment, an empty string when the line was cleared above.
                    vehicle.setTravel(holder.tvLocation.getText().toString());
                }

                @Override
                public void onFailure(com.alvirix.apps.android.model.Error error) {

                }
            });
        }

        // Holders are reused, so every sensor field is reset to a dash and hidden first; the
        // branches below reveal only the readings this vehicle actually has.
        holder.tvFuel.setText ("-");
        holder.tvTemperature.setText ("-");
        holder.tvArms.setText ("-");
        holder.tvDoors.setText ("-");

        holder.imgArm.setVisibility (View.GONE);
        holder.imgDoor.setVisibility (View.GONE);
        holder.imgFuel.setVisibility (View.GONE);
        holder.imgTemperature.setVisibility (View.GONE);

        holder.tvFuel.setVisibility (View.GONE);
        holder.tvTemperature.setVisibility (View.GONE);
        holder.tvArms.setVisibility (View.GONE);
        holder.tvDoors.setVisibility (View.GONE);

        if (vehicle.getSensors() != null) {

            // A fuel percentage of exactly 0.0 counts as no reading and stays hidden; others are
            // rounded to a whole number, so 42.6 shows as 43%.
            if (vehicle.getSensors().getFuel() != null && vehicle.getSensors().getFuel().getPercentage() != 0.0) {
                holder.tvFuel.setText (Math.round(vehicle.getSensors().getFuel().getPercentage()) + "%");

                // A status containing "low" in any case uses the low-level colour; both branches
                // set a colour so a reused holder never keeps the previous vehicle's.
                if (vehicle.getSensors().getFuel().getStatus() != null && vehicle.getSensors().getFuel().getStatus().toLowerCase().contains("low")) {
                    holder.tvFuel.setTextColor(context.getResources().getColor(R.color.low_level));
                } else {
                    holder.tvFuel.setTextColor(context.getResources().getColor(R.color.black_grey));
                }

                holder.imgFuel.setVisibility (View.VISIBLE);
                holder.tvFuel.setVisibility (View.VISIBLE);
            }

            if (vehicle.getSensors().getTemperature() != null) {
                // The value goes through Utils.round with one decimal place and is followed by the
                // degrees-Celsius sign.
                holder.tvTemperature.setText (Utils.round(vehicle.getSensors().getTemperature().getValue(), 1) + "\u2103");

                // A status containing "out", in any case, is shown in the low-level colour,
                // anything else in the black_grey colour.
                if (vehicle.getSensors().getTemperature().getStatus() != null && vehicle.getSensors().getTemperature().getStatus().toLowerCase().contains("out")) {
                    holder.tvTemperature.setTextColor(context.getResources().getColor(R.color.low_level));
                } else {
                    holder.tvTemperature.setTextColor(context.getResources().getColor(R.color.black_grey));
                }

                holder.tvTemperature.setVisibility(View.VISIBLE);
                holder.imgTemperature.setVisibility (View.VISIBLE);
            }

            if (vehicle.getSensors().getOthers() != null) {
                // Only sensors named Arm or Door, ignoring case, are shown; when several share a
                // name, the last one in the list wins because each overwrites the text.
                for (Other other : vehicle.getSensors().getOthers()) {

                    if (other.getSensor().equalsIgnoreCase("Arm")) {
                        holder.tvArms.setText (Utils.getCapsSentences(other.getEvent()));
                        holder.tvArms.setVisibility (View.VISIBLE);
                        holder.imgArm.setVisibility (View.VISIBLE);
                    } else if (other.getSensor().equalsIgnoreCase("Door")) {
                        holder.tvDoors.setText (Utils.getCapsSentences(other.getEvent()));
                        holder.tvDoors.setVisibility (View.VISIBLE);
                        holder.imgDoor.setVisibility (View.VISIBLE);
                    }
                }
            }
        }

        // A marker file saved locally as the vehicle id plus .jpg under Constant.MARKER_PATH takes
        // priority over the remote marker; Picasso shows the default avatar until either loads.
        final File imgFile = new File (Constant.MARKER_PATH + vehicle.getId()+".jpg");
        if(imgFile.exists()){

            Picasso.get ()
                    .load (imgFile)
                    .placeholder (R.drawable.default_avatar)
                    .into (holder.ivProfilePicture);
        } else {
            Picasso.get ()
                    .load (vehicle.getMarker())
                    .placeholder (R.drawable.default_avatar)
                    .into (holder.ivProfilePicture);
        }

        // getCurrent() is read without a null check, so every Device bound here must carry a
        // current object; the icon is only updated when it has a state.
        if (vehicle.getCurrent ().getState() != null) {
            StatFormatter.setStatus (holder.ivStatus, vehicle.getCurrent ().getState(), context);
        }

        // The viewer-expired label does nothing on tap, the owner-expired label opens a renewal
        // invoice, and anything else, no travel line included, opens the profile.
        holder.lVehicle.setOnClickListener(v -> {
            if (context.getString(R.string.device_expired_viewer).equals(vehicle.getTravel())) {

            } else if (context.getString(R.string.device_expired_owner).equals(vehicle.getTravel())) {

                Intent intent = new Intent(context, SubscriptionInvoiceActivity.class);
                intent.putExtra("vehicles_id", vehicle.getId());
                intent.putExtra("vehicles_number", vehicle.getVehicleNumber());
                intent.putExtra("invoice_type", "invoice_renew");
                context.startActivity(intent);
            } else {

                // The stored "load" flag is set to true before the profile opens.
                Storage.storeBoolean(context, true, "load", null);

                Intent intent = new Intent (context, VehicleProfileActivity.class);
                intent.putExtra ("vehicles_id", vehicles.get(position).getId());
                context.startActivity (intent);
            }
        });

        holder.btnAdd.setOnClickListener(v -> {

            // context must be an Activity for this cast; because the request starts from the
            // activity, the ADD_VEHICLE_CODE result is delivered to it.
            Intent intent = new Intent(context, AddVehicleActivity.class);
            ((Activity) context).startActivityForResult(intent, VehiclesFragment.ADD_VEHICLE_CODE);
        });

        holder.tvPurchase.setOnClickListener(v -> {

            // The shop address is passed to WebViewActivity as the "pay_url" extra.
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("pay_url", "https://shop.tracker.example/");
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so the adapter shows nothing rather than failing.
        return vehicles != null ? vehicles.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * An empty query restores the whole snapshot; otherwise plate numbers are matched
     * case-insensitively by substring, so "b 12" matches "B 1234 XY", and devices with no number
     * are skipped.
     */
    public void searchFilter(String text) {
        vehicles.clear();

        if (text.isEmpty()) {
            if (vehiclesCopy != null) {
                vehicles.addAll(vehiclesCopy);
            }
        } else {
            text = text.toLowerCase();
            if (vehiclesCopy != null) {
                for (Device vehicle : vehiclesCopy) {

                    if (vehicle.getVehicleNumber () != null && vehicle.getVehicleNumber().toLowerCase().contains(text)) {
                        vehicles.add(vehicle);
                    }
                }
            }

        }

        // The list is rebuilt wholesale, so the whole view is refreshed rather than single items.
        notifyDataSetChanged();
    }

    /**
     * An empty selection leaves the list untouched. If the first selected fleet has id 0, every
     * vehicle is shown. Otherwise a device is added once if any of its fleet ids matches a
     * selected fleet.
     */
    public void typeFilter(List<Fleet> selectedType) {

        if(selectedType.size() == 0) {
            return;
        }

        vehicles.clear();
        // Only the first entry is tested for id 0; an id-0 fleet further down the selection is
        // matched like any other id.
        if(selectedType.get(0).getId() == 0) { //all select

            if (vehiclesCopy != null) {
                vehicles.addAll(vehiclesCopy);
            }

        } else {

            if (vehiclesCopy != null) {

                for (Device vehicle : vehiclesCopy) {

                    // Devices with no fleet list or an empty one never match a specific fleet.
                    if (vehicle.getFleets() != null && vehicle.getFleets().size() > 0) {

                        for (Integer fleetItemId : vehicle.getFleets()) {

                            for (Fleet selected : selectedType) {

                                // vehicles.contains keeps a device whose fleets match several
                                // selections from being added twice; Objects.equals compares the
                                // ids without throwing on a null fleet id.
                                if (Objects.equals(selected.getId(), fleetItemId) && !vehicles.contains(vehicle)) {

                                    vehicles.add(vehicle);
                                }
                            }
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
}
