/*
 * Opens a student profile. start puts the course id, student id and fromCrm flag into the intent.
 * onCreate reads those back along with a classID extra, then sets the title and back button. When
 * the activity is launched through start, classId is always null, because start never puts
 * classID.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 学员简介。
 */
public class StudentInfoActivity extends BaseActivity {
    private String courseId;
    private String classId;
    private String studentId;
    private boolean fromCrm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getIntent().getStringExtra("courseID");
        classId = getIntent().getStringExtra("classID");
        studentId = getIntent().getStringExtra("studentID");
        // This defaults to false when the extra is absent.
        fromCrm = getIntent().getBooleanExtra("fromCrm", false);
        setTitleText("学员信息");
        showBackButton();
    }

    @Override
    public View getContentView() {
        return null;
    }

    /**
     * The extra keys here must match the strings read in onCreate exactly; a mismatch leaves that
     * field null without any error.
     */
    public static void start(Activity activity, String courseId, String studentId, boolean fromCrm) {
        Intent intent = new Intent(activity, StudentInfoActivity.class);
        intent.putExtra("courseID", courseId);
        intent.putExtra("studentID", studentId);
        intent.putExtra("fromCrm", fromCrm);
        activity.startActivity(intent);
    }
}
