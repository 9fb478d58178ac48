/*
 * Student "more" screen with an exam-level entry and a settings entry. The exam entry is shown or
 * hidden from a locally stored switch, applied at once in onCreate. A server request then
 * refreshes that stored switch, and onFinish applies it again whatever the outcome, so the entry
 * follows the latest stored value. Taps are dispatched by view id to the exam or settings screen.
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

public class StudentMoreActivity extends BaseActivity {

	@BindView(R.id.more_level)LinearLayout levelLayout;

    @BindView(R.id.more_setting)LinearLayout settingLayout;

	private static final String TAG = "StudentMoreActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_more);
		ButterKnife.bind(this);
		setTitleText("更多");
		showBackButton();
		setupClickListeners();
		loadExamShowSwitch();
        updateLevelVisibility();
	}

	/**
	 * 考级开关，通过开关确定是否需要显示考级入口。
     */
	private void updateLevelVisibility() {
		// Reads only the stored flag, so the entry is set before any network response and stays as
		// stored if the request fails.
		levelLayout.setVisibility(AccountUtils.isExamShown(this) ? View.VISIBLE : View.GONE);
	}

	private void loadExamShowSwitch() {
        HttpRequest.request(this, HttpRequest.METHOD_POST, "http://www.app-server.example/clientapi/postkaojiswitch.php", TAG, ExamShowBean.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)}, new HttpRequest.RequestCallback<ExamShowBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ExamShowBean examShowBean) {
                if (examShowBean.isOK()) {
                    // Only a show value of 1 stores true, and any other value stores false; a
                    // non-OK response or a failure leaves the stored flag untouched.
                    if (examShowBean.getData().getShow() == 1) {//显示考级
                        AccountUtils.setExamShown(StudentMoreActivity.this, true);
                    } else {//隐藏考级
                    	AccountUtils.setExamShown(StudentMoreActivity.this, false);
                    }

                }
            }

            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                // Runs after success and failure alike, re-reading the stored flag so the entry
                // reflects any value just saved.
                updateLevelVisibility();
            }
        });
	}

	private void setupClickListeners() {
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.more_level:
						openMyExam();
						break;
					case R.id.more_setting:
						openSettings();
						break;
					default:
						break;
				}
			}
		};
		levelLayout.setOnClickListener(l);
		settingLayout.setOnClickListener(l);
	}

	private void openCommentAndSummary() {
		Intent intent = new Intent(this, CommentAndSummaryActivity.class);
		startActivity(intent);
	}

	private void openVIPCard() {
		Intent intent = new Intent(this, VIPCardActivity.class);
		startActivity(intent);
	}

	private void openSettings() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	private void openMyExam() {
		Intent intent = new Intent(this, MyExamActivity.class);
		startActivity(intent);
	}

	@Override
	public View getContentView() {
		// Returns null; the layout is set directly with setContentView in onCreate.
		return null;
	}
}
