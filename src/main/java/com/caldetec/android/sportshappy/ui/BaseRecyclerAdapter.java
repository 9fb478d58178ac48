/*
 * Thin base over RecyclerView.Adapter: the constructor's Context is not kept, and getAdapter()
 * returns the adapter itself.
 */
package com.caldetec.android.sportshappy.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Adapter for an XRecyclerView: subclasses implement RecyclerView.Adapter's onCreateViewHolder, onBindViewHolder and
 * getItemCount for their item rows (the footer and empty rows are the XRecyclerView's).
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public BaseRecyclerAdapter(Context context) {
    }

    /**
     * Returns this. After XRecyclerView.setAdapter wraps it, the view's own getAdapter() returns
     * the wrapper, not this.
     */
    public RecyclerView.Adapter getAdapter() {
        return this;
    }
}
