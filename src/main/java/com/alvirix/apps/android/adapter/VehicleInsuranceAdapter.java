/*
 * Binds insured vehicles to list rows that show the plate, the insurance expiry date, a badge
 * counting days left or overdue, and a renew button for the vehicle's owner. RecyclerView calls
 * onCreateViewHolder to inflate a row and cache its views in ViewHolder. It then calls
 * onBindViewHolder for each position to fill those views from the Device at that index. Tapping
 * renew starts RenewInsuranceActivity for a result with VehicleInsuranceActivity.PAYMENT_CODE, so
 * the context passed in must be an Activity or the cast in the click handler fails.
 */
package com.alvirix.apps.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.ui.insurance.RenewInsuranceActivity;
import com.alvirix.apps.android.ui.insurance.VehicleInsuranceActivity;
import com.alvirix.apps.android.utilities.Constant;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class VehicleInsuranceAdapter extends RecyclerView.Adapter<VehicleInsuranceAdapter.ViewHolder> {

    /**
     * The caller's list itself is kept, not a copy, so changes the caller makes show up once the
     * adapter is notified.
     */
    public List<Device> vehicles;
    /**
     * Used for strings, drawables and launching the renew screen; it must be an Activity because
     * the renew click casts it.
     */
    public Context context;

    public VehicleInsuranceAdapter(List<Device> vehicles, Context context) {
        this.vehicles = vehicles;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View vehicleView = inflater.inflate(R.layout.list_vehicle_subsciption, parent, false);

        return new ViewHolder(vehicleView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Device vehicle = vehicles.get(position);

        viewHolder.tvPlate.setText(vehicle.getVehicleNumber());
        // The price label is hidden on every row of this list.
        viewHolder.tvPrice.setVisibility(View.GONE);

        // Only rows that pass the owner check for the vehicle's user id can renew; the else branch
        // resets a recycled row that showed the button before.
        if (Utils.checkOwner(vehicle.getUserId())) {
            viewHolder.btnRenew.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnRenew.setVisibility(View.GONE);
        }

        DateTime dt;
        // Expiry strings come either as a plain date or with a time; the date-only pattern is
        // tried first, and any exception falls back to the date-time pattern.
        try {
            dt = DateFormatter.parse(vehicle.getInsured().getExpiry(), "yyyy-MM-dd");
        } catch (Exception e) {
            dt = DateFormatter.parse(vehicle.getInsured().getExpiry(), "yyyy-MM-dd HH:mm:ss");
        }

        // Shown as the day without padding, the full month name and a four-digit year.
        viewHolder.tvSubscription.setText(DateFormatter.format(dt, "d MMMM yyyy"));

        if (vehicle.getInsured().getExpiry() != null) {
            viewHolder.tvSubscription.setVisibility(View.VISIBLE);
            viewHolder.lOverdue.setVisibility(View.GONE);

            Date date = new Date();

            // Milliseconds between now and the expiry; the branches below treat a negative result
            // as an expiry that has already passed.
            long differenceinMilis = DateFormatter.getDifferenceinMilis(date, DateFormatter.stringToDate(vehicle.getInsured().getExpiry(), null));
            // Integer division by 86,400,000 truncates toward zero. For example, 36 hours
            // (129,600,000 ms) gives 1, and minus 12 hours gives 0, so an expiry less than a day
            // past still lands in the days-left branch.
            long difference = (differenceinMilis / (1000*3600*24));

            Log.d("expire", differenceinMilis + " " + difference + " " + vehicle.getVehicleNumber() + " " + vehicle.getInsured().getExpiry());

            // Within 30 days ahead, the renew area and a black badge appear; a value of 0 or 1
            // takes the singular day string.
            if(difference >= 0 && difference <=30){
                viewHolder.lRenew.setVisibility(View.VISIBLE);

                viewHolder.tvDue.setVisibility(View.VISIBLE);
                viewHolder.tvDue.setBackground(context.getDrawable(R.drawable.background_black));

                String days = "";
                if(difference < 2){
                    days = context.getString(R.string.day_one);
                }else {
                    days = context.getString(R.string.day_many);
                }

                viewHolder.tvDue.setText(difference + " " + days + " left");
            }else if (difference < 0){
                viewHolder.lRenew.setVisibility(View.VISIBLE);

                viewHolder.tvDue.setVisibility(View.VISIBLE);
                viewHolder.tvDue.setBackground(context.getDrawable(R.drawable.background_red));

                // Drops the minus sign to get the magnitude, so -3 becomes "3"; that magnitude
                // also picks the singular or plural word below.
                String day = String.valueOf(difference).replace("-","");
                String days = "";
                if(Long.parseLong(day) < 2){
                    days = context.getString(R.string.day_one);
                }else {
                    days = context.getString(R.string.day_many);
                }

                viewHolder.tvDue.setText(day + " " + days + " overdue");
            }else {
                viewHolder.lRenew.setVisibility(View.GONE);
                viewHolder.tvDue.setVisibility(View.GONE);
            }

        } else {
            // Without an expiry, the date text is made INVISIBLE, which keeps its space in the
            // row, and the badge and renew areas are hidden.
            viewHolder.lRenew.setVisibility(View.GONE);
            viewHolder.tvDue.setVisibility(View.GONE);
            viewHolder.lOverdue.setVisibility(View.GONE);
            viewHolder.tvSubscription.setVisibility(View.INVISIBLE);

        }

        // The avatar is read from a local file named after the vehicle id under MARKER_PATH, with
        // the default avatar shown while it loads.
        File profileFile = new File(Constant.MARKER_PATH + vehicle.getId() + ".jpg");
        Picasso.get()
                .load(profileFile)
                .placeholder(R.drawable.default_avatar)
                .into(viewHolder.ivProfilePicture);

        // The listener is set again on each bind so it captures the vehicle now at this position,
        // not one from an earlier use of the recycled row.
        viewHolder.btnRenew.setOnClickListener(view -> {
            Intent intent = new Intent(context, RenewInsuranceActivity.class);
            intent.putExtra("vehicles_id", vehicle.getId());
            intent.putExtra("vehicles_number", vehicle.getVehicleNumber());
            // The extras name the vehicle and mark the invoice as a renewal for the renew screen.
            intent.putExtra("invoice_type", "invoice_renew");
            ((Activity) context).startActivityForResult(intent, VehicleInsuranceActivity.PAYMENT_CODE);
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

    /**
     * Looks up each child view once per inflated row, so binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvPlate;
        TextView tvSubscription;
        TextView tvDue;
        TextView tvPrice;
        CircleImageView ivProfilePicture;
        Button btnRenew;
        Button btnSupport;
        LinearLayout lRenew;
        LinearLayout lOverdue;

        public ViewHolder(View itemView) {
            super(itemView);

            tvPlate = itemView.findViewById(R.id.text_view_plate);
            tvSubscription = itemView.findViewById(R.id.text_view_subscription);
            tvDue = itemView.findViewById(R.id.text_view_due);
            tvPrice = itemView.findViewById(R.id.text_view_price);
            ivProfilePicture = itemView.findViewById(R.id.image_view_profile_picture);
            btnRenew = itemView.findViewById(R.id.button_renew);
            btnSupport = itemView.findViewById(R.id.button_support);
            lRenew = itemView.findViewById(R.id.lRenew);
            lOverdue = itemView.findViewById(R.id.lOverdue);
        }
    }

}
