/*
 * Connects a back-to-top image to a RecyclerView through one scroll listener and one click
 * listener. The scroll listener is stored in the image's tag, which lets a repeated call find and
 * remove the listener it added before, so each list keeps exactly one. Visibility is recomputed on
 * every scroll callback from the first visible position.
 */
package com.xk.span.zutuan.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

/**
 * Back-to-top button of a list: shown once the list is scrolled past the first rows, a click scrolls to the top.
 */
public class RecyclerViewHelper {
    /**
     * First visible position from which the button shows.
     */
    private static final int SHOW_FROM = 6;

    /**
     * Hides the button on the first call. Can be called again for the same list (after each page); the
     * previous scroll listener is replaced.
     * The manager attached at scroll time is used, so a later layout switch is followed.
     */
    public static void setupBackTop(final RecyclerView recyclerView, final LinearLayoutManager manager,
                                    final ImageView backTop, RecyclerView.Adapter adapter) {
        // The tag also marks whether this is the first call: only when no listener is stored yet
        // is the button hidden, so a repeated call leaves it as the last scroll set it. Any other
        // tag on the image is overwritten below.
        if (backTop.getTag() instanceof RecyclerView.OnScrollListener) {
            recyclerView.removeOnScrollListener((RecyclerView.OnScrollListener) backTop.getTag());
        } else {
            backTop.setVisibility(View.GONE);
        }
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.LayoutManager current = view.getLayoutManager();
                // Falls back to the manager given at setup when the list has no linear manager at
                // the moment.
                LinearLayoutManager layoutManager = current instanceof LinearLayoutManager ? (LinearLayoutManager) current : manager;
                // Example: with the first visible row at position 6 the button shows; at position
                // 5 it hides.
                boolean show = layoutManager.findFirstVisibleItemPosition() >= SHOW_FROM;
                backTop.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        };
        backTop.setTag(listener);
        recyclerView.addOnScrollListener(listener);
        backTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the top without a smooth-scroll animation.
                recyclerView.scrollToPosition(0);
            }
        });
    }
}
