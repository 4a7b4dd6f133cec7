// Stand-in for StickyHeaders (org.zakariya.stickyheaders, not served): the layout manager for a
// SectioningAdapter. It lays the rows out as a vertical list, headers in line with their items
// (they scroll away instead of sticking at the top).
package org.zakariya.stickyheaders;

import androidx.recyclerview.widget.LinearLayoutManager;

public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public StickyHeaderLayoutManager() {
        // LinearLayoutManager only sets its orientation from this constructor; the context is unused.
        super(null);
    }
}
