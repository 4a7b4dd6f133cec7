/*
 * Shows one row per subscription with its vehicle number, plan name and a date one year after a
 * base date. The adapter keeps the caller's list by reference. Each bind builds a fresh formatter
 * and calendar, so rows share no date state.
 */
package com.alvirix.apps.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.model.subscription.Subscription;
import com.alvirix.apps.android.utilities.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SummarySubscriptionAdapter extends RecyclerView.Adapter<SummarySubscriptionAdapter.ViewHolder> {

    public ArrayList<Subscription> subscriptions;

    public SummarySubscriptionAdapter(ArrayList<Subscription> subscriptions) {

        this.subscriptions = subscriptions;
    }

    @NonNull
    @Override
    public SummarySubscriptionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_vehicle_subsciption_summary, parent, false);
        return new SummarySubscriptionAdapter.ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.viewRoot)
        View viewRoot;

        @BindView(R.id.tvVehicleNo)
        TextView tvVehicleNo;

        @BindView(R.id.tvPlanName)
        TextView tvPlanName;

        @BindView(R.id.tvDate)
        TextView tvDate;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SummarySubscriptionAdapter.ViewHolder holder, int position) {

        final Subscription subscription = subscriptions.get(position);

        // The plan name is reached through getSubscriptionDetail().getPlan(), so both must be
        // present for every bound subscription.
        holder.tvPlanName.setText(subscription.getSubscriptionDetail().getPlan().getName());
        holder.tvVehicleNo.setText(subscription.getVehicleNumber());

        // Two-digit day, full month name in the default locale, then the four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");

        Date expiryDateUTC = DateFormatter.getDateUTC(subscription.getExpiredAt());
        Date today = new Date();

        Calendar c = Calendar.getInstance();

        // A status equal to "Expired", ignoring case, takes today as the base; any other status
        // takes the expiry date parsed by DateFormatter.getDateUTC.
        if (subscription.getStatus().equalsIgnoreCase("Expired")) {
            c.setTime(today);
        } else {
            c.setTime(expiryDateUTC);
        }

        // One year is added to the chosen base, so an expiry in year Y shows the same day and
        // month in year Y+1, and an expired plan shows today's date one year on.
        c.add(Calendar.YEAR, 1);

        String strDate = sdf.format(c.getTime());

        holder.tvDate.setText(strDate);
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);


    }
}
