/*
 * Holds a reply nested two levels deep. getData() gives the points balance and the shangpinliebiao
 * list, and each ShangpinliebiaoBean carries one item's shangid, name, xupo, duihuannum and img.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

/**
 * postgoodslist.php：积分商城的商品和学员的积分余额。
 */
public class StudentScoreGood extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The balance as text; parse it before comparing it with an item's numbers.
         */
        private String points;
        private List<ShangpinliebiaoBean> shangpinliebiao;

        public String getPoints() {
            return points;
        }

        public List<ShangpinliebiaoBean> getShangpinliebiao() {
            return shangpinliebiao;
        }

        /**
         * One entry of shangpinliebiao; every field is a string, so numeric ones need parsing
         * before use.
         */
        public static class ShangpinliebiaoBean {
            private String shangid;
            private String name;
            private String xupo;
            private String duihuannum;
            private String img;

            public String getShangid() {
                return shangid;
            }

            public String getName() {
                return name;
            }

            public String getXupo() {
                return xupo;
            }

            public String getDuihuannum() {
                return duihuannum;
            }

            public String getImg() {
                return img;
            }
        }
    }
}
