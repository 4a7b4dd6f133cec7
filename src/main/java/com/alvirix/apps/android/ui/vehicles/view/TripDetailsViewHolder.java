/*
 * Binds one child row of an expandable trip list and opens a trip history screen when the row is
 * tapped. bind first sets which time, address, connector and score views show for the row. It then
 * attaches a click listener that logs an analytics event, saves the whole Trips object through
 * Storage, and starts TripsHistoryActivity with the row position, the day's date string and a
 * vehicle id. Row 0 shows only the start address. Later rows show start and end times and both
 * addresses. Each visibility is set on both branches because holders are reused for other rows.
 */
package com.alvirix.apps.android.ui.vehicles.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.database.Data;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.TripDetails;
import com.alvirix.apps.android.model.Trips;
import com.alvirix.apps.android.ui.vehicles.activity.TripsHistoryActivity;
import com.alvirix.apps.android.ui.vehicles.activity.VehicleProfileActivity;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.alvirix.apps.android.utilities.Utils;

import static com.alvirix.apps.android.utilities.Constant.EVENT_TRIP_DETAIL_ALLDAY_OPEN;
import static com.alvirix.apps.android.utilities.Constant.EVENT_TRIP_DETAIL_TRIP_OPEN;
import static com.alvirix.apps.android.utilities.Constant.TRIP_DATE;
import static com.alvirix.apps.android.utilities.Constant.TRIP_LIST;
import static com.alvirix.apps.android.utilities.Constant.TRIP_POSITION;
import static com.alvirix.apps.android.utilities.Constant.VEHICLES_ID;

public class TripDetailsViewHolder extends ChildViewHolder {

    private TextView tvTimeStart, tvTimeEnd, tvAddressStart, tvAddressEnd;

    private LinearLayout list;

    private View lineBelow, lineTop, circleMiddle;

    private TextView tvScore;

    private LinearLayout layoutScoring;

    public TripDetailsViewHolder(View itemView) {
        super(itemView);

        //list details
        tvTimeStart = itemView.findViewById(R.id.tv_time_start);
        tvTimeEnd = itemView.findViewById(R.id.tv_time_stop);
        tvAddressStart = itemView.findViewById(R.id.tv_address_start);
        tvAddressEnd = itemView.findViewById(R.id.tv_address_stop);

        list = itemView.findViewById(R.id.expandable_list);
        lineBelow = itemView.findViewById(R.id.line_below);
        lineTop = itemView.findViewById(R.id.line_top);
        circleMiddle = itemView.findViewById(R.id.circle_middle);

        tvScore = itemView.findViewById(R.id.tv_scoring);
        layoutScoring = itemView.findViewById(R.id.layout_scoring);

    }

    public void bind(final TripDetails details, final int position, final Trips trips,
              final VehicleProfileActivity activity, Context context) {

        // Row 0 hides the times, the end address and the middle circle, leaving a single
        // start-address line with extra top padding.
        if (position == 0) {
            tvTimeStart.setVisibility(View.GONE);
            tvTimeEnd.setVisibility(View.GONE);
            tvAddressEnd.setVisibility(View.GONE);
            circleMiddle.setVisibility(View.GONE);

            tvAddressStart.setText(details.getAddressStart());
            tvAddressStart.setPadding(0, 10, 0, 0);

            tvScore.setVisibility(View.GONE);
            layoutScoring.setVisibility(View.GONE);
        } else {
            tvTimeStart.setVisibility(View.VISIBLE);
            tvTimeEnd.setVisibility(View.VISIBLE);
            tvAddressEnd.setVisibility(View.VISIBLE);
            circleMiddle.setVisibility(View.VISIBLE);
        }

        // This runs for row 0 too, even though its time views are hidden there. getStart() and
        // getEnd() must therefore return non-null for every row, or getTrackedAt() throws.
        tvTimeStart.setText(DateFormatter.getTimeUTC(details.getStart().getTrackedAt(), true));
        tvTimeEnd.setText(DateFormatter.getTimeUTC(details.getEnd().getTrackedAt(), true));

        tvAddressStart.setText(details.getAddressStart());
        tvAddressEnd.setText(details.getAddressEnd());

        // The line below is hidden only on the row equal to trips.getChildLastRow(), and never on
        // row 0. For example, with getChildLastRow() of 3, rows 0 to 2 keep the line and row 3
        // hides it.
        if (position == trips.getChildLastRow() && position != 0) lineBelow.setVisibility(View.GONE);
        else lineBelow.setVisibility(View.VISIBLE);

        // This runs after the row-0 branch, so the score decides score visibility for every row,
        // row 0 included.
        if (details.getScore() != null) {
            tvScore.setText(StatFormatter.setScore(details.getScore()));
            tvScore.setVisibility(View.VISIBLE);
            layoutScoring.setVisibility(View.VISIBLE);
        } else {
            tvScore.setVisibility(View.GONE);
            layoutScoring.setVisibility(View.GONE);
        }

        // Taps are ignored until trips.isUpdate() is true. The lambda captures this bind's
        // position and trips, and the next bind replaces the listener.
        itemView.setOnClickListener(v -> {
            if (!trips.isUpdate()) return;

            if (position == 0) Utils.analytics(context, EVENT_TRIP_DETAIL_ALLDAY_OPEN);
            else Utils.analytics(context, EVENT_TRIP_DETAIL_TRIP_OPEN);

            // The Trips object is saved under TRIP_LIST before the activity starts. Only the
            // position, the date string and the vehicle id travel as intent extras.
            Storage.storeObject(context, trips, TRIP_LIST);

            Intent intent = new Intent(itemView.getContext(), TripsHistoryActivity.class);
            intent.putExtra(TRIP_POSITION, position);
            intent.putExtra(TRIP_DATE, trips.getDateString());
            // If reading activity.id throws, for example when activity is null, the id comes from
            // Data.restoreVehicleID() instead.
            try {
                intent.putExtra(VEHICLES_ID, activity.id);
            } catch (Exception e) {
                intent.putExtra(VEHICLES_ID, Data.restoreVehicleID());
            }
            itemView.getContext().startActivity(intent);
        });
    }
}
