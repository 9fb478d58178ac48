/*
 * Shows the "more" menu, where four rows open exam info, sign management, settings and statistics.
 * The two exam-upgrade rows are shown or hidden by a flag kept through AccountUtils. onCreate
 * applies the stored flag at once, then posts the user id to the server. On a successful reply the
 * flag is rewritten, and onFinish applies whatever value is current.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.ExamShowBean;
import com.caldetec.android.sportshappy.utils.AccountUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.HttpRequest;

public class MoreActivity extends BaseActivity {

	/**
	 * The bound fields are filled by ButterKnife.bind in onCreate. They are package-private so
	 * that the binding class can assign them.
	 */
	@BindView(R.id.more_upgrade)
	LinearLayout upgrade;
	@BindView(R.id.more_upgrade_under)
	LinearLayout upgradeUnder;
	@BindView(R.id.more_sign)
	LinearLayout sign;
	@BindView(R.id.more_setting)
	View         setting;
	@BindView(R.id.manager_me_statistic)
	View         statisticView;

	private static final String TAG = "MoreActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		ButterKnife.bind(this);

		setTitleText("更多");
		initTitleBar();

		setupClickListeners();

		//维护升级折叠展示
		loadSwitchStatus();

		refreshUpgradeVisibility();
	}

	private void refreshUpgradeVisibility() {
		// Both rows follow the same flag, so they are always shown or hidden together.
		upgrade.setVisibility(AccountUtils.isExamShown(this) ? View.VISIBLE : View.GONE);
		upgradeUnder.setVisibility(AccountUtils.isExamShown(this) ? View.VISIBLE : View.GONE);
	}

	private void loadSwitchStatus() {
		// Posts "uid" and parses the reply as ExamShowBean. onStart, onFailure and onCancel do
		// nothing, so a failed or cancelled request leaves the stored flag as it was.
		HttpRequest.request(
				this, HttpRequest.METHOD_POST, "http://www.sports.example/clientapi/postkaojiswitch.php",
				TAG, ExamShowBean.class,
				new String[]{"uid"},
				new String[]{UserUtils.getUid(this)},
				new HttpRequest.RequestCallback<ExamShowBean>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ExamShowBean result) {
						if (result.isOK()) {
							// Only a show value of exactly 1 turns the rows on. Any other value
							// hides them, for example 0 or 2.
							if (result.getData().getShow() == 1) {
								AccountUtils.setExamShown(MoreActivity.this, true);
							} else {
								AccountUtils.setExamShown(MoreActivity.this, false);
							}
						}
					}

					@Override
					public void onFinish() {
						// Applies the flag once the request ends: the new one, or the stored one after an error.
						refreshUpgradeVisibility();
					}

					@Override
					public void onFailure(String errorMsg) {

					}

					@Override
					public void onCancel() {

					}
				}
		);
	}

	private void setupClickListeners() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves all four rows and tells them apart by view id.
				switch (v.getId()) {
					case R.id.more_upgrade:
						openExamInfo();
						break;
					case R.id.more_sign:
						openSign();
						break;
					case R.id.more_setting:
						openSettings();
						break;
					case R.id.manager_me_statistic:
						openStatistics();
						break;
				}
			}
		};
		upgrade.setOnClickListener(onClickListener);
		sign.setOnClickListener(onClickListener);
		setting.setOnClickListener(onClickListener);
		statisticView.setOnClickListener(onClickListener);
	}

	private void openStatistics() {
		startActivity(new Intent(this, StaticsActivity.class));
	}

	private void openSettings() {
		startActivity(new Intent(this, SettingActivity.class));
	}

	private void openSign() {
		startActivity(new Intent(this, SignManageActivity.class));
	}

	private void openExamInfo() {
		startActivity(new Intent(this, ExamInfoActivity.class));
	}

	@Override
	public View getContentView() {
		// Returns null, while onCreate installs the layout itself with setContentView.
		return null;
	}
}
