/*
 * Feeds a two-level list to the expandable recycler library: each Trips entry is a parent row
 * inflated from list_vehicle_trip, and each of its TripDetails is a child row from
 * list_vehicle_trip_expandable. The library asks for view types and whether a type is a parent,
 * then calls the matching create and bind methods here. The binding itself is done by the view
 * holders' bind methods. Both constructors pass the same trips list to the library and keep it for
 * child binding.
 */
package com.alvirix.apps.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.model.TripDetails;
import com.alvirix.apps.android.model.Trips;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.vehicles.activity.VehicleProfileActivity;
import com.alvirix.apps.android.ui.vehicles.view.TripDetailsViewHolder;
import com.alvirix.apps.android.ui.vehicles.view.TripsViewHolder;

import java.util.List;

public class TripsAdapter extends ExpandableRecyclerAdapter<Trips, TripDetails, TripsViewHolder, TripDetailsViewHolder>{

    /**
     * The two codes only need to differ: isParentViewType treats exactly PARENT as a parent, so
     * any other value, CHILD included, takes the child path.
     */
    private static final int PARENT = 0;
    private static final int CHILD = 2;

    private LayoutInflater layoutInflater;
    private List<Trips> trips;
    private VehicleProfileActivity activity;
    private MainActivity mainActivity;
    private Context context;

    /**
     * Takes the profile activity that child rows receive; mainActivity stays null.
     */
    public TripsAdapter(LayoutInflater layoutInflater, List<Trips> trips, VehicleProfileActivity activity, Context context) {
        super(trips);
        this.trips = trips;
        this.layoutInflater = layoutInflater;
        this.activity = activity;
        this.context = context;
    }

    /**
     * Fills mainActivity instead of activity; everything else matches the other constructor.
     */
    public TripsAdapter(LayoutInflater layoutInflater, List<Trips> trips, MainActivity mainActivity, Context context) {
        super(trips);
        this.trips = trips;
        this.layoutInflater = layoutInflater;
        this.mainActivity = mainActivity;
        this.context = context;
    }


    @Override
    public TripsViewHolder onCreateParentViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Uses the inflater handed in at construction, with attachToRoot false so the RecyclerView
        // attaches the row itself.
        View view = layoutInflater.inflate(R.layout.list_vehicle_trip, viewGroup, false);
        return new TripsViewHolder(view);
    }

    @Override
    public TripDetailsViewHolder onCreateChildViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view = layoutInflater.inflate(R.layout.list_vehicle_trip_expandable, viewGroup, false);
        return new TripDetailsViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(@NonNull TripsViewHolder tripsViewHolder, int parentPosition, @NonNull Trips trips) {

        // The Trips parameter shadows the trips field here; it is the single parent for this row.
        tripsViewHolder.bind(trips);
    }

    @Override
    public void onBindChildViewHolder(@NonNull TripDetailsViewHolder tripDetailsViewHolder, int parentPosition, int childPosition, @NonNull TripDetails tripDetails) {

        // childPosition is the child's position inside its parent. trips.get(parentPosition) only
        // gives the right parent while trips is the same list handed to super. activity is null for
        // adapters built with MainActivity, and mainActivity is never passed on.
        tripDetailsViewHolder.bind(tripDetails, childPosition,  trips.get(parentPosition), activity, context);
    }

    @Override
    public int getParentViewType(int parentPosition) {
        return PARENT;
    }

    @Override
    public int getChildViewType(int parentPosition, int childPosition) {
        return CHILD;
    }

    @Override
    public boolean isParentViewType(int viewType) {
        return viewType == PARENT;
    }
}
