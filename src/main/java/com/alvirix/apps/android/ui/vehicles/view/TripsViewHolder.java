/*
 * Shows the header row for one day in an expandable trip list. It displays the date, month, trip
 * count, and distance with duration, plus an arrow that points according to the expansion state
 * and a progress bar while the day's trips are not yet updated. bind keeps the Trips object so
 * that setExpanded and onExpansionToggled can check isUpdate(). Before any bind, those checks see
 * null and leave the progress bar alone.
 */
package com.alvirix.apps.android.ui.vehicles.view;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.model.Trips;

public class TripsViewHolder extends ParentViewHolder {

    /**
     * Arrow angles in degrees: 0 when collapsed, 180 when expanded.
     */
    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 180f;

    private TextView tvDate, tvMonth, tvTrips, tvDetails;

    private ImageView ivArrow;

    private TextView tvScore;

    private LinearLayout layoutScoring;

    private ProgressBar pLoading;

    private Trips trips;

    public TripsViewHolder(View itemView) {
        super(itemView);

        //layout header
        tvDate = itemView.findViewById(R.id.tv_date);
        tvMonth = itemView.findViewById(R.id.tv_month);
        tvTrips = itemView.findViewById(R.id.tv_trips);
        tvDetails = itemView.findViewById(R.id.tv_details);

        tvScore = itemView.findViewById(R.id.tv_scoring);

        ivArrow = itemView.findViewById(R.id.iv_arrow);

        layoutScoring = itemView.findViewById(R.id.layout_scoring);

        pLoading = itemView.findViewById(R.id.pLoading);
    }

    public void bind(Trips trips) {

        this.trips = trips;

        tvDate.setText(trips.getDate());
        tvMonth.setText(trips.getMonth());
        // Shown as, for example, "3 Trips", with fixed English text, including when the count is
        // 1.
        tvTrips.setText(trips.getTrips() + " Trips");
        tvDetails.setText(trips.getDistance() + ", " + trips.getDuration());

        // bind only ever hides the bar. When isUpdate() is false, a reused holder keeps whatever
        // visibility it had before.
        if (trips.isUpdate()) pLoading.setVisibility(View.GONE);
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        if (expanded) {
            if (trips != null && !trips.isUpdate()) {
                pLoading.setVisibility(View.VISIBLE);
            }
            // setExpanded sets the arrow angle at once, without animating.
            ivArrow.setRotation(ROTATED_POSITION);
        } else {
            ivArrow.setRotation(INITIAL_POSITION);
        }
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);

        RotateAnimation rotateAnimation;
        // When expanded is true, the arrow animates from 180 to 0. Otherwise it animates from -180
        // to 0. Both spin around the view's centre (0.5, 0.5 relative to itself).
        if (expanded) { // rotate counterclockwise
            rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                    INITIAL_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            if (trips != null && !trips.isUpdate()) {
                pLoading.setVisibility(View.VISIBLE);
            }
        } else { // rotate clockwise
            rotateAnimation = new RotateAnimation(-1 * ROTATED_POSITION,
                    INITIAL_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }

        rotateAnimation.setDuration(200);
        // The animation lasts 200 ms. setFillAfter(true) keeps the arrow at the final frame
        // instead of snapping back when the animation ends.
        rotateAnimation.setFillAfter(true);
        ivArrow.startAnimation(rotateAnimation);
    }

}
