/*
 * Holds a reply whose data is a flat list of records, each with time, shangpinname, points and
 * status as strings.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

/**
 * postduihuanjilu.php：兑换记录。status 0 处理中，1 已完成，2 已取消。
 */
public class StudentScoreExchangeRecord extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String time;
        private String shangpinname;
        private String points;
        /**
         * A string, so the 0, 1 and 2 codes compare as text such as "1", not as ints.
         */
        private String status;

        public String getTime() {
            return time;
        }

        public String getShangpinname() {
            return shangpinname;
        }

        public String getPoints() {
            return points;
        }

        public String getStatus() {
            return status;
        }
    }
}
