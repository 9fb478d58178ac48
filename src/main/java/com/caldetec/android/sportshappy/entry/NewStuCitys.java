/*
 * A response whose data holds a single list of cities as id and name pairs, under the city key.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class NewStuCitys extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<IdNameBean> city;

        public List<IdNameBean> getCity() {
            return city;
        }
    }
}
