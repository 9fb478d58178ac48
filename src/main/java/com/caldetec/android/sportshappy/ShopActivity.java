/*
 * Shows the plain placeholder screen titled with start_shop and a back button; it reads no extras
 * and loads nothing.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

public class ShopActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		setTitleText(getString(R.string.start_shop));
		showBackButton();
	}

	@Override
	public View getContentView() {
		return null;
	}
}
