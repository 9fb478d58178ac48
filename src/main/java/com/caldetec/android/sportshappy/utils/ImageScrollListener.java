/*
 * One shared scroll listener records whether an attached list is moving. Row binders call
 * isScrolling() to put off image loading, and when scrolling stops the visible rows are bound
 * again so they load what they skipped.
 */
package com.caldetec.android.sportshappy.utils;

import android.widget.AbsListView;

/** Tells lists whether they are scrolling, so rows skip image loads until the list rests. */
public class ImageScrollListener implements AbsListView.OnScrollListener {
    private static final ImageScrollListener INSTANCE = new ImageScrollListener();

    /**
     * A single flag serves every list using the instance, so it reflects whichever list last
     * changed scroll state.
     */
    private boolean scrolling;

    public static ImageScrollListener getInstance() {
        return INSTANCE;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Both touch scrolling and flinging count as scrolling; only the idle state clears the
        // flag.
        scrolling = scrollState != SCROLL_STATE_IDLE;
        if (!scrolling) {
            // rebind the visible rows so they load the images skipped while scrolling
            view.invalidateViews();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
