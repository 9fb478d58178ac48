/*
 * Keeps a position-to-view map that only grows: cacheView replaces the entry at a position, and
 * nothing here removes entries, so cached views live as long as the pager.
 */
package com.caldetec.android.sportshappy.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/** A ViewPager keeping each page's view by position, so a page keeps its state after its adapter detaches it. */
public class XViewPager extends ViewPager {

    /**
     * Sparse by position, so caching positions 0 and 5 stores only two entries.
     */
    private final SparseArray<View> cachedViews = new SparseArray<>();

    public XViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void cacheView(int position, View view) {
        cachedViews.put(position, view);
    }

    /**
     * False both for positions never cached and for a position cached with null.
     */
    public boolean hasCachedView(int position) {
        return cachedViews.get(position) != null;
    }

    public View getCachedView(int position) {
        return cachedViews.get(position);
    }
}
