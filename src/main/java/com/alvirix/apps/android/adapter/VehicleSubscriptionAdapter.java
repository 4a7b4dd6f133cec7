/*
 * Lists subscriptions as selectable rows for the subscription screen. Each row shows the plate, a
 * description with days until or since expiry, a no-plan label and a reseller label. Tapping a row
 * flips its selected flag and asks VehicleSubscriptionActivity to update the quotation, except for
 * reseller rows, which show the reseller dialog instead. Selection is stored on each Subscription
 * object, so it survives rebinding of recycled rows.
 */
package com.alvirix.apps.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.subscription.Subscription;
import com.alvirix.apps.android.ui.subscription.VehicleSubscriptionActivity;
import com.alvirix.apps.android.utilities.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VehicleSubscriptionAdapter extends RecyclerView.Adapter<VehicleSubscriptionAdapter.ViewHolder> {

    /**
     * The caller's list, held by reference, so selections made here are visible to anyone else
     * holding it.
     */
    public ArrayList<Subscription> subscriptions;
    public List<Device> vehicles;
    public VehicleSubscriptionActivity activity;

    public VehicleSubscriptionAdapter(ArrayList<Subscription> subscriptions, VehicleSubscriptionActivity activity) {
        this.subscriptions = subscriptions;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View vehicleView = inflater.inflate(R.layout.list_vehicle_subsciption_2, parent, false);

        return new ViewHolder(vehicleView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Subscription subs = subscriptions.get(position);

        viewHolder.tvVehicleNo.setText(subs.getVehicleNumber());

        // Days until expiry, truncated toward zero; for example, 2.5 days ahead (216,000,000 ms)
        // shows as 2.
        long differenceinMilis = DateFormatter.getDifferenceinMilis(new Date(), DateFormatter.getDateUTC(subs.getExpiredAt()));
        long difference = (differenceinMilis / (1000 * 3600 * 24));

        // The arguments are swapped here, giving days since expiry for dates that have passed.
        long extendedDifference = DateFormatter.getDifferenceinMilis(DateFormatter.getDateUTC(subs.getExpiredAt()), new Date());
        long extendedDays = (extendedDifference / (1000 * 3600 * 24));

        // Status is compared ignoring case; Active and Expiring show days until expiry, while
        // Expired and Terminated show days since.
        if (subs.getStatus().equalsIgnoreCase("Active")) {
            viewHolder.tvDescription.setText(subs.getDescription() + "\nExpiring in " + difference + " days");

        } else if (subs.getStatus().equalsIgnoreCase("Expired")) {
            viewHolder.tvDescription.setText(subs.getDescription() + "\nExpired " + extendedDays + " days ago");

        } else if (subs.getStatus().equalsIgnoreCase("Expiring")) {
            viewHolder.tvDescription.setText(subs.getDescription() + "\nExpiring in " + difference + " days");

        } else if (subs.getStatus().equalsIgnoreCase("Terminated")) {

            viewHolder.tvDescription.setText(subs.getDescription() + "\nExpired " + extendedDays + " days ago");
        }

        // The checkbox follows the stored flag, so recycled rows show the right state.
        if (subs.getSelected()) {
            viewHolder.imgSelect.setImageResource(R.drawable.checkbox_select_green);
        } else {
            viewHolder.imgSelect.setImageResource(R.drawable.checkbox_unselect);
        }

        // Rows whose subscription has no detail show the no-plan label.
        if (subs.getSubscriptionDetail() == null) {
            viewHolder.tvNoPlan.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvNoPlan.setVisibility(View.GONE);
        }


        if (subs.getReseller()) {
            viewHolder.tvReseller.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvReseller.setVisibility(View.GONE);
        }

        // The click changes the checkbox directly instead of rebinding, and updateQuotation is
        // called after the flag changes, so it sees the new selection.
        viewHolder.viewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subs.getReseller()) {
                    activity.showResellerDialog();
                } else {
                    if (subs.getSelected()) {
                        subs.setSelected(false);
                        viewHolder.imgSelect.setImageResource(R.drawable.checkbox_unselect);
                    } else {
                        subs.setSelected(true);
                        viewHolder.imgSelect.setImageResource(R.drawable.checkbox_select_green);
                    }

                    activity.updateQuotation();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvNoPlan)
        TextView tvNoPlan;
        @BindView(R.id.tvReseller)
        TextView tvReseller;
        @BindView(R.id.tvVehicleNo)
        TextView tvVehicleNo;
        @BindView(R.id.tvDescription)
        TextView tvDescription;
        @BindView(R.id.imgSelect)
        ImageView imgSelect;
        @BindView(R.id.viewRoot)
        View viewRoot;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through this holder's binding class, so a missing view id
            // fails here when the row is created.
            ButterKnife.bind(this, itemView);
        }
    }

}
