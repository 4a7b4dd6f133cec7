// Stand-in for ExpandableRecyclerView 3.0.0-RC1 on androidx (the served build needs the old
// android.support RecyclerView): an adapter of parents, each a row followed, while it is
// expanded, by a row per child. Expansion is kept per parent object; the adapter positions are
// worked out afresh from the parent list on every call.
package com.bignerdranch.expandablerecyclerview;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class ExpandableRecyclerAdapter<P extends Parent<C>, C, PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told when a click on a parent row expands or collapses it, with the parent's index. */
    public interface ExpandCollapseListener {
        void onParentExpanded(int parentPosition);

        void onParentCollapsed(int parentPosition);
    }

    private static final String EXPANDED_STATE = "ExpandableRecyclerAdapter.expanded";

    private final List<P> parentList;
    private Map<P, Boolean> expanded = new IdentityHashMap<>();
    private ExpandCollapseListener expandCollapseListener;

    public ExpandableRecyclerAdapter(List<P> parentList) {
        this.parentList = parentList;
        for (P parent : parentList)
            expanded.put(parent, parent.isInitiallyExpanded());
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int parentPosition, P parent);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int parentPosition, int childPosition, C child);

    public int getParentViewType(int parentPosition) {
        return 0;
    }

    public int getChildViewType(int parentPosition, int childPosition) {
        return 1;
    }

    public boolean isParentViewType(int viewType) {
        return viewType == 0;
    }

    public void setExpandCollapseListener(ExpandCollapseListener listener) {
        expandCollapseListener = listener;
    }

    private boolean isExpanded(P parent) {
        return Boolean.TRUE.equals(expanded.get(parent));
    }

    /** Parent index and child index of an adapter position; the child index is -1 for a parent. */
    private int[] locate(int position) {
        for (int p = 0; p < parentList.size(); p++) {
            if (position == 0)
                return new int[]{p, -1};
            position--;
            P parent = parentList.get(p);
            int count = isExpanded(parent) ? parent.getChildList().size() : 0;
            if (position < count)
                return new int[]{p, position};
            position -= count;
        }
        throw new IndexOutOfBoundsException("No row at this position");
    }

    private int adapterPosition(int parentPosition) {
        int position = 0;
        for (int p = 0; p < parentPosition; p++) {
            P parent = parentList.get(p);
            position += 1 + (isExpanded(parent) ? parent.getChildList().size() : 0);
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return adapterPosition(parentList.size());
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? getParentViewType(at[0]) : getChildViewType(at[0], at[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (!isParentViewType(viewType))
            return onCreateChildViewHolder(viewGroup, viewType);

        PVH holder = onCreateParentViewHolder(viewGroup, viewType);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;

            int parentPosition = locate(position)[0];
            boolean wasExpanded = holder.expanded;
            holder.setExpanded(!wasExpanded);
            holder.onExpansionToggled(!wasExpanded);
            setExpansion(parentPosition, !wasExpanded);

            if (expandCollapseListener != null) {
                if (wasExpanded)
                    expandCollapseListener.onParentCollapsed(parentPosition);
                else
                    expandCollapseListener.onParentExpanded(parentPosition);
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        P parent = parentList.get(at[0]);

        if (at[1] < 0) {
            ((PVH) holder).setExpanded(isExpanded(parent));
            onBindParentViewHolder((PVH) holder, at[0], parent);
        } else {
            onBindChildViewHolder((CVH) holder, at[0], at[1], parent.getChildList().get(at[1]));
        }
    }

    /** Shows or hides the parent's child rows; the listener is not told. */
    private void setExpansion(int parentPosition, boolean expand) {
        P parent = parentList.get(parentPosition);
        if (isExpanded(parent) == expand)
            return;

        int position = adapterPosition(parentPosition);
        expanded.put(parent, expand);
        notifyItemChanged(position);
        if (expand)
            notifyItemRangeInserted(position + 1, parent.getChildList().size());
        else
            notifyItemRangeRemoved(position + 1, parent.getChildList().size());
    }

    public void expandParent(int parentPosition) {
        setExpansion(parentPosition, true);
    }

    public void collapseAllParents() {
        for (int p = 0; p < parentList.size(); p++)
            setExpansion(p, false);
    }

    /**
     * Reloads every row after the parent list changed. Parents kept from before keep their
     * expansion when preserveExpansionState is set; the others start as isInitiallyExpanded says.
     */
    public void notifyParentDataSetChanged(boolean preserveExpansionState) {
        Map<P, Boolean> previous = expanded;
        expanded = new IdentityHashMap<>();
        for (P parent : parentList)
            expanded.put(parent, preserveExpansionState && previous.containsKey(parent)
                    ? previous.get(parent) : parent.isInitiallyExpanded());
        notifyDataSetChanged();
    }

    /** Saves the expansion of each parent, in list order. */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        boolean[] states = new boolean[parentList.size()];
        for (int p = 0; p < states.length; p++)
            states[p] = isExpanded(parentList.get(p));
        savedInstanceState.putBooleanArray(EXPANDED_STATE, states);
    }
}
