/*
 * Shows the name from the "info" user map on the plain screen. It needs that extra to be present.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * 个人资料。extra "info"：学员首页加载的用户信息。
 */
public class UInfoEditActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		setTitleText(getString(R.string.start_user_info));
		showBackButton();
		// A missing "info" extra leaves info null, and the next line then throws. A map without a
		// "name" key shows the text "null" through String.valueOf.
		Map<?, ?> info = (Map<?, ?>) getIntent().getSerializableExtra("info");
		((TextView) findViewById(R.id.plain_screen_text)).setText(String.valueOf(info.get("name")));
	}

	@Override
	public View getContentView() {
		return null;
	}
}
