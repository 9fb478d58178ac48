/*
 * A response holding one item's image, shangname, xupoints, price and weilistnum, plus a
 * duihuanlist of name, time and status rows. Every value arrives as a string, so numeric ones such
 * as xupoints and price must be parsed before any arithmetic or comparison.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

/**
 * postgoodsxiangqing.php：商品详情和它的兑换列表。
 */
public class GoodDetails extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String img;
        private String shangname;
        private String xupoints;
        private String price;
        private String weilistnum;
        /**
         * Each entry has the name, time and status of one exchange; the list is null if it was
         * never filled.
         */
        private List<DuihuanlistBean> duihuanlist;

        public String getImg() {
            return img;
        }

        public String getShangname() {
            return shangname;
        }

        public String getXupoints() {
            return xupoints;
        }

        public String getPrice() {
            return price;
        }

        public String getWeilistnum() {
            return weilistnum;
        }

        public List<DuihuanlistBean> getDuihuanlist() {
            return duihuanlist;
        }

        public static class DuihuanlistBean {
            private String name;
            private String time;
            private String status;

            public String getName() {
                return name;
            }

            public String getTime() {
                return time;
            }

            public String getStatus() {
                return status;
            }
        }
    }
}
