// Stand-in for StickyHeaders (org.zakariya.stickyheaders, not served): an adapter of sections,
// each an optional header followed by its items, laid out on the plain adapter positions
// in that order. The positions are worked out afresh from the section counts on every call, so
// notifyDataSetChanged and notifyAllSectionsDataSetChanged both reload the whole list.
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectioningAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class GhostHeaderViewHolder extends RecyclerView.ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public abstract boolean doesSectionHaveHeader(int sectionIndex);

    /** Footers are not laid out by this stand-in (the app has none). */
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    /**
     * A ghost header holds a header's place while the header floats; headers here stay in the
     * list (see StickyHeaderLayoutManager), so none is asked for.
     */
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType);

    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    /** Section index and item index of an adapter position; the item index is -1 for a header. */
    private int[] locate(int position) {
        for (int s = 0; s < getNumberOfSections(); s++) {
            if (doesSectionHaveHeader(s)) {
                if (position == 0)
                    return new int[]{s, -1};
                position--;
            }
            int count = getNumberOfItemsInSection(s);
            if (position < count)
                return new int[]{s, position};
            position -= count;
        }
        throw new IndexOutOfBoundsException("No section row at this position");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int s = 0; s < getNumberOfSections(); s++)
            count += (doesSectionHaveHeader(s) ? 1 : 0) + getNumberOfItemsInSection(s);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER)
            return onCreateHeaderViewHolder(parent, 0);
        return onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0)
            onBindHeaderViewHolder((HeaderViewHolder) holder, at[0], 0);
        else
            onBindItemViewHolder((ItemViewHolder) holder, at[0], at[1], 0);
    }
}
