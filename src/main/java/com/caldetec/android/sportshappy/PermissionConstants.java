/*
 * Holds one custom permission name for push messages, grouped in a nested holder class.
 */
package com.caldetec.android.sportshappy;

public final class PermissionConstants {


    public static final class JPushPermission {
        public static final String JPUSH_MESSAGE_PERMISSION =
                "com.sports.android.xlht.permission.JPUSH_MESSAGE";
    }
}
