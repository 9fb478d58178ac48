package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

/**
 * 班级空间（未有的界面）。
 */
public class GradeZoneActivity extends BaseActivity {
    private String gradeId;
    private String gradeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gradeId = getIntent().getStringExtra("gradeID");
        gradeName = getIntent().getStringExtra("gradeName");
        setTitleText(gradeName);
        showBackButton();
    }

    @Override
    public View getContentView() {
        return null;
    }
}
