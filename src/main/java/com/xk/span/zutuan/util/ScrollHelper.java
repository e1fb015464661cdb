/*
 * Scrolls a RecyclerView so that a position is at the top when it is visible, and otherwise jumps
 * to it with scrollToPosition.
 */
package com.xk.span.zutuan.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;


public class ScrollHelper {
    public static void scrollToItem(LinearLayoutManager layoutManager, RecyclerView recyclerView, int pos) {
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        if (pos <= firstItemPosition) {
            recyclerView.scrollToPosition(pos);
        } else if (pos <= lastItemPosition) {
            // Children are indexed from the first visible item. With first 5 and pos 8, child 3's
            // top offset is scrolled so it lines up with the top.
            int top = recyclerView.getChildAt(pos - firstItemPosition).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.scrollToPosition(pos);
        }
    }
}
