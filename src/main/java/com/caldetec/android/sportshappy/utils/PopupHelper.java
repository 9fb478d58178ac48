/*
 * Configures a PopupWindow's content, size and dismissal on an outside touch in one call.
 */
package com.caldetec.android.sportshappy.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class PopupHelper {

    /** Gives the popup its content and size; it closes on a touch outside. */
    public static void setup(PopupWindow popupWindow, View content, int width, int height) {
        popupWindow.setContentView(content);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // Being focusable lets the popup take key events such as Back, so it can be dismissed that
        // way.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set, transparent so nothing shows, because on older platform
        // versions outside touches only dismiss a popup that has one.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
