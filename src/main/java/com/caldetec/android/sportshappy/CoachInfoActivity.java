/*
 * Title-bar-only screen that stores the uid extra from its Intent; getContentView returns null, so
 * no content is shown.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

/**
 * 教练、班主任的简介。
 */
public class CoachInfoActivity extends BaseActivity {
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        setTitleText("教练简介");
        showBackButton();
    }

    @Override
    public View getContentView() {
        return null;
    }
}
