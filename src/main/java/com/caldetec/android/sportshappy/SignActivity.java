/*
 * Sets the check-in title and back button and nothing else, with no layout set. SignState is a
 * nested type with no members.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

/**
 * 课程签到。
 */
public class SignActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("上课签到");
        showBackButton();
    }

    @Override
    public View getContentView() {
        return null;
    }

    /** 签到名单行视图的状态参数 */
    public static class SignState {
    }
}
