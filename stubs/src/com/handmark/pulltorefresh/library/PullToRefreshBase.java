// Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library): a
// vertical LinearLayout around the refreshable view. Dragging down at the top (up at the bottom), or
// calling setRefreshing, starts a refresh: a header (footer) text shows until onRefreshComplete, and the
// listener is called.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * This enum lacks the library's MANUAL_REFRESH_ONLY, so a ptrMode of manualOnly has no
         * matching value.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    /** Holds the refreshable view and, for lists, their empty view. */
    protected final FrameLayout contentFrame;
    private final TextView headerView;
    private final TextView footerView;
    private final int touchSlop;
    private final boolean built;

    private Mode mode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private float downY;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The app's layouts may set the mode with the attribute "ptrMode" (flags 0 to 3, in Mode's order).
        int modeAttr = context.getResources().getIdentifier("ptrMode", "attr", context.getPackageName());
        if (modeAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{modeAttr});
            mode = Mode.values()[a.getInt(0, Mode.PULL_FROM_START.ordinal())];
            a.recycle();
        }
        // The view is built from the same XML attributes (dividers, columns...), but the id, background
        // and padding stay with this wrapper.
        refreshableView = createRefreshableView(context, attrs);
        // The inner view ends up with no id here, whereas the library gives it one, such as
        // android.R.id.list for the list view.
        refreshableView.setId(View.NO_ID);
        refreshableView.setBackground(null);
        refreshableView.setPadding(0, 0, 0, 0);
        contentFrame = new FrameLayout(context);
        contentFrame.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        headerView = createLabel(context, "正在刷新...");
        footerView = createLabel(context, "正在加载...");
        placeLabels(headerView, footerView);
        built = true;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Puts the header above and the footer below the refreshable view. */
    protected void placeLabels(TextView header, TextView footer) {
        addView(header, 0);
        addView(footer);
    }

    private static TextView createLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        label.setVisibility(GONE);
        return label;
    }

    /** Children declared in XML go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Unlike the library, this ignores the index. A refreshable view that is not a ViewGroup
        // fails with a ClassCastException here, where the library throws
        // UnsupportedOperationException.
        if (built) {
            ((ViewGroup) refreshableView).addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a pull-down refresh with the header scrolled into view. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** Starts a pull-down refresh; scrollToTop brings the header into view first. */
    public final void setRefreshing(boolean scrollToTop) {
        if (scrollToTop) {
            if (refreshableView instanceof AdapterView) {
                ((AdapterView<?>) refreshableView).setSelection(0);
            } else {
                refreshableView.scrollTo(0, 0);
            }
        }
        startRefresh(false);
    }

    public final void onRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
    }

    private void startRefresh(boolean fromEnd) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        (fromEnd ? footerView : headerView).setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromEnd) {
                onRefreshListener2.onPullUpToRefresh(this);
            } else {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    /** 1 for a pull down at the top, -1 for a pull up at the bottom, 0 when the drag is no pull. */
    private int pullDirection(float dy) {
        if (refreshing) {
            return 0;
        }
        boolean fromStart = mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
        boolean fromEnd = mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
        if (fromStart && dy > 0 && !refreshableView.canScrollVertically(-1)) {
            return 1;
        }
        if (fromEnd && dy < 0 && !refreshableView.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        float dy = event.getY() - downY;
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(dy) > touchSlop && pullDirection(dy) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            int direction = pullDirection(dy);
            // The release must land at least four touch slops from the press, for example 4 × 8 =
            // 32 px when the slop is 8 px. The library instead compares the pull distance with the
            // size of its header layout.
            if (direction != 0 && Math.abs(dy) >= 4 * touchSlop) {
                startRefresh(direction < 0);
            }
        }
        return mode != Mode.DISABLED;
    }
}
