/*
 * A response whose data is a list of visit records. Each record has name, time, status and content
 * text, plus images that carry only an original URL. All values are strings.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class DropByRecord extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String time;
        private String status;
        private String content;
        private List<ImagesBean> images;

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getStatus() {
            return status;
        }

        public String getContent() {
            return content;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        /**
         * Each image has only the original URL.
         */
        public static class ImagesBean {
            private String original;

            public String getOriginal() {
                return original;
            }
        }
    }
}
