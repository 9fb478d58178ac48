/*
 * A response whose data is a list of matching clients, each with id, name, letter and status.
 * These are the fields of ClientListMixData's row minus time, but kept as a separate type.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class CrmSearchResult extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private String letter;
        private String status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLetter() {
            return letter;
        }

        public String getStatus() {
            return status;
        }
    }
}
