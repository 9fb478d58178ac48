package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.ui.XRecyclerView;

/** Shows the "暂无数据" placeholder in an XRecyclerView; XRecyclerView.clearEmptyView removes it. */
public class EmptyViewHelper {

    public static void showEmptyView(XRecyclerView recyclerView, Context context) {
        TextView emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(R.string.ui_empty);
        recyclerView.setEmptyView(emptyView);
    }
}
