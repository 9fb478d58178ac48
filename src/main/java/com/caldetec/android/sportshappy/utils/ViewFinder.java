/*
 * Caches findViewById results by id so each child of a row is looked up only once.
 */
package com.caldetec.android.sportshappy.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 缓存一个列表行内的子 View 查找结果。
 */
public class ViewFinder {
    private final SparseArray<View> views = new SparseArray<View>();

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View root, int id) {
        View view = views.get(id);
        // A null lookup result is also stored, but it is looked up again next time, because get
        // returns null for it as well.
        if (view == null) {
            view = root.findViewById(id);
            views.put(id, view);
        }
        // This cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment.
        return (T) view;
    }
}
