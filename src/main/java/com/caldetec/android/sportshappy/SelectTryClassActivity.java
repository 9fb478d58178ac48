/*
 * Shows the client ids a caller picked, for choosing a trial class. start puts the comma-separated
 * ids under EXTRA_CLIENT_IDS. onCreate builds a padded TextView labelled with them, and
 * getContentView hands that view out; no setContentView call is made here.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** Trial class for the chosen clients (plain screen): shows the client ids it is given. */
public class SelectTryClassActivity extends BaseActivity {
    public static final String EXTRA_CLIENT_IDS = "ids";

    private TextView idsView;

    /** clientIds: comma-separated. */
    public static void start(Activity activity, String clientIds) {
        Intent intent = new Intent(activity, SelectTryClassActivity.class);
        intent.putExtra(EXTRA_CLIENT_IDS, clientIds);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("选择试听课");
        showBackButton();
        idsView = new TextView(this);
        idsView.setPadding(30, 30, 30, 30);
        // For example, "3,7" is shown after the label as 3,7. A missing extra is concatenated as
        // the text "null".
        idsView.setText("学员：" + getIntent().getStringExtra(EXTRA_CLIENT_IDS));
    }

    @Override
    public View getContentView() {
        // Returns the view built in onCreate. It is null if asked for before onCreate has run.
        return idsView;
    }
}
