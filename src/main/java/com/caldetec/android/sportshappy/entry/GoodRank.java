/*
 * A response holding ranked students (pointStu) and the school and class lists offered as filters.
 * PointStuBean is reused by ClearScoreRank and ClassListBean by CampusClassMap, so changing either
 * affects those responses too.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

/**
 * postpointslist.php：积分排行，以及筛选用的校区和班级。
 */
public class GoodRank extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<PointStuBean> pointStu;
        private List<SchoolListBean> schoolList;
        private List<ClassListBean> classList;

        public List<PointStuBean> getPointStu() {
            return pointStu;
        }

        public List<SchoolListBean> getSchoolList() {
            return schoolList;
        }

        public List<ClassListBean> getClassList() {
            return classList;
        }

        /**
         * points is a string, so ordering by score needs parsing. For example, comparing as text
         * puts "9" after "10".
         */
        public static class PointStuBean {
            private String stuid;
            private String name;
            private String points;
            private String img;

            public String getStuid() {
                return stuid;
            }

            public String getName() {
                return name;
            }

            public String getPoints() {
                return points;
            }

            public String getImg() {
                return img;
            }
        }

        /**
         * The id here is named schid, not id, so it cannot be read through IdNameBean.
         */
        public static class SchoolListBean {
            private String schid;
            private String name;

            public String getSchid() {
                return schid;
            }

            public String getName() {
                return name;
            }
        }

        /**
         * The id here is named claid. This type is also the element of CampusClassMap's data.
         */
        public static class ClassListBean {
            private String claid;
            private String name;

            public String getClaid() {
                return claid;
            }

            public String getName() {
                return name;
            }
        }
    }
}
