/*
 * A response whose data holds a list of client rows under morendata, plus four id-and-name option
 * lists: xiaoqudata, kehulaiyuandata, kehujieduandata and xiaoshoudata. ClientListData reuses the
 * same row type for a plain list. Nothing in these classes assigns a field, so every getter
 * returns null for a key that was never filled.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class ClientListMixData extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The four option lists share IdNameBean, so one list-building routine can serve any of them.
     */
    public static class DataBean {
        private List<MorendataBean> morendata;
        private List<IdNameBean> xiaoqudata;
        private List<IdNameBean> kehulaiyuandata;
        private List<IdNameBean> kehujieduandata;
        private List<IdNameBean> xiaoshoudata;

        public List<MorendataBean> getMorendata() {
            return morendata;
        }

        public List<IdNameBean> getXiaoqudata() {
            return xiaoqudata;
        }

        public List<IdNameBean> getKehulaiyuandata() {
            return kehulaiyuandata;
        }

        public List<IdNameBean> getKehujieduandata() {
            return kehujieduandata;
        }

        public List<IdNameBean> getXiaoshoudata() {
            return xiaoshoudata;
        }

        /** One client row. */
        public static class MorendataBean {
            private String id;
            private String name;
            private String letter;
            private String time;
            /**
             * status and time are kept as strings, so any comparison or date handling has to parse
             * them.
             */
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

            public String getTime() {
                return time;
            }

            public String getStatus() {
                return status;
            }
        }
    }
}
