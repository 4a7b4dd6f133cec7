// Stand-in for ExpandableRecyclerView 3.0.0-RC1 on androidx (the served build needs the old
// android.support RecyclerView): the view holder of a parent row. A click on the row toggles
// its expansion (the adapter sets the click listener).
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder<P, C> extends RecyclerView.ViewHolder {

    boolean expanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    /** Called with the row's state whenever it is bound and when it is toggled. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Called after setExpanded when a click toggles the row (not when it is bound or expanded by
     * code); expanded is the state after the toggle, as TripsViewHolder reads it.
     */
    public void onExpansionToggled(boolean expanded) {
    }
}
