/*
 * Shows short toasts from either literal text or a string resource id; the int overload treats its
 * argument as a resource id, never as a number to print.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }
}
