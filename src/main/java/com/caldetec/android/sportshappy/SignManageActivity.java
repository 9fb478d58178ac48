/*
 * Sets the check-in management title and a back button only; no layout or data is loaded.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

/**
 * 签到管理（教练的“更多”里打开）。
 */
public class SignManageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("签到管理");
        showBackButton();
    }

    @Override
    public View getContentView() {
        return null;
    }
}
