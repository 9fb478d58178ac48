/*
 * Builds the request map that HttpTask sends: the endpoint address under a reserved key, then the
 * parameters in insertion order.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 把接口地址和参数组成 HttpTask 执行的请求。
 */
public class RequestBuilder {

    /** 请求 Map 中保存接口地址的键。 */
    public static final String URL_KEY = "@url";

    public static Map<String, String> build(Context context, String url, String[] keys, String[] values) {
        // A LinkedHashMap keeps the parameter order, so the encoded form lists the parameters as
        // given.
        Map<String, String> request = new LinkedHashMap<String, String>();
        request.put(URL_KEY, url);
        // keys and values must be the same length, since a shorter values array throws. A repeated
        // key keeps its last value, and a parameter named @url would replace the address.
        for (int i = 0; i < keys.length; i++) {
            request.put(keys[i], values[i]);
        }
        return request;
    }
}
