package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class DialogUtils {

    /** A dialog listing the items; not shown yet. */
    public static Dialog createListDialog(Activity activity, String[] items, AdapterView.OnItemClickListener listener) {
        Dialog dialog = new Dialog(activity);
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(listener);
        dialog.setContentView(listView);
        return dialog;
    }
}
