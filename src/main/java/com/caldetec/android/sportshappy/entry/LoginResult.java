/*
 * The login response, whose data carries only the uid that LoginActivity stores when the response
 * is OK.
 */
package com.caldetec.android.sportshappy.entry;

/**
 * login 的返回：登录用户的 uid。
 */
public class LoginResult extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String uid;

        public String getUid() {
            return uid;
        }
    }
}
