/*
 * A response whose data holds four option lists, all of id and name pairs: xiangmu, koufeileixing,
 * zhanghaotype and laiyuan. Each list is read on its own, and any one may be null when it was
 * never filled.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class NewStuOtherOptions extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<IdNameBean> xiangmu;

        public List<IdNameBean> getXiangmu() {
            return xiangmu;
        }

        private List<IdNameBean> koufeileixing;

        public List<IdNameBean> getKoufeileixing() {
            return koufeileixing;
        }

        private List<IdNameBean> zhanghaotype;

        public List<IdNameBean> getZhanghaotype() {
            return zhanghaotype;
        }

        private List<IdNameBean> laiyuan;

        public List<IdNameBean> getLaiyuan() {
            return laiyuan;
        }
    }
}
