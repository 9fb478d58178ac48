/*
 * Reads one post, a flag for whether comments show and a visibility string from the intent, then
 * sets the title and back button. No layout is set in this activity.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

import java.util.Map;

/**
 * 帖子详情及其评论。
 */
public class PostDetailsActivity extends BaseActivity {
    private boolean isCommentShow;
    private Map<String, Object> post;
    private String visibility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This defaults to false when the caller leaves out the extra.
        isCommentShow = getIntent().getBooleanExtra("isCommentShow", false);
        // This is an unchecked cast. The caller must put a serializable Map under "post". A
        // missing extra leaves post null, and any other type throws ClassCastException here.
        post = (Map<String, Object>) getIntent().getSerializableExtra("post");
        visibility = getIntent().getStringExtra("visibility");
        setTitleText("帖子详情");
        showBackButton();
    }

    @Override
    public View getContentView() {
        return null;
    }
}
