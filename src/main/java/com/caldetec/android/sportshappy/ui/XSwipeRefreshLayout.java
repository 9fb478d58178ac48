/*
 * Adds no behaviour to SwipeRefreshLayout. XRecyclerView.setRefreshLayout takes this type and then
 * drives its listener, colours and spinner.
 */
package com.caldetec.android.sportshappy.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** The pull-to-refresh layout around an XRecyclerView; driven through XRecyclerView.setRefreshLayout. */
public class XSwipeRefreshLayout extends SwipeRefreshLayout {

    public XSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
