/*
 * Looks up resource ids by name and type in the app's own package through getIdentifier, which
 * returns 0 when no resource of that name exists.
 */
package common;

import android.content.Context;

public class ResourceHelper {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }


    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
