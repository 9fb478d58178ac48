/*
 * Converts Chinese characters to Latin letters with ICU transliteration, then strips the accents
 * down to plain ASCII; context is not used.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.icu.text.Transliterator;

/**
 * 汉字转拼音（用于通讯录式的首字母）。
 */
public class PhoneUtils {

    public static String toPinyin(Context context, String text) {
        return Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(text);
    }
}
