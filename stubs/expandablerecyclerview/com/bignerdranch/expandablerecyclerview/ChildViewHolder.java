// Stand-in for ExpandableRecyclerView 3.0.0-RC1 on androidx (the served build needs the old
// android.support RecyclerView): the view holder of a child row.
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder<C> extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
