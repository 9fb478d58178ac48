/*
 * Sets up process-wide services when the app starts: the image loader, SdkActivator, JPush push
 * messaging, Bugly crash reporting and the cached tab head images. It also keeps a static list of
 * activities that addActivity and removeActivity maintain, so finishAll can close every registered
 * screen at once. The static fields live for the whole process and are shared by all callers.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.caldetec.android.sportshappy.utils.AppInitUtils;
import com.caldetec.android.sportshappy.utils.AccountUtils;
import com.caldetec.android.sportshappy.utils.AppUtils;

import thirdparty.SdkActivator;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序类
 *
 */
public class XApplication extends Application {

    /**
     * debug log tag
     */
    private final static String TAG = "XApplication";

    /**
     * activityList
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    /**
     * tab headimgs resource
     */
    private static String[] tabHeadImgs;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        SdkActivator.start();
        SdkActivator.setEnabled(true);

        initJPush();
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        // Loaded once here, and getTabHeadImgs reloads it through the caller's context if it is
        // still null.
        tabHeadImgs = AppUtils.loadTabHeadImgs(this);
    }

    public static String[] getTabHeadImgs(Context mContext) {
        if (tabHeadImgs == null) {
            Log.i(TAG, "getTabHeadImgs: ");
            tabHeadImgs = AppUtils.loadTabHeadImgs(mContext);
        }
        return tabHeadImgs;
    }

    private void initJPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        // Push is initialised first, then AppInitUtils runs. The service is then resumed or
        // stopped according to the stored user setting.
        AppInitUtils.init(getApplicationContext());

        // 判断是否开启推送服务
        if (AccountUtils.isPushEnabled(this)) {
            JPushInterface.resumePush(this);
        } else {
            JPushInterface.stopPush(this);
        }
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every activity registered through addActivity, skipping null entries, then empties
     * the list, so activities must register themselves to be covered.
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        activities.clear();
    }

}
