/*
 * Starts CoachInfoActivity with the coach's uid under the extra key "uid", which the receiving
 * activity must read by that same key.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.content.Intent;

import com.caldetec.android.sportshappy.CoachInfoActivity;

/**
 * 打开教练、班主任的简介。
 */
public class CoachNavigator {

    public static void navigate(Activity activity, String coachUid) {
        Intent intent = new Intent(activity, CoachInfoActivity.class);
        intent.putExtra("uid", coachUid);
        activity.startActivity(intent);
    }
}
