/*
 * Returns the ViewFinder attached to a row view, creating one and storing it under a keyed tag on
 * first use, so a recycled row keeps its cache.
 */
package com.caldetec.android.sportshappy.utils;

import android.view.View;

import com.caldetec.android.sportshappy.R;

/**
 * 每个行 View 一个 ViewFinder，存在该 View 的 tag 里。
 */
public class ViewFinderFactory {

    public static ViewFinder create(View rowView) {
        // The keyed tag leaves the view's plain tag free for other uses.
        ViewFinder finder = (ViewFinder) rowView.getTag(R.id.view_finder);
        if (finder == null) {
            finder = new ViewFinder();
            rowView.setTag(R.id.view_finder, finder);
        }
        return finder;
    }
}
