/*
 * A response whose data splits records into week and weekago lists. Both lists use the same
 * WeekBean shape of name, time and con text, so one row layout can render either.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class FollowRecord extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<WeekBean> week;
        private List<WeekBean> weekago;

        public List<WeekBean> getWeek() {
            return week;
        }

        public List<WeekBean> getWeekago() {
            return weekago;
        }

        public static class WeekBean {
            private String name;
            private String time;
            private String con;

            public String getName() {
                return name;
            }

            public String getTime() {
                return time;
            }

            public String getCon() {
                return con;
            }
        }
    }
}
