package com.caldetec.android.sportshappy.entry;

/**
 * postkaojiswitch.php：考级入口开关，data.show 为 1 时显示。
 */
public class ExamShowBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * This is an int, so an unfilled value stays 0, which is not 1.
         */
        private int show;

        public int getShow() {
            return show;
        }
    }
}
