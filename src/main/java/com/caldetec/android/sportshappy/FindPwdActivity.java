/*
 * Title bar with a back button and nothing else, since getContentView returns null.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

/**
 * 密码修改（设置里打开）。
 */
public class FindPwdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("密码修改");
        showBackButton();
    }

    @Override
    public View getContentView() {
        return null;
    }
}
