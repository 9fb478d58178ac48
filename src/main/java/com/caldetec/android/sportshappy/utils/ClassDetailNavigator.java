/*
 * Starts StudentInfoActivity with three extras; the receiving activity reads the same keys,
 * studentID, classID and fromCrm, so renaming one here breaks it.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.content.Intent;

import com.caldetec.android.sportshappy.StudentInfoActivity;

/**
 * 打开学员在班级中的详情。
 */
public class ClassDetailNavigator {

    public static void navigate(Activity activity, String studentId, String classId, boolean fromCrm) {
        Intent intent = new Intent(activity, StudentInfoActivity.class);
        intent.putExtra("studentID", studentId);
        intent.putExtra("classID", classId);
        intent.putExtra("fromCrm", fromCrm);
        activity.startActivity(intent);
    }
}
