/*
 * Holds a reply whose data is a flat list of entries, each giving id, name and addpo as strings.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

/**
 * posttypeaboutpoints.php：增加或减少积分的类型，addpo 为该类型的分值。
 */
public class ScoreHandleCondition extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        /**
         * Kept as text, so a caller must parse it before adding it to any point total.
         */
        private String addpo;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddpo() {
            return addpo;
        }
    }
}
