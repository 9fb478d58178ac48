/*
 * A response whose data is a list of class entries, using GoodRank's ClassListBean type (claid,
 * name).
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

/**
 * postclasswithsch.php：一个校区的班级。
 */
public class CampusClassMap extends BaseBean {

    private List<GoodRank.DataBean.ClassListBean> data;

    public List<GoodRank.DataBean.ClassListBean> getData() {
        return data;
    }
}
