/*
 * Wraps every screen in a shared frame with a title bar and redirects setContentView into the
 * frame's content area. onCreate must run before any setContentView call, because it inflates the
 * frame and finds that area. Subclasses either set content themselves or return a view from
 * getContentView, which onPostCreate installs. Each activity is registered with XApplication from
 * onCreate until onDestroy.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetec.android.sportshappy.utils.HttpRequest;

/**
 * 所有界面的基类：标题栏、内容视图、Handler、加载对话框，并登记到 XApplication。
 */
public abstract class BaseActivity extends FragmentActivity {

    private final Handler handler = new Handler();
    private ViewGroup contentLayout;
    /**
     * Records whether content was already set, so onPostCreate does not replace it.
     */
    private boolean contentSet;

    /**
     * 子类若没有自己调用 setContentView，则用这个视图作为内容。
     */
    public abstract View getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XApplication.addActivity(this);
        // Calls the framework version directly, because the overrides below need contentLayout,
        // which exists only after this frame is inflated.
        super.setContentView(R.layout.base_activity);
        contentLayout = (ViewGroup) findViewById(R.id.base_content);
        findViewById(R.id.base_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View content = getContentView();
        // Runs after the subclass's onCreate, so a view built there is available; a null view
        // leaves the content area empty.
        if (!contentSet && content != null) {
            setContentView(content);
        }
    }

    @Override
    protected void onDestroy() {
        XApplication.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with contentLayout as parent but not attached, then routed through the View
        // overload.
        setContentView(getLayoutInflater().inflate(layoutResID, contentLayout, false));
    }

    @Override
    public void setContentView(View view) {
        contentSet = true;
        // Content is replaced, not stacked: a second call removes the previous view.
        contentLayout.removeAllViews();
        // A view still attached elsewhere is detached first, because addView rejects a view that
        // already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The view always fills the content area; its own layout params are overridden.
        contentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Each title helper below calls this first, so any one of them makes the bar visible.
     */
    public void initTitleBar() {
        findViewById(R.id.base_title_bar).setVisibility(View.VISIBLE);
    }

    public void setTitleText(String title) {
        initTitleBar();
        ((TextView) findViewById(R.id.base_title_text)).setText(title);
    }

    public void showBackButton() {
        initTitleBar();
        findViewById(R.id.base_back_button).setVisibility(View.VISIBLE);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        Button button = (Button) findViewById(R.id.base_right_button);
        button.setText(text);
        button.setOnClickListener(listener);
        showRightButton();
    }

    public void showRightButton() {
        initTitleBar();
        findViewById(R.id.base_right_button).setVisibility(View.VISIBLE);
    }

    public void hideRightButton() {
        findViewById(R.id.base_right_button).setVisibility(View.GONE);
    }

    public Handler getHandler() {
        return handler;
    }

    public Dialog showLoadingDialog(String tag) {
        // By default the back key cancels the dialog and outside touches do not.
        return showLoadingDialog(tag, true, false);
    }

    /**
     * 显示加载对话框；对话框被取消时，取消用同一 tag 发出的请求。
     */
    public Dialog showLoadingDialog(final String tag, boolean cancelable, boolean cancelOnTouchOutside) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // Only cancellation by the back key or an outside touch triggers this; dismiss does not,
        // so a normal close leaves requests running.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                HttpRequest.cancelRequests(BaseActivity.this, tag);
            }
        });
        dialog.show();
        // Returned so the caller can dismiss it once the request finishes.
        return dialog;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
