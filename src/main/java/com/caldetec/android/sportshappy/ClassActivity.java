/*
 * Hosts a GradeFragment inside the fragment_host layout, under the shared title bar.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

import com.caldetec.android.sportshappy.fragments.GradeFragment;

/**
 * 我的班级：显示 GradeFragment。
 */
public class ClassActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_host);
		setTitleText(getString(R.string.start_class));
		showBackButton();
		// Only on a fresh start: after recreation the fragment manager restores the earlier
		// GradeFragment, and adding another would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_host_container, new GradeFragment()).commit();
		}
	}

	@Override
	public View getContentView() {
		return null;
	}
}
