/*
 * Holds the msg part shared by every response and decides success from it alone. The other
 * response types extend it and add their own data.
 */
package com.caldetec.android.sportshappy.entry;

import java.io.Serializable;

/**
 * 所有应答的公共部分：{"msg":{"code":"1","text":"..."}}，code 为 1 表示成功。
 */
public class BaseBean implements Serializable {

    private MsgBean msg;

    public boolean isOK() {
        // The null check comes first, so a reply without msg is simply not OK. A code of "0", or a
        // missing code, also gives false.
        return msg != null && "1".equals(msg.getCode());
    }

    public MsgBean getMsg() {
        return msg;
    }

    public static class MsgBean implements Serializable {
        private String code;
        private String text;

        public String getCode() {
            return code;
        }

        public String getText() {
            return text;
        }
    }
}
