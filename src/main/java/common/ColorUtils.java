/*
 * Resolves a color resource id to an ARGB int through the context's resources.
 */
package common;

import android.content.Context;

public class ColorUtils {

    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes);
    }
}
