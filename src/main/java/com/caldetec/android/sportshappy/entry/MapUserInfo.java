/*
 * A response whose data is a list of linked accounts, each with uid, name and avatar as strings.
 * Every getter returns null for a field that was never filled.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

/**
 * getMappedUserInfos 的返回：绑定在一起的账号。
 */
public class MapUserInfo extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String uid;
        private String name;
        private String avatar;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
