/*
 * Shows a selectable list of countries with name, dialing code and flag, and returns the tapped
 * country to the calling screen. On a tap, the code with a leading plus, the name and the flag
 * emoji go into a result intent, and the CountryActivity is ended with RESULT_OK. searchFilter
 * rewrites the shared countryList in place from a separate source list and refreshes the whole
 * view, so rows reflect whatever countryList holds at bind time.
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
import com.alvirix.apps.android.model.Country;
import com.alvirix.apps.android.ui.CountryActivity;
import com.alvirix.apps.android.ui.profile.ProfileSettingsActivity;
import com.alvirix.apps.android.utilities.Utils;

import java.util.List;
import java.util.Locale;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {

    /**
     * Displayed list; searchFilter clears and refills it, so it must not be the same object passed
     * to searchFilter as the source.
     */
    public List<Country> countryList;
    public CountryActivity activity;
    boolean hideCountryCode;

    public CountryAdapter(List<Country> countryList, CountryActivity activity, boolean hideCountryCode) {
        this.countryList = countryList;
        this.activity = activity;
        this.hideCountryCode = hideCountryCode;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.list_country, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Country country = countryList.get(position);
        holder.tCountry.setText(country.getName());
        // A code of 44 gives "+44", used both for display and in the result.
        String phoneCountryCode = "+" + country.getCode();
        holder.tCode.setText(phoneCountryCode);
        if (hideCountryCode) {
            holder.tCode.setVisibility(View.GONE);
        }
        // Builds a Locale from the country field alone and converts it to a flag emoji with
        // Utils.localeToEmoji; the same string fills both flag views.
        String flag = Utils.localeToEmoji(new Locale("", country.getCountry()));
        holder.tFlag.setText(flag);
        holder.tFlag2.setText(flag);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(ProfileSettingsActivity.PHONE_CODE, phoneCountryCode);
                intent.putExtra(ProfileSettingsActivity.COUNTRY, country.getName());
                intent.putExtra(ProfileSettingsActivity.FLAG, flag);
                // Ends the picker with RESULT_OK, using ProfileSettingsActivity's keys for the
                // extras.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return countryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tCountry) TextView tCountry;
        @BindView(R.id.tCode) TextView tCode;
        @BindView(R.id.tFlag) TextView tFlag;
        @BindView(R.id.tFlag2) TextView tFlag2;

        View view;

        ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            // ButterKnife.bind fills the @BindView fields through the matching binding class; view
            // keeps the row for click handling.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Matches a case-insensitive substring of the name, lowercased in the default locale: "Ger"
     * keeps Germany and Algeria. An empty query restores all of countries, or leaves the list
     * empty if countries is null. A non-empty query with null countries throws
     * NullPointerException, and countries with a null name are skipped.
     */
    public void searchFilter(String query, List<Country> countries) {
        countryList.clear();
        if (query.isEmpty()) {
            if (countries != null) {
                countryList.addAll(countries);
            }
        } else {
            query = query.toLowerCase();
            for (Country country : countries) {
                String name = country.getName();
                if (name != null) {
                    if (name.toLowerCase().contains(query)) {
                        countryList.add(country);
                    }
                }
            }
        }
        // A full refresh, since items may have been removed or added anywhere.
        notifyDataSetChanged();
    }
}
