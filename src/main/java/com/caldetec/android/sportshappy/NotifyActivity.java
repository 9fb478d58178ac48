/*
 * Shows the plain notification screen with a back button and marks the visit as a successful
 * result.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

/**
 * 通知。打开即视为已读，返回 RESULT_OK（学员首页据此清除红点）。
 */
public class NotifyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		setTitleText(getString(R.string.start_notify));
		showBackButton();
		// Set in onCreate, so the caller receives RESULT_OK however the screen is left, including
		// with Back.
		setResult(RESULT_OK);
	}

	@Override
	public View getContentView() {
		return null;
	}
}
