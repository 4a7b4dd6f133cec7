/*
 * Lists the vehicles from VehicleDataSource in a RecyclerView through SelectVehicleAdapter, with a
 * toolbar search field that filters the adapter as the user types. A toolbar action opens
 * MapSettingsActivity. setToolbar must run before setupSearch, because the menu that holds the
 * search view is inflated there.
 */
package com.alvirix.apps.android.ui.track;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.adapter.SelectVehicleAdapter;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;

import java.util.List;

public class SelectVehicleActivity extends AppCompatActivity {

  private Toolbar toolbar;

  /**
   * Stays null when the data source returns no list; the search listeners check for this before
   * filtering.
   */
  private SelectVehicleAdapter mAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_track_select_vehicle);

    setToolbar();

    final TextView tvEmpty = findViewById(R.id.tv_empty);
    RecyclerView recyclerView = findViewById(R.id.recyclerView);

    // Called after setToolbar, whose inflateMenu call adds the search item this method looks up.
    setupSearch();

    List<Device> deviceList = VehicleDataSource.getVehicleList();
    if (deviceList != null) {
      recyclerView.setHasFixedSize(true);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      mAdapter = new SelectVehicleAdapter(deviceList, this);
      // A summary "All" entry is added only when there are at least two vehicles. It goes at index
      // 0 of the same list object passed to the adapter.
      if (deviceList.size() > 1) {
        deviceList.add(0, new Device("All", "All Vehicles",
            deviceList.size()+" vehicles", null));
      }
      recyclerView.setAdapter(mAdapter);

      tvEmpty.setVisibility(View.GONE);
    } else {
      // Shown only when the data source returns null; an empty list still hides it.
      tvEmpty.setVisibility(View.VISIBLE);
    }
  }

  private void setToolbar() {
    toolbar = findViewById(R.id.toolbar);
    if (toolbar != null) {
      toolbar.setTitle(R.string.title_activity_vehicle_list);
      toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
      toolbar.setNavigationOnClickListener(
          v -> {
            finish();
            // Pairs the finish with a slide-down exit animation.
            overridePendingTransition(R.anim.no_change, R.anim.slide_down);
          });
      toolbar.setOnMenuItemClickListener(
          item -> {
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == R.id.action_change_map) {
              Intent refIntent = new Intent(SelectVehicleActivity.this, MapSettingsActivity.class);
              startActivity(refIntent);
            }

            // Every menu click is reported as handled, including items other than the map action.
            return true;
          });
      toolbar.inflateMenu(R.menu.menu_search);
    }
  }

  private void setupSearch() {
    final Menu menu = toolbar.getMenu();
    MenuItem searchMenuItem = menu.findItem(R.id.action_search);
    SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

    // Without an action view there is no search field, and the list is shown unfiltered.
    if (searchView != null) {
      searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
      searchView.setOnQueryTextListener(
          new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
              if (mAdapter != null) {
                // Both text changes and submits pass the query to the same adapter filter, so
                // results update as the user types.
                mAdapter.searchFilter(newText);
              }
              return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
              if (mAdapter != null) {
                mAdapter.searchFilter(query);
              }
              return true;
            }
          });
    }
  }
}
