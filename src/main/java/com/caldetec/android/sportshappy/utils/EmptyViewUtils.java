package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 列表为空时显示的视图：一张图和一行字。
 */
public class EmptyViewUtils {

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
