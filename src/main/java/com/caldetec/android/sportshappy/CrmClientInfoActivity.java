/*
 * Builds a padded TextView from the id extra in onCreate and hands it to BaseActivity through
 * getContentView.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** One CRM client (plain screen): shows the client id it is given. */
public class CrmClientInfoActivity extends BaseActivity {
    /**
     * The key is shared by start and onCreate; any other launcher must use it for the id to
     * appear.
     */
    public static final String EXTRA_CLIENT_ID = "id";

    private TextView infoView;

    public static void start(Activity activity, String clientId) {
        Intent intent = new Intent(activity, CrmClientInfoActivity.class);
        intent.putExtra(EXTRA_CLIENT_ID, clientId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("客户信息");
        showBackButton();
        infoView = new TextView(this);
        infoView.setPadding(30, 30, 30, 30);
        // A missing extra shows the text null after the label, since string concatenation renders
        // null that way.
        infoView.setText("客户编号：" + getIntent().getStringExtra(EXTRA_CLIENT_ID));
    }

    @Override
    public View getContentView() {
        // Non-null only after onCreate; BaseActivity reads it in onPostCreate, which runs later.
        return infoView;
    }
}
