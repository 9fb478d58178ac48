/*
 * Holds a reply whose data object carries the xiaoqu list of IdNameBean entries, read as
 * getData().getXiaoqu().
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class NewStuSchools extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<IdNameBean> xiaoqu;

        public List<IdNameBean> getXiaoqu() {
            return xiaoqu;
        }
    }
}
