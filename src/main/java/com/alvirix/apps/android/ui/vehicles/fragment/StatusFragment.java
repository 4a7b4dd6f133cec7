/*
 * Shows a vehicle's live status: a state label and icon, odometer, battery voltage, signal bars,
 * subscription end date, fuel, the age of the last update, and sensor readings for fuel level,
 * temperature, arm and up to two doors. Inside VehicleProfileActivity it takes the vehicle id from
 * that activity; under any other host it treats the host as MainActivity and uses the stored
 * vehicle id. Every redraw reads the device back from VehicleDataSource, so it shows whatever was
 * last stored. A redraw is triggered by onResume (including direct calls from the host) and by
 * "socket_status" local broadcasts. A handler ticks once a second to refresh the last-update text
 * until the view is destroyed.
 */
package com.alvirix.apps.android.ui.vehicles.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.database.Data;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.sensor.Other;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.vehicles.activity.VehicleProfileActivity;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.alvirix.apps.android.utilities.Utils;

import java.text.SimpleDateFormat;

public class StatusFragment extends Fragment {
    /**
     * onCreateView sets only one of these two host fields. setStatus calls StatFormatter with
     * activity first, and with mainActivity only if that call throws.
     */
    private VehicleProfileActivity activity;
    private MainActivity mainActivity;

    /**
     * Vehicle id looked up on every redraw, so the fragment always shows the device as last
     * stored.
     */
    private String id;

    /**
     * Handler() binds to the looper of the thread that constructs the fragment. updateTask is the
     * single self-reposting last-update ticker, and it is replaced on each redraw that has a
     * tracked time.
     */
    public Handler handler = new Handler();
    public Runnable updateTask;

    private TextView tvStatus;
    private TextView tvOdometer;
    private TextView tvFuel;
    private RelativeLayout tvFuelTitle;
    private TextView tvSignal;
    private TextView tvVoltage;
    private TextView tvSubscription;
    private TextView tvLastUpdate;
    private TextView tvArm;
    private TextView tvArmName;

    private ImageView ivStatus;
    private TextView tvTemperature;
    private TextView tvFuelLevel;
    private TextView tvFuelLevelName;
    private TextView tvTemperatureName;
    private TextView tvDoor1;
    private TextView tvDoor1Name;
    private TextView tvDoor2;
    private TextView tvDoor2Name;
    private View viewBar1;
    private View viewBar2;
    private View viewBar3;
    private View viewBar4;
    private View lFuel;

    /**
     * Set by onCreateView; onResume treats null as "no view yet".
     */
    private View rootView;

    public StatusFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_vehicles_status, container, false);
        // Bound here, so a broadcast that comes before the first onResume finds the views.
        initUI(rootView);

        // Inside VehicleProfileActivity the cast succeeds and the id comes from the activity.
        // Under any other host the cast throws, and the catch casts to MainActivity and takes the
        // stored vehicle id instead.
        try {
            activity = (VehicleProfileActivity) getActivity();
            id = activity.id;
        } catch (Exception e) {
            mainActivity = (MainActivity) getActivity();
            id = Data.restoreVehicleID();
        }

        // Each "socket_status" broadcast reloads the vehicle from storage and redraws, until
        // onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("socket_status"));

        return rootView;
    }

    private void initUI(View rootView) {
        tvStatus = rootView.findViewById(R.id.tv_status);
        tvOdometer = rootView.findViewById(R.id.tv_odometer);
        tvFuel = rootView.findViewById(R.id.tv_fuel);
        tvFuelTitle = rootView.findViewById(R.id.tv_fuel_title);
        tvSignal = rootView.findViewById(R.id.tv_signal);
        tvVoltage = rootView.findViewById(R.id.tv_voltage);
        tvSubscription = rootView.findViewById(R.id.tv_subscription);
        ivStatus = rootView.findViewById(R.id.iv_status);
        tvLastUpdate = rootView.findViewById(R.id.tv_last_update);
        tvFuelLevelName = rootView.findViewById(R.id.tv_fuel_level_name);
        tvFuelLevel = rootView.findViewById(R.id.tv_fuel_level);
        tvTemperatureName = rootView.findViewById(R.id.tv_temperature_name);
        tvTemperature = rootView.findViewById(R.id.tv_temperature);

        tvDoor1Name = rootView.findViewById(R.id.tv_door_1_name);
        tvDoor1 = rootView.findViewById(R.id.tv_door_1);
        tvDoor2Name = rootView.findViewById(R.id.tv_door_2_name);
        tvDoor2 = rootView.findViewById(R.id.tv_door_2);
        tvArmName = rootView.findViewById(R.id.tv_arm_name);
        tvArm = rootView.findViewById(R.id.tv_arm);

        viewBar1 = rootView.findViewById(R.id.bar1);
        viewBar2 = rootView.findViewById(R.id.bar2);
        viewBar3 = rootView.findViewById(R.id.bar3);
        viewBar4 = rootView.findViewById(R.id.bar4);

        lFuel = rootView.findViewById(R.id.lFuel);
    }

    /**
     * Reads the device by id and redraws each section only when its data is present. A section
     * whose data is missing or null keeps whatever an earlier redraw wrote, and a missing device
     * leaves the whole view unchanged.
     */
    private void setStatusDetails() {
        Device device = VehicleDataSource.getVehicle(id);
        if (device != null) {
            if(device.getCurrent().getState()!=null) {
                setStatus(device.getCurrent().getState());
            }
            tvOdometer.setText(Utils.stringtoKilo(device.getOdometer()));

            String voltage = device.getCurrent().getVoltage();
            if(voltage!=null) {
                // The stored value is divided by 1000 and printed with one decimal in the default
                // locale, so "12500" shows as 12.5 V. The exact string "0" is written as "0 V"
                // instead of "0.0 V".
                if (voltage.equals("0")) {
                    tvVoltage.setText("0 V");
                } else {
                    Double volt = Double.parseDouble(voltage)/1000;
                    tvVoltage.setText(String.format("%.1f V", volt));
                }
            }
            if(device.getCurrent().getGsm()!=null) {
                setSignal(device.getCurrent().getGsm());
            }

            // Formats the date as day number, full month name and four-digit year, using the
            // default locale's month names.
            SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy");
            tvSubscription.setText(formatter.format(DateFormatter.stringToDate(null, device.getEndsAt())));

            if(device.getFuelPercentage()!=null) {
                // %.0f rounds to a whole number and %% prints a literal percent sign, so 42.6
                // shows as "43 %". The fuel title and layout are made visible here and are never
                // hidden again.
                tvFuel.setText(String.format("%.0f %%", device.getFuelPercentage()));
                tvFuelTitle.setVisibility(View.VISIBLE);
                lFuel.setVisibility(View.VISIBLE);
            }

            if(device.getCurrent().getTrackedAt() !=null) {
                // Removing the old task first keeps only one ticker running. Each run recomputes
                // the age of the tracked time against now and reposts itself 1000 ms later, so the
                // text first appears a second after the redraw. The runnable uses the device read
                // in this redraw, until a later redraw replaces it.
                handler.removeCallbacks(updateTask);
                updateTask = new Runnable() {
                    public void run() {
                        tvLastUpdate.setText(
                                DateFormatter.getLastUpdate(DateFormatter.getDateUTC(device.getCurrent().getTrackedAt())
                                        , DateFormatter.stringToDate(null, DateFormatter.getTodaysDate())));
                        handler.postDelayed(this, 1000);
                    }
                };
                handler.postDelayed(updateTask, 1000);
            }

            if(device.getSensors() != null) {
                // A zero percentage leaves the previous fuel text. With a status, the label
                // becomes the status plus the rounded percentage: "very-low" at 12.4 gives "VERY
                // LOW - 12%". Any status containing "low" takes the low-level colour.
                if(device.getSensors().getFuel()!=null && device.getSensors().getFuel().getPercentage()!=0) {
                    tvFuelLevel.setText(Math.round(device.getSensors().getFuel().getPercentage()) + "%");
                    if (device.getSensors().getFuel().getStatus() != null) {
                        tvFuelLevel.setText(device.getSensors().getFuel().getStatus()
                                .replace("-", " ").toUpperCase() + " - " +
                                Math.round(device.getSensors().getFuel().getPercentage()) + "%");
                        if (device.getSensors().getFuel().getStatus().toLowerCase().contains("low")) {
                            tvFuelLevel.setTextColor(getActivity().getApplicationContext().getResources().getColor(R.color.low_level));
                        } else {
                            tvFuelLevel.setTextColor(getActivity().getApplicationContext().getResources().getColor(R.color.grey_black_2));
                        }
                    }
                }

                // Same pattern as fuel, but any non-null temperature is shown whatever its value.
                // A status containing "out" takes the low-level colour.
                if(device.getSensors().getTemperature()!=null){
                    tvTemperature.setText(Utils.round(device.getSensors().getTemperature().getValue(),1) + "\u2103");
                    if (device.getSensors().getTemperature().getStatus() != null) {
                        tvTemperature.setText(device.getSensors().getTemperature().getStatus()
                                .replace("-", " ").toUpperCase() + " - " +
                                Utils.round(device.getSensors().getTemperature().getValue(), 1) + "\u2103");
                        if (device.getSensors().getTemperature().getStatus().toLowerCase().contains("out")) {
                            tvTemperature.setTextColor(getContext().getResources().getColor(R.color.low_level));
                        } else {
                            tvTemperature.setTextColor(getContext().getResources().getColor(R.color.grey_black_2));
                        }
                    }
                }

                if(device.getSensors().getOthers() != null) {
                    // The last Arm sensor in the list wins. The first Door sensor fills door 1,
                    // and each later Door overwrites door 2 and shows its row, so with three doors
                    // the third one ends up in door 2. Other sensor types are ignored, and the
                    // door 2 row is never hidden again.
                    boolean isSet = false;
                    for(Other other : device.getSensors().getOthers()) {
                        if(other.getSensor().equalsIgnoreCase("Arm")) {
                            tvArm.setText(Utils.getCapsSentences(other.getEvent()));
                            tvArmName.setText(other.getName());
                        }
                        else if(other.getSensor().equalsIgnoreCase("Door")&& !isSet) {
                            tvDoor1.setText(Utils.getCapsSentences(other.getEvent()));
                            tvDoor1Name.setText(other.getName());
                            isSet = true;
                        } else if(other.getSensor().equalsIgnoreCase("Door")&& isSet) {
                            tvDoor2.setText(Utils.getCapsSentences(other.getEvent()));
                            tvDoor2Name.setText(other.getName());
                            rootView.findViewById(R.id.view_door_2).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.view_door_2_line).setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        }
    }

    /**
     * Maps three known states to fixed labels and capitalises any other state, so "parked" shows
     * as "Parked". An empty string makes substring throw; the exception is printed and the old
     * label stays, while the icon is still set.
     */
    private void setStatus(String status){
        try {
            switch (status.toLowerCase()) {
                case "moving":
                    tvStatus.setText("Moving");
                    break;
                case "stopped":
                    tvStatus.setText("Idling");
                    break;
                case "offline":
                    tvStatus.setText("Inactive");
                    break;
                default:
                    tvStatus.setText(status.substring(0, 1).toUpperCase() + status.substring(1));
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            StatFormatter.setStatus(ivStatus, status, activity);
        }catch(Exception e){
            StatFormatter.setStatus(ivStatus, status, mainActivity);
        }
    }

    /**
     * The text shows the raw value. "0" to "4" light that many of the four bars green, and "5"
     * lights all four like "4", so "3" gives three green bars and one grey. Any other value leaves
     * the bars as they were. Any exception, such as getActivity() returning null while the
     * fragment is detached, is swallowed.
     */
    private void setSignal(String gsm){
        try{
            tvSignal.setText(gsm);
            switch(gsm){
                case "0":
                    viewBar1.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_dark));
                    viewBar2.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_dark));
                    viewBar3.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_dark));
                    viewBar4.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_dark));
                    break;
                case "1":
                    viewBar1.setBackgroundColor(getActivity().getResources().getColor(R.color.green2));
                    viewBar2.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_dark));
                    viewBar3.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_dark));
                    viewBar4.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_dark));
                    break;
                case "2":
                    viewBar1.setBackgroundColor(getActivity().getResources().getColor(R.color.green2));
                    viewBar2.setBackgroundColor(getActivity().getResources().getColor(R.color.green2));
                    viewBar3.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_dark));
                    viewBar4.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_dark));
                    break;
                case "3":
                    viewBar1.setBackgroundColor(getActivity().getResources().getColor(R.color.green2));
                    viewBar2.setBackgroundColor(getActivity().getResources().getColor(R.color.green2));
                    viewBar3.setBackgroundColor(getActivity().getResources().getColor(R.color.green2));
                    viewBar4.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_dark));
                    break;
                case "4":
                    viewBar1.setBackgroundColor(getActivity().getResources().getColor(R.color.green2));
                    viewBar2.setBackgroundColor(getActivity().getResources().getColor(R.color.green2));
                    viewBar3.setBackgroundColor(getActivity().getResources().getColor(R.color.green2));
                    viewBar4.setBackgroundColor(getActivity().getResources().getColor(R.color.green2));
                    break;
                case "5":
                    viewBar1.setBackgroundColor(getActivity().getResources().getColor(R.color.green2));
                    viewBar2.setBackgroundColor(getActivity().getResources().getColor(R.color.green2));
                    viewBar3.setBackgroundColor(getActivity().getResources().getColor(R.color.green2));
                    viewBar4.setBackgroundColor(getActivity().getResources().getColor(R.color.green2));
                    break;
            }
        }catch(Exception e) {
        }
    }

    /**
     * Refresh when a "socket_status" broadcast is received
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are not read; the broadcast only triggers a reload from
            // storage.
            setStatusDetails();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Also called directly by VehicleProfileActivity to refresh; before onCreateView there is
        // no view, so it does nothing. The views are those onCreateView bound.
        if(rootView!=null) {
            setStatusDetails();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with onCreateView: the receiver and the last-update ticker end with the view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        handler.removeCallbacks(updateTask);
    }

}
