/*
 * Builds a Dialog in the custom_window_dialog style holding a white ListView of the given strings,
 * without showing it.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caldetec.android.sportshappy.R;

public class DialogUtils {

    /** A dialog listing the items; the caller shows it and dismisses it from the listener. */
    public static Dialog showListDialog(Context context, String[] items, AdapterView.OnItemClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.custom_window_dialog);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        // The listener's position indexes items directly, e.g. position 2 is items[2], since the
        // list has no headers.
        listView.setOnItemClickListener(listener);
        dialog.setContentView(listView);
        return dialog;
    }
}
