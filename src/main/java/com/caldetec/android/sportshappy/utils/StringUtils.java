package com.caldetec.android.sportshappy.utils;

public class StringUtils {

    /** null 或空串 */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
