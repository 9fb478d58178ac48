/*
 * A response whose data is a flat list of client rows of ClientListMixData's row type.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class ClientListData extends BaseBean {
    private List<ClientListMixData.DataBean.MorendataBean> data;

    public List<ClientListMixData.DataBean.MorendataBean> getData() {
        return data;
    }
}
