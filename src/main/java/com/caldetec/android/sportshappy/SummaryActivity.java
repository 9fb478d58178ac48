/*
 * Reads the course id for the summary to write from the "courseID" extra, then sets the title and
 * back button.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

/**
 * 写课程总结。
 */
public class SummaryActivity extends BaseActivity {
    private String courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getIntent().getStringExtra("courseID");
        setTitleText("课程总结");
        showBackButton();
    }

    @Override
    public View getContentView() {
        return null;
    }
}
