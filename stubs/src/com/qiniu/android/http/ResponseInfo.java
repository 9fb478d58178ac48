// Stand-in for Qiniu's upload result (com.qiniu.android.http.ResponseInfo).
package com.qiniu.android.http;

/**
 * Carries only a status code and an error. In Qiniu's class statusCode is public, and there are
 * more fields and checks such as isOK().
 */
public class ResponseInfo {

    /** HTTP status of the upload, or -1 when no request was made or it failed. */
    private final int statusCode;
    /** null when the upload succeeded. */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", error:" + error + "}";
    }
}
