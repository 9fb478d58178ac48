/*
 * Signs the user in with phone and password, or goes straight to the student home when a uid is
 * already stored. onCreate checks the stored uid first. Only when that is empty does it build the
 * form and wire the submit button to login. login posts both fields and, when the msg code is "1",
 * stores the returned uid before opening home. openHome finishes this activity, so Back from home
 * does not come back to the form.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.caldetec.android.sportshappy.entry.LoginResult;
import com.caldetec.android.sportshappy.utils.HttpRequest;
import com.caldetec.android.sportshappy.utils.UserUtils;

/**
 * 登录：手机号 + 密码；已登录时直接进入学员首页。
 */
public class LoginActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";
	private EditText phoneView;
	private EditText passwordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before setContentView, so a signed-in user never sees the form. The return
		// stops the fields from being looked up on an activity that is already finishing.
		if (!TextUtils.isEmpty(UserUtils.getUid(this))) {
			openHome();
			return;
		}
		setContentView(R.layout.login);
		setTitleText(getString(R.string.start_login));
		phoneView = (EditText) findViewById(R.id.login_phone);
		passwordView = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	/**
	 * Both fields are sent as typed, and no empty check is made first. For example, two blank
	 * fields are still posted, and the server's msg text is what the user sees.
	 */
	private void login() {
		HttpRequest.request(this, HttpRequest.METHOD_POST, "https://www.app-server.example/clientapi/login.php", TAG, LoginResult.class,
				new String[]{"phone", "password"},
				new String[]{phoneView.getText().toString(), passwordView.getText().toString()},
				new HttpRequest.RequestCallback<LoginResult>() {
					// Assigned in onStart and dismissed in onFinish, so onFinish depends on
					// onStart having run first on this same callback object.
					Dialog loadingDialog;

					@Override
					public void onStart() {
						loadingDialog = showLoadingDialog(TAG);
					}

					@Override
					public void onSuccess(LoginResult result) {
						// The uid is stored before openHome, so the next launch passes the check
						// in onCreate. A reply that is not OK shows the server's own msg text
						// instead.
						if (result.isOK()) {
							UserUtils.setUid(LoginActivity.this, result.getData().getUid());
							openHome();
						} else {
							showToast(result.getMsg().getText());
						}
					}

					@Override
					public void onFailure(String error) {
						// A request that fails without a usable reply shows a fixed retry message
						// rather than any server text.
						showToast("登录失败，请重试");
					}

					@Override
					public void onFinish() {
						loadingDialog.dismiss();
					}
				});
	}

	private void openHome() {
		startActivity(new Intent(this, StudentLauncherActivity.class));
		finish();
	}

	@Override
	public View getContentView() {
		return null;
	}
}
