/*
 * A response whose data is a list of ranked students, using GoodRank's PointStuBean type.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

/**
 * postShaiList.php：按校区、班级筛选后的积分排行。
 */
public class ClearScoreRank extends BaseBean {

    private List<GoodRank.DataBean.PointStuBean> data;

    public List<GoodRank.DataBean.PointStuBean> getData() {
        return data;
    }
}
