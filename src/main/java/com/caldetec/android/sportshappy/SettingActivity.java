/*
 * Settings screen: it inflates its own layout into rootView, which getContentView returns, and
 * routes taps to other screens, a push notification switch, an update check and logout. The push
 * checkbox takes its state from the stored preference before its listener is attached, and each
 * later change saves the preference and starts or stops JPush. The update check posts device and
 * version data, compares the server's newest version code with the installed one, and only when
 * the server's is higher offers a dialog that opens the download link in a browser.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.caldetec.android.sportshappy.utils.AccountUtils;
import com.caldetec.android.sportshappy.utils.ActivityNavigator;
import com.caldetec.android.sportshappy.utils.BrowserUtils;
import com.caldetec.android.sportshappy.utils.RequestBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import common.DeviceUtils;
import common.HttpCallback;
import common.HttpTask;
import common.JsonUtils;
import common.PackageVersionUtils;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    /**
     * Built in initViews and handed out by getContentView.
     */
    private View rootView;

    // 控件
    private ImageButton backButton;  //返回键
    private View changePhoneLayout;  //手机号码变更
    private View changePwdLayout;    //密码修改
    private View pushSetLayout;      //推送设置
    private View feedbackLayout;     //意见反馈
    private View checkUpdateLayout;  //当前版本 - 检查更新
    private View aboutUsLayout;      //关于我们
    private CheckBox pushCheckBox;   //推送设置开关
    private Button logoutButton;     //退出登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: views must exist before the other two calls, and initPushSwitch runs
        // before the checkbox listener is attached, so restoring the saved state neither rewrites
        // the preference nor calls JPush.
        initViews();
        initPushSwitch();
        bindListeners();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // Inflated with no parent; every field below is looked up in this tree.
        rootView = getLayoutInflater().inflate(R.layout.setting, null);

        backButton = (ImageButton) rootView.findViewById(R.id.setting_backBtn);
        changePhoneLayout = rootView.findViewById(R.id.setting_changePhoneLayout);
        changePwdLayout = rootView.findViewById(R.id.setting_changePwdLayout);
        pushSetLayout = rootView.findViewById(R.id.setting_pushSetLayout);
        feedbackLayout = rootView.findViewById(R.id.setting_feedbackLayout);
        checkUpdateLayout = rootView.findViewById(R.id.setting_checkUpdateLayout);
        aboutUsLayout = rootView.findViewById(R.id.setting_aboutusLayout);
        logoutButton = (Button) rootView.findViewById(R.id.setting_logoutBtn);
        pushCheckBox = (CheckBox) rootView.findViewById(R.id.setting_push_checkBox);
    }

    private void initPushSwitch() {
        // Only sets the check mark; no listener exists yet at this point.
        pushCheckBox.setChecked(AccountUtils.isPushEnabled(this));
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.setting_backBtn:  //返回键
                        finish();
                        break;
                    case R.id.setting_changePhoneLayout:  //手机号码变更
                        openChangePhone();
                        break;
                    case R.id.setting_changePwdLayout:  //密码修改
                        openChangePassword();
                        break;
                    case R.id.setting_checkUpdateLayout:  //当前版本 - 检查更新
                        checkUpdate();
                        break;
                    case R.id.setting_feedbackLayout:   //意见反馈
                        openFeedback();
                        break;
                    case R.id.setting_aboutusLayout:  //关于我们
                        ActivityNavigator.navigate(SettingActivity.this,
                                new Intent(getApplicationContext(), AboutUsActivity.class));
                        break;
                    case R.id.setting_pushSetLayout:  //推送设置
                        // Tapping the row flips the checkbox, which fires the change listener, so
                        // the row and the checkbox take the same save-and-toggle path.
                        pushCheckBox.setChecked(!pushCheckBox.isChecked());
                        break;
                    case R.id.setting_logoutBtn:  //退出登录
                        // Logout stores an empty uid, closes this screen and every activity that
                        // XApplication.finishAll closes, then opens the login screen.
                        UserUtils.setUid(getApplicationContext(), "");
                        finish();
                        XApplication.finishAll();
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        ActivityNavigator.navigate(SettingActivity.this, intent);
                        break;
                }
            }
        };
        backButton.setOnClickListener(listener);
        changePhoneLayout.setOnClickListener(listener);
        changePwdLayout.setOnClickListener(listener);
        pushSetLayout.setOnClickListener(listener);
        feedbackLayout.setOnClickListener(listener);
        checkUpdateLayout.setOnClickListener(listener);
        aboutUsLayout.setOnClickListener(listener);
        logoutButton.setOnClickListener(listener);
        pushCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is saved first, then push is resumed or stopped to match it.
                AccountUtils.setPushEnabled(SettingActivity.this, isChecked);
                if (isChecked){
                    JPushInterface.resumePush(SettingActivity.this);
                }else {
                    JPushInterface.stopPush(SettingActivity.this);
                }
            }
        });
    }

    /**
     * 跳转到手机号码变更界面
     */
    private void openChangePhone() {
        ActivityNavigator.navigate(this,
                new Intent(this, ChangePhoneActivity.class));
    }

    /**
     * 跳转到密码修改界面
     */
    private void openChangePassword() {
        ActivityNavigator.navigate(this,
                new Intent(this, FindPwdActivity.class));
    }

    /**
     * 意见反馈
     */
    private void openFeedback() {
        ActivityNavigator.navigate(this,
                new Intent(this, FeedBackActivity.class));
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // Sends os "1", the device id, the uid and the installed version code, in parallel name
        // and value arrays.
        new HttpTask(this, new HttpCallback() {
            @Override
            public void onResult(String result, String jobTag) {
                // A null result is treated as a failed request.
                if (result == null) {
                    showMessage("检查更新失败");
                } else {
                    JSONObject json = JsonUtils.parse(result);
                    // Only code 1 leads to the update dialog; any other code shows the server's
                    // message as a toast.
                    int code = Integer.parseInt(JsonUtils.getCode(json));
                    String message = JsonUtils.getMessage(json);
                    if (code != 1) {
                        showMessage(message);
                    } else {
                        showUpdateDialog(json);
                    }
                }
            }

            private void showMessage(String message) {
                ToastUtils.show(getApplicationContext(), message);
            }

            @SuppressLint("InflateParams")
            private void showUpdateDialog(JSONObject json) {
                JSONObject dataJson = JsonUtils.getData(json);
                // Compared with the installed versionCode: for example a newest version of 12
                // against an installed 11 shows the dialog, while 11 or lower shows nothing at
                // all.
                final int newestVersion = Integer.parseInt(JsonUtils.getString(dataJson, "newestVersion"));
                String note = JsonUtils.getString(dataJson, "news");
                final String url = JsonUtils.getString(dataJson, "url");
                int versionCode = PackageVersionUtils.getVersionCode(getApplicationContext(), getPackageName());
                if (newestVersion > versionCode) {
                    final Dialog dialog = new Dialog(SettingActivity.this, R.style.custom_window_dialog);
                    View contentView = getLayoutInflater().inflate(R.layout.update, null);
                    final TextView infoView = (TextView) contentView.findViewById(R.id.upload_infoView);
                    final Button okButton = (Button) contentView.findViewById(R.id.upload_okBtn);
                    final Button cancelButton = (Button) contentView.findViewById(R.id.upload_cancelBtn);

                    // The server's note is followed by the download address, so the user can fetch
                    // the file by hand if the browser download fails.
                    infoView.setText(note + "\n如果下载失败，您可以尝试手动，下载地址：" + url);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The dialog closes first, then the browser opens the download link.
                            BrowserUtils.open(getApplicationContext(), url);
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentView(contentView);
                    dialog.show();
                }
            }
        }, true, true, null, R.string.check_update, false, false)
                .execute(RequestBuilder.build(this, "https://www.app.example/clientapi/checkUpdate.php",
                        new String[]{"os", "deviceID", "uid", "currentVersion"},
                        new String[]{"1", DeviceUtils.getDeviceId(getApplicationContext()),
                                UserUtils.getUid(getApplicationContext()),
                                String.valueOf(PackageVersionUtils.getVersionCode(getApplicationContext(), getPackageName()))}));
    }

    @Override
    public View getContentView() {
        // The inflated settings layout from initViews.
        return rootView;
    }
}
