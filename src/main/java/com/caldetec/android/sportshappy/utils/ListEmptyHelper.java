package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

public class ListEmptyHelper {

    /** Puts a "no data" text beside the list, shown while the list has no rows. */
    public static void setEmptyView(ListView listView, Activity activity) {
        TextView emptyView = new TextView(activity);
        emptyView.setText("暂无数据");
        emptyView.setGravity(Gravity.CENTER);
        ((ViewGroup) listView.getParent()).addView(emptyView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);
    }
}
