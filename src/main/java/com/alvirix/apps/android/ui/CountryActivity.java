/*
 * Shows a searchable list of either countries or states, chosen by the LIST intent extra that
 * ProfileSettingsActivity sets. onCreate binds the views, sets up the toolbar with the search
 * menu, and fills the RecyclerView with the matching adapter. setupSearch then wires the toolbar's
 * search view so that each query filters that adapter against a full copy of the loaded list.
 */
package com.alvirix.apps.android.ui;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.adapter.CountryAdapter;
import com.alvirix.apps.android.adapter.StateAdapter;
import com.alvirix.apps.android.model.Country;
import com.alvirix.apps.android.model.State;
import com.alvirix.apps.android.ui.profile.ProfileSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class CountryActivity extends BaseActivity {

    @BindView(R.id.rCountry)
    RecyclerView rCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_state);
        ButterKnife.bind(this);

        // The LIST extra must be present, since equals is called on it directly; a value matching
        // neither COUNTRY nor STATE leaves the list empty but still shows the back arrow.
        if (getIntent().getStringExtra(ProfileSettingsActivity.LIST).equals(ProfileSettingsActivity.COUNTRY)) {
            // The menu-inflating initToolbar variant is needed here because setupSearch finds the
            // search item in toolbar.getMenu().
            initToolbar(getString(R.string.title_activity_country), R.menu.menu_search);
            setCountryList();
        } else if (getIntent().getStringExtra(ProfileSettingsActivity.LIST).equals(ProfileSettingsActivity.STATE)) {
            initToolbar(getString(R.string.title_activity_state), R.menu.menu_search);
            setStateList();
        }
        navigationToolbar();
    }

    private void setCountryList() {
        Country country = new Country();

        final List<Country> countryList = country.ReadCountries(this);
        final CountryAdapter countryAdapter = new CountryAdapter(countryList, this,
                getIntent().getBooleanExtra(ProfileSettingsActivity.COUNTRY, false));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rCountry.setLayoutManager(layoutManager);
        rCountry.setAdapter(countryAdapter);

        // A separate copy of the full list is passed as the source for filtering, so each query is
        // matched against every loaded entry rather than only the list the adapter was built with.
        final List<Country> listData = new ArrayList<>();
        listData.addAll(countryList);
        setupSearch(countryAdapter, listData, null, null);
    }

    private void setStateList() {
        State state = new State();

        final List<State> stateList = state.ReadStates(this);
        final StateAdapter stateAdapter = new StateAdapter(stateList, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rCountry.setLayoutManager(layoutManager);
        rCountry.setAdapter(stateAdapter);

        final List<State> listData = new ArrayList<>();
        listData.addAll(stateList);

        // Only the state pair is non-null here, which is how the search listener tells which
        // adapter to filter.
        setupSearch(null, null, stateAdapter, listData);
    }

    /**
     * Exactly one adapter-and-list pair is expected to be non-null; the country pair is checked
     * first.
     */
    private void setupSearch(final CountryAdapter countryAdapter, final List<Country> countryList, final StateAdapter stateAdapter, final List<State> stateList) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search item may not supply a SearchView, in which case no search is wired and the
        // full list stays on screen.
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    if (countryAdapter != null) {
                        countryAdapter.searchFilter(newText, countryList);
                    } else if (stateAdapter != null) {
                        stateAdapter.searchFilter(newText, stateList);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (countryAdapter != null) {
                        countryAdapter.searchFilter(query, countryList);
                    } else if (stateAdapter != null) {
                        stateAdapter.searchFilter(query, stateList);
                    }
                    return true;
                }
            });
        }
    }
}
