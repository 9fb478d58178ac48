/*
 * Builds no-data placeholders in three ways. showEmptyView hands a centred text to an
 * XRecyclerView, which shows it only while its adapter has no items. setEmptyView adds a text to a
 * plain ListView's parent and registers it with ListView.setEmptyView, which toggles visibility
 * between the two. create only builds an image-over-text layout and returns it, leaving attaching
 * to the caller.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The placeholders lists show when they have no rows. */
public class EmptyViewHelper {

    /** Shows "暂无数据" in an XRecyclerView; XRecyclerView.clearEmptyView removes it. */
    public static void showEmptyView(XRecyclerView recyclerView, Context context) {
        // A new view on each call, replacing any earlier one in the XRecyclerView.
        TextView emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(R.string.ui_empty);
        recyclerView.setEmptyView(emptyView);
    }

    /** Puts a "no data" text beside the list, shown while the list has no rows. */
    public static void setEmptyView(ListView listView, Activity activity) {
        TextView emptyView = new TextView(activity);
        emptyView.setText(R.string.ui_empty);
        emptyView.setGravity(Gravity.CENTER);
        ((ViewGroup) listView.getParent()).addView(emptyView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Each call adds another text to the parent, while the ListView toggles only the last one
        // registered. The parent must be a ViewGroup, or the cast above throws.
        listView.setEmptyView(emptyView);
    }

    /** An image above a line of text, for a pull-to-refresh list's empty view. */
    public static LinearLayout create(Activity activity, PullToRefreshListView listView, int drawableRes, String text) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(drawableRes);
        layout.addView(imageView);
        TextView textView = new TextView(activity);
        textView.setText(text);
        layout.addView(textView);
        return layout;
    }
}
