/*
 * Lists insurers by name and returns the tapped one to the host screen. A click puts the insurer's
 * name under the "insurer" extra, sets RESULT_OK on the context and finishes it. The context
 * passed in must therefore be an Activity, or the cast fails with ClassCastException.
 */
package com.alvirix.apps.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.model.Insurer;

import java.util.List;

public class InsurerAdapter extends RecyclerView.Adapter<InsurerAdapter.ViewHolder> {
    public List<Insurer> insurers;
    /**
     * Cast to Activity when a row is clicked.
     */
    public Context context;

    public InsurerAdapter(List<Insurer> insurers, Context context) {
        this.insurers = insurers;
        this.context = context;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tTitle) TextView tTitle;
        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.list_insurer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // insurers must be non-null; its size is the row count.
        return insurers.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Only forwards to the superclass, adding no behaviour.
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Insurer insurer = insurers.get(position);

        holder.tTitle.setText(insurer.getName());

        // The lambda captures this row's insurer, so rebinding a recycled view replaces it with
        // the current one.
        holder.itemView.setOnClickListener(view -> {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("insurer", insurer.getName());
            ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
            ((Activity) context).finish();
        });
    }
}
