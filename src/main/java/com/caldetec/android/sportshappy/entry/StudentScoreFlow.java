/*
 * Holds a reply whose data is a flat list of entries, each with time, beizhu, poin, addtype and
 * pointstype as strings.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

/**
 * postpointaccount.php：积分流水。addtype 为 1 是增加，否则是减少。
 */
public class StudentScoreFlow extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String time;
        private String beizhu;
        private String poin;
        /**
         * Only the text "1" means points were added; any other value, null included, counts as a
         * reduction.
         */
        private String addtype;
        private String pointstype;

        public String getTime() {
            return time;
        }

        public String getBeizhu() {
            return beizhu;
        }

        public String getPoin() {
            return poin;
        }

        public String getAddtype() {
            return addtype;
        }

        public String getPointstype() {
            return pointstype;
        }
    }
}
