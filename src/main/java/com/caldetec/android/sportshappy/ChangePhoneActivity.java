/*
 * Title-bar-only screen with a back button; onCreate sets no content and getContentView returns
 * null, so the area stays empty.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

/**
 * 手机号码变更（设置里打开）。
 */
public class ChangePhoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("手机号码变更");
        showBackButton();
    }

    @Override
    public View getContentView() {
        return null;
    }
}
