/*
 * Gives subclasses a single hook, init(), which runs right after the superclass's onViewCreated.
 */
package com.caldetec.android.sportshappy.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 所有 Fragment 的基类：视图创建后调用 init()。
 */
public class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Empty by default. It runs again each time the fragment's view is recreated.
     */
    public void init() {
    }
}
