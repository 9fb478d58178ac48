/*
 * Sets the statistics title and a back button only; no layout or data is loaded.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

/**
 * 统计（教练的“更多”里打开）。
 */
public class StaticsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("统计");
        showBackButton();
    }

    @Override
    public View getContentView() {
        return null;
    }
}
