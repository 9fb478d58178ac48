/*
 * Holds a reply whose data object carries the xiaoshou list of IdNameBean entries, read as
 * getData().getXiaoshou().
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class NewStuSales extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<IdNameBean> xiaoshou;

        public List<IdNameBean> getXiaoshou() {
            return xiaoshou;
        }
    }
}
