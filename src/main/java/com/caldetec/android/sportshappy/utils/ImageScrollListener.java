package com.caldetec.android.sportshappy.utils;

import android.widget.AbsListView;

/**
 * 列表滚动监听：滚动时行视图不加载图片，停下后刷新列表加载图片。
 */
public class ImageScrollListener implements AbsListView.OnScrollListener {
    private boolean scrolling;

    public static ImageScrollListener getInstance() {
        return new ImageScrollListener();
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolling = scrollState != SCROLL_STATE_IDLE;
        if (!scrolling) {
            view.invalidateViews();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
