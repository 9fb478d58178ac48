/*
 * Starts GradeZoneActivity with the extras gradeID, gradeName and page; page travels as an int, so
 * the receiver must read it with getIntExtra.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.content.Intent;

import com.caldetec.android.sportshappy.GradeZoneActivity;

/**
 * 打开班级空间。
 */
public class GradeZoneNavigator {

    public static void open(Activity activity, String gradeId, String gradeName, int page) {
        Intent intent = new Intent(activity, GradeZoneActivity.class);
        intent.putExtra("gradeID", gradeId);
        intent.putExtra("gradeName", gradeName);
        intent.putExtra("page", page);
        activity.startActivity(intent);
    }
}
