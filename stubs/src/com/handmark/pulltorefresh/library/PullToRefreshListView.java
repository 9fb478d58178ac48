// Stand-in for Android-PullToRefresh's PullToRefreshListView: a ListView whose refresh header and
// footer are list header/footer rows, so item positions start at 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    protected void placeLabels(TextView header, TextView footer) {
        // Wrapped so that a hidden label takes no height in the list.
        FrameLayout top = new FrameLayout(getContext());
        top.addView(header);
        FrameLayout bottom = new FrameLayout(getContext());
        bottom.addView(footer);
        getRefreshableView().addHeaderView(top, null, false);
        getRefreshableView().addFooterView(bottom, null, false);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    /** Shows emptyView in place of the list while the adapter is empty. */
    public void setEmptyView(View emptyView) {
        // A null emptyView throws here, while the library accepts null to clear the empty view and
        // also makes a given empty view clickable.
        if (emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        contentFrame.addView(emptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getRefreshableView().setEmptyView(emptyView);
    }
}
