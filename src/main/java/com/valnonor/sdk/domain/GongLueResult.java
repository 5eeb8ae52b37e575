package com.valnonor.sdk.domain;

import java.util.List;

/** One page of guides and news. */
public class GongLueResult {
    private List<ListBean> list;
    private int current;
    /**
     * pageCount bounds paging; current is the page this reply holds.
     */
    private int pageCount;

    public List<ListBean> getList() {
        return list;
    }

    public int getCurrent() {
        return current;
    }

    public int getPageCount() {
        return pageCount;
    }

    public static class ListBean {
        private String url;
        private String tag;
        private String title;
        private String pic;
        private String time;

        public String getUrl() {
            return url;
        }

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public String getTime() {
            return time;
        }
    }
}
