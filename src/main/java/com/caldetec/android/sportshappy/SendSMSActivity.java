/*
 * Opens a screen for sending SMS to a chosen list of classes. start copies the class list into the
 * intent, and onCreate reads it back into classes.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 给所选班级发短信。
 */
public class SendSMSActivity extends BaseActivity {
    private List<Map<String, Object>> classes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is an unchecked cast matching what start puts. It is null if the activity was
        // launched without the extra.
        classes = (List<Map<String, Object>>) getIntent().getSerializableExtra("classes");
        setTitleText("发送短信");
        showBackButton();
    }

    @Override
    public View getContentView() {
        return null;
    }

    public static void start(Activity activity, List<Map<String, Object>> classes) {
        Intent intent = new Intent(activity, SendSMSActivity.class);
        // The copy into an ArrayList gives putExtra a Serializable list whatever List type was
        // passed. Each map in it must itself be serializable, or writing the extras fails during
        // startActivity. A null list throws here.
        intent.putExtra("classes", new ArrayList<Map<String, Object>>(classes));
        activity.startActivity(intent);
    }
}
