// Stand-in for ExpandableRecyclerView 3.0.0-RC1 on androidx (the served build needs the old
// android.support RecyclerView): a parent row's children and whether it starts expanded.
package com.bignerdranch.expandablerecyclerview.model;

import java.util.List;

public interface Parent<C> {

    List<C> getChildList();

    boolean isInitiallyExpanded();
}
