/*
 * A response whose data holds a single list of classes as id and name pairs, under the banji key.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class NewStuClasses extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<IdNameBean> banji;

        public List<IdNameBean> getBanji() {
            return banji;
        }
    }
}
