/*
 * Opens a DatePickerDialog preset to the current date and passes the picked date to the listener
 * unchanged, including the 0-based month, e.g. March arrives as 2.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerUtils {

    public interface OnDateSelectedListener {
        /** month is 0-based, as in Calendar. */
        void onDateSelected(int year, int month, int date);
    }

    /** Shows a date picker set to today. */
    public static void show(Context context, final OnDateSelectedListener listener) {
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The listener must be non-null; it runs only when the user confirms a date.
                listener.onDateSelected(year, month, dayOfMonth);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }
}
