/*
 * Opens the system dialer with the number filled in, without placing the call.
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨号：打开系统拨号界面。
 */
public class DialerUtils {

    public static void dial(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK is needed because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
