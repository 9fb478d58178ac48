/*
 * Title-bar-only screen with a back button; no content is set, because getContentView returns
 * null.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

/**
 * 考级信息（教练的“更多”里打开）。
 */
public class ExamInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("考级信息");
        showBackButton();
    }

    @Override
    public View getContentView() {
        return null;
    }
}
