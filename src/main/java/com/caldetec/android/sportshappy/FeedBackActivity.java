/*
 * Shows only the title bar and back button; getContentView returns null, so no content appears.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

/**
 * 意见反馈（设置里打开）。
 */
public class FeedBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("意见反馈");
        showBackButton();
    }

    @Override
    public View getContentView() {
        return null;
    }
}
