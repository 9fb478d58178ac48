/*
 * A response whose data holds two lists: dianping entries and zongjie entries. Both entry types
 * carry time, con and a list of images that each have only an original URL. Dianping entries add
 * num, also as a string.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

/**
 * postdianpingandzongjie.php：教练点评（dianping）和阶段总结（zongjie）。
 */
public class CommentAndSummary extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<DianpingBean> dianping;
        private List<ZongjieBean> zongjie;

        public List<DianpingBean> getDianping() {
            return dianping;
        }

        public List<ZongjieBean> getZongjie() {
            return zongjie;
        }

        /**
         * This has the same shape as ZongjieBean plus num. It keeps its own nested ImagesBean
         * type, so the two image lists are not assignable to each other even though their fields
         * match.
         */
        public static class DianpingBean {
            private String time;
            private String con;
            private String num;
            private List<ImagesBean> images;

            public String getTime() {
                return time;
            }

            public String getCon() {
                return con;
            }

            public String getNum() {
                return num;
            }

            public List<ImagesBean> getImages() {
                return images;
            }

            /**
             * This holds only the original image URL, with no other sizes.
             */
            public static class ImagesBean {
                private String original;

                public String getOriginal() {
                    return original;
                }
            }
        }

        public static class ZongjieBean {
            private String time;
            private String con;
            private List<ImagesBean> images;

            public String getTime() {
                return time;
            }

            public String getCon() {
                return con;
            }

            public List<ImagesBean> getImages() {
                return images;
            }

            public static class ImagesBean {
                private String original;

                public String getOriginal() {
                    return original;
                }
            }
        }
    }
}
