/*
 * Null-tolerant emptiness checks; a string made only of spaces counts as non-empty.
 */
package com.caldetec.android.sportshappy.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
