/*
 * Wraps whatever adapter it gets in the inner Rows adapter, which appends at most one extra row.
 * That row is a holder for the empty view when one is set and the wrapped adapter has no items;
 * otherwise it is a footer shown while loading more or after all data is loaded. Pull-to-refresh
 * goes through the XSwipeRefreshLayout passed to setRefreshLayout, which must be set before
 * setOnRefreshListener, setup, autoRefresh, showRefreshing, finishRefresh or any scroll. Scrolling
 * down to the last row sets loadingMore and calls the load-more listener; the caller ends that
 * cycle with finishLoadMore or setAllDataLoaded. Every state change calls notifyDataSetChanged on
 * the wrapper so the extra row is recomputed.
 */
package com.caldetec.android.sportshappy.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldetec.android.sportshappy.R;

/**
 * A RecyclerView driving its XSwipeRefreshLayout (pull-to-refresh), loading more when scrolled to its last row,
 * and showing one extra last row: the empty view when set and the list has no rows, else the load-more footer.
 */
public class XRecyclerView extends RecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Used without null checks by the refresh methods and onScrolled.
     */
    private XSwipeRefreshLayout refreshLayout;
    /**
     * Kept as well as forwarded, so autoRefresh can call it directly; setting the spinner from
     * code does not fire it.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * True from the scroll that calls onLoadMore until finishLoadMore or resetLoadMore. While
     * true, it blocks further triggers and makes the footer show the loading text.
     */
    private boolean loadingMore;
    /**
     * While true, load-more triggers stop and the footer shows the no-more-data text.
     */
    private boolean allDataLoaded;
    /**
     * Shown only while the wrapped adapter has zero items.
     */
    private View emptyView;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshLayout(XSwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    /**
     * The listener is forwarded at once, so setRefreshLayout must come first.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
        refreshLayout.setOnRefreshListener(listener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setup() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light);
    }

    /**
     * Shows the spinner and then calls the listener by hand, because setRefreshing(true) alone
     * never invokes onRefresh; with no listener, only the spinner appears.
     */
    public void autoRefresh() {
        refreshLayout.setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Skipped during a load-more, so the top spinner does not appear while the footer already
     * shows loading.
     */
    public void showRefreshing() {
        if (!loadingMore) {
            refreshLayout.setRefreshing(true);
        }
    }

    public void finishRefresh() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * With allDataLoaded false, the footer row disappears again; e.g. 10 items give 11 rows while
     * loading and 10 after.
     */
    public void finishLoadMore() {
        loadingMore = false;
        rowsChanged();
    }

    /**
     * When true and items exist, the footer stays as the no-more-data row and onScrolled stops
     * triggering.
     */
    public void setAllDataLoaded(boolean allDataLoaded) {
        this.allDataLoaded = allDataLoaded;
        rowsChanged();
    }

    /**
     * Clears both flags, which removes the footer and allows load-more again.
     */
    public void resetLoadMore() {
        loadingMore = false;
        allDataLoaded = false;
        rowsChanged();
    }

    /**
     * When bound, the view is moved into the empty row's holder, leaving any previous parent.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        rowsChanged();
    }

    /**
     * Once removed, a list with no items has zero rows.
     */
    public void clearEmptyView() {
        emptyView = null;
        rowsChanged();
    }

    /**
     * Every adapter is wrapped, and onScrolled relies on getAdapter() being a Rows. A null adapter
     * throws in the Rows constructor.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(new Rows(adapter));
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        Rows rows = (Rows) getAdapter();
        // Triggers only on a downward scroll (dy > 0) with a listener set, no load or refresh
        // running, more data expected and at least one real item, so an empty list never triggers.
        if (dy <= 0 || loadMoreListener == null || loadingMore || allDataLoaded || refreshLayout.isRefreshing()
                || rows.items.getItemCount() == 0) {
            return;
        }
        // Compares against the wrapper's count; e.g. 10 items and no footer give 10 rows, so
        // showing position 9 triggers. The layout manager must be a LinearLayoutManager or a
        // subclass, or the cast throws.
        if (((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == rows.getItemCount() - 1) {
            // The flag is set and the rows refreshed before the listener runs, so the footer
            // appears and a finishLoadMore made inside onLoadMore is not overwritten.
            loadingMore = true;
            rowsChanged();
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * The wrapper's count depends on the flags and emptyView, hence the full refresh; it does
     * nothing before setAdapter.
     */
    private void rowsChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /** The caller's rows, then the empty view or the footer. */
    private class Rows extends Adapter<ViewHolder> {
        /**
         * Extra-row types at the bottom of the int range. The wrapped adapter must not return
         * these values from getItemViewType, or its rows would be built as empty or footer rows.
         */
        private static final int TYPE_EMPTY = Integer.MIN_VALUE;
        private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

        final Adapter items;

        Rows(Adapter items) {
            this.items = items;
            // Only whole-set changes are forwarded; item-range notifications from the wrapped
            // adapter do not reach the wrapper.
            items.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private boolean showsEmptyView() {
            return emptyView != null && items.getItemCount() == 0;
        }

        /**
         * A footer appears only when items exist and a load is running or done; e.g. 0 items, no
         * empty view and loadingMore true give no extra row.
         */
        private boolean hasExtraRow() {
            return showsEmptyView() || (items.getItemCount() > 0 && (loadingMore || allDataLoaded));
        }

        @Override
        public int getItemCount() {
            // E.g. 0 items with an empty view give 1 row, and 5 items while loading give 6.
            return items.getItemCount() + (hasExtraRow() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < items.getItemCount()) {
                return items.getItemViewType(position);
            }
            // Past the real items, the single extra row is the empty row if showsEmptyView()
            // holds, else the footer.
            return showsEmptyView() ? TYPE_EMPTY : TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_EMPTY) {
                FrameLayout box = new FrameLayout(parent.getContext());
                // Fills the whole list area so the empty view is centred in it.
                box.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // Anonymous subclass, because RecyclerView.ViewHolder is abstract.
                return new ViewHolder(box) {
                };
            }
            if (viewType == TYPE_FOOTER) {
                TextView footer = new TextView(parent.getContext());
                footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                footer.setGravity(Gravity.CENTER);
                // 12dp above and below, e.g. 36 px at density 3.
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                footer.setPadding(0, padding, 0, padding);
                return new ViewHolder(footer) {
                };
            }
            // Every other type belongs to the wrapped adapter, which builds it.
            return items.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Branches on the holder's type; for the extra row, the position equals the wrapped
            // item count.
            int type = holder.getItemViewType();
            if (type == TYPE_EMPTY) {
                FrameLayout box = (FrameLayout) holder.itemView;
                box.removeAllViews();
                // A view can have only one parent, and addView throws otherwise, so the view is
                // detached from any earlier box first.
                if (emptyView.getParent() != null) {
                    ((ViewGroup) emptyView.getParent()).removeView(emptyView);
                }
                box.addView(emptyView);
            } else if (type == TYPE_FOOTER) {
                ((TextView) holder.itemView).setText(allDataLoaded ? R.string.no_more_data_tips : R.string.loading);
            } else {
                // The original position is valid here because the extra row always comes after
                // every real item.
                items.onBindViewHolder(holder, position);
            }
        }
    }
}
