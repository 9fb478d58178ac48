/*
 * Unlike the list replies, data here is a single string, returned as is by getData().
 */
package com.caldetec.android.sportshappy.entry;

/** Reply of requestToken.php: data is the upload token. */
public class QNToken extends BaseBean {
    private String data;

    public String getData() {
        return data;
    }
}
