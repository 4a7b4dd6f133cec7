/*
 * Lists State entries in a RecyclerView using the country row layout and returns the tapped
 * state's name to the hosting CountryActivity as its result. stateList is the displayed list and
 * is held by reference. searchFilter rebuilds it in place from a full list passed by the caller
 * and redraws every row.
 */
package com.alvirix.apps.android.adapter;

import android.app.Activity;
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
import com.alvirix.apps.android.model.State;
import com.alvirix.apps.android.ui.CountryActivity;
import com.alvirix.apps.android.ui.profile.ProfileSettingsActivity;

import java.util.List;

public class StateAdapter extends RecyclerView.Adapter<StateAdapter.ViewHolder> {

    public List<State> stateList;
    public CountryActivity activity;

    public StateAdapter(List<State> states, CountryActivity activity) {
        this.stateList = states;
        this.activity = activity;
    }

    @NonNull
    @Override
    public StateAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_country, parent, false);

        return new StateAdapter.ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View view;

        @BindView(R.id.tCountry)
        TextView tState;

        ViewHolder(@NonNull final View itemView) {
            super(itemView);

            view =itemView;
            ButterKnife.bind(this, view);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull StateAdapter.ViewHolder holder, final int position) {
        final State state = stateList.get(position);

        holder.tState.setText(state.getState());

        // A tap puts the state name under ProfileSettingsActivity.STATE, sets RESULT_OK and
        // finishes the activity, so whatever started it receives the choice as its activity
        // result.
        holder.view.setOnClickListener(v -> {

            Intent intent = new Intent();
            intent.putExtra(ProfileSettingsActivity.STATE, state.getState());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        });

    }

    @Override
    public int getItemCount() {

        return stateList.size();
    }

    public void searchFilter(String charText, List<State> stateListFull) {

        // stateList is cleared before either branch, so stateListFull must be a different list;
        // passing stateList itself would leave it empty.
        stateList.clear();

        // An empty query restores every entry, or leaves the list empty when no full list is
        // given.
        if (charText.isEmpty()) {

            if (stateListFull != null) {
                stateList.addAll(stateListFull);
            }

        }else {

            // Matching is a case-insensitive substring test, so "oh" keeps "Ohio"; entries with no
            // name are skipped.
            charText = charText.toLowerCase();

            for (State state: stateListFull) {

                if (state.getState()!= null && state.getState().toLowerCase().contains(charText)){
                    stateList.add(state);
                }
            }

        }
        notifyDataSetChanged();
    }
}
