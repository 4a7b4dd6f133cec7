/*
 * Lists insurance policies as rows with a price, a name and a provider logo, each with a button
 * that opens a quotation for that policy. The plan code sent to the quotation screen comes from
 * the row position, not from the Policy object. The add-on choices and the vehicle id come from
 * the hosting SelectPolicyActivity.
 */
package com.alvirix.apps.android.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.model.Policy;
import com.alvirix.apps.android.ui.insurance.QuotationActivity;
import com.alvirix.apps.android.ui.insurance.SelectPolicyActivity;
import com.alvirix.apps.android.ui.insurance.VehicleInsuranceActivity;

import java.util.List;

public class PolicyAdapter extends RecyclerView.Adapter<PolicyAdapter.ViewHolder> {

    public List<Policy> policies;
    public SelectPolicyActivity activity;

    public PolicyAdapter(List<Policy> mPolicies, SelectPolicyActivity activity) {
        this.policies = mPolicies;
        this.activity = activity;
    }

    @Override
    public PolicyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_policy, parent, false);
        return new PolicyAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PolicyAdapter.ViewHolder holder, final int position) {

        Policy policy = policies.get(position);

        holder.tvPrice.setText(policy.getPrice());
        holder.tvName.setText(policy.getName());

        String plan = "";

        // Position 0 is treated as plan MI with the first logo, and every other position, e.g. 1
        // or 2, becomes plan MT with the second logo, so the list order must match these plans.
        if(position == 0){
            holder.ivLogo.setImageDrawable(activity.getDrawable(R.drawable.etiqa_insurance_logo));
            plan = "MI";
        } else {
            holder.ivLogo.setImageDrawable(activity.getDrawable(R.drawable.etiqa_takaful_logo));
            plan = "MT";
        }

        // Copied into an effectively final local so the lambda can capture it, since plan is
        // reassigned above.
        String finalPlan = plan;
        holder.bChoose.setOnClickListener(v -> {

            Intent intent = new Intent(activity, QuotationActivity.class);

            intent.putExtra("insurance_flood", activity.isSelectFlood);
            intent.putExtra("insurance_windscreen", activity.isSelectWindscreen);
            intent.putExtra("insurance_plans", finalPlan);
            // The vehicle id is forwarded from the intent that started the host, so it must have
            // been supplied there.
            intent.putExtra("vehicles_id",activity.getIntent().getStringExtra("vehicles_id"));

            // Started for a result with the payment request code, so the host receives the
            // returned result under that code.
            activity.startActivityForResult(intent, VehicleInsuranceActivity.PAYMENT_CODE);

        });

    }

    @Override
    public int getItemCount() {
        return policies.size();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvPrice)
        TextView tvPrice;

        @BindView(R.id.tvName)
        TextView tvName;

        @BindView(R.id.bChoose)
        Button bChoose;

        @BindView(R.id.ivLogo)
        ImageView ivLogo;


        ViewHolder(final View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

        }
    }

}
