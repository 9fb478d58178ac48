/*
 * Shows only the title bar with a back button; getContentView returns null, so BaseActivity adds
 * no content.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

/**
 * 关于我们（设置里打开）。
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("关于我们");
        showBackButton();
    }

    @Override
    public View getContentView() {
        return null;
    }
}
