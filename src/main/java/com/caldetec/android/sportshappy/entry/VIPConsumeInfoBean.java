/*
 * Holds one page of records as a flat list; each DataBean gives name, typename, second, signTime
 * and rightMessage, all kept as strings.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

/**
 * postCardConsumRecord.php：会员卡的费用记录，按页返回。
 */
public class VIPConsumeInfoBean extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String typename;
        private String second;
        /**
         * Kept as text; any date parsing or formatting is left to the caller.
         */
        private String signTime;
        private String rightMessage;

        public String getName() {
            return name;
        }

        public String getTypename() {
            return typename;
        }

        public String getSecond() {
            return second;
        }

        public String getSignTime() {
            return signTime;
        }

        public String getRightMessage() {
            return rightMessage;
        }
    }
}
