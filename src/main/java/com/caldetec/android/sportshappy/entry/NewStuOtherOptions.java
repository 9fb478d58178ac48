package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class NewStuOtherOptions extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<OptionBean> zhanghaotype;
        private List<OptionBean> xiangmu;
        private List<OptionBean> koufeileixing;
        private List<OptionBean> laiyuan;

        public List<OptionBean> getZhanghaotype() {
            return zhanghaotype;
        }

        public List<OptionBean> getXiangmu() {
            return xiangmu;
        }

        public List<OptionBean> getKoufeileixing() {
            return koufeileixing;
        }

        public List<OptionBean> getLaiyuan() {
            return laiyuan;
        }
    }
}
