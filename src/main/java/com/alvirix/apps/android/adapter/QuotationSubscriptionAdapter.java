/*
 * Shows the user's vehicle subscriptions as checkable rows, with an expiry message built from each
 * subscription's status and expiry date. Tapping a row flips the selected flag on the Subscription
 * object itself, so the caller reads the choice from the same list it passed in.
 */
package com.alvirix.apps.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.model.subscription.Subscription;
import com.alvirix.apps.android.utilities.DateFormatter;

import java.util.ArrayList;
import java.util.Date;

public class QuotationSubscriptionAdapter extends RecyclerView.Adapter<QuotationSubscriptionAdapter.ViewHolder> {

    /**
     * Owned by the caller; selection toggles are written into these elements.
     */
    public ArrayList<Subscription> subscriptions;

    public QuotationSubscriptionAdapter(ArrayList<Subscription> mSubscriptions) {
        this.subscriptions = mSubscriptions;
    }

    @Override
    public QuotationSubscriptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_vehicle_subsciption_quotation,
                    parent, false);

        return new QuotationSubscriptionAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final QuotationSubscriptionAdapter.ViewHolder holder, int position) {
        final Subscription subs = subscriptions.get(position);
        holder.tvVehicleNo.setText(subs.getVehicleNumber());

        // Both differences are taken between now and the parsed expiry date in opposite argument
        // order, so one serves future expiries and the other past ones.
        long todayTime = DateFormatter.getDifferenceinMilis(new Date(), DateFormatter.getDateUTC(subs.getExpiredAt()));
        long expiredTime = DateFormatter.getDifferenceinMilis(DateFormatter.getDateUTC(subs.getExpiredAt()), new Date());

        // One day is 86,400,000 milliseconds, and long division truncates, so 1.5 days
        // (129,600,000 ms) shows as 1.
        long diffDays = todayTime / (60 * 60 * 1000 * 24);
        long expiredDays = expiredTime / (60 * 60 * 1000 * 24);

        // Status is compared ignoring case: Active and Expiring show days left, Expired and
        // Terminated show days since expiry, and any other status leaves the text as it was.
        if(subs.getStatus().equalsIgnoreCase("Active")){
            holder.tvExpired.setText("Expiring in " + diffDays + " days");
        } else if (subs.getStatus().equalsIgnoreCase("Expired")){
            holder.tvExpired.setText("Expired " + expiredDays + " days ago");
        } else if (subs.getStatus().equalsIgnoreCase("Expiring")){
            holder.tvExpired.setText("Expiring in " + diffDays + " days");
        } else if (subs.getStatus().equalsIgnoreCase("Terminated")){
            holder.tvExpired.setText("Expired " + expiredDays + " days ago");
        }

        // The checkbox is set on every bind, so a recycled holder shows this subscription's state.
        if(subs.getSelected()){
            holder.imgSelect.setImageResource(R.drawable.checkbox_select_green);
        } else {
            holder.imgSelect.setImageResource(R.drawable.checkbox_unselect);
        }

        holder.viewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image is swapped directly rather than through a notify call, so only this
                // row redraws.
                if(subs.getSelected()){
                    subs.setSelected(false);
                    holder.imgSelect.setImageResource(R.drawable.checkbox_unselect);
                } else {
                    subs.setSelected(true);
                    holder.imgSelect.setImageResource(R.drawable.checkbox_select_green);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvExpired)
        TextView tvExpired;

        @BindView(R.id.tvVehicleNo)
        TextView tvVehicleNo;

        @BindView(R.id.imgSelect)
        ImageView imgSelect;

        @BindView(R.id.viewRoot)
        View viewRoot;


        public ViewHolder(final View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

}
