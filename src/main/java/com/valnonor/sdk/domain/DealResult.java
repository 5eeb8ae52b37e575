package com.valnonor.sdk.domain;

import java.util.List;

/** One page of the trade market's sub-accounts for sale. */
public class DealResult {
    private List<ListsBean> lists;
    /**
     * Paging ends when now_page equals total_page.
     */
    private int now_page;
    private int total_page;

    public List<ListsBean> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public static class ListsBean {
        private String id;
        private String gamename;
        private String pic1;
        private String server;
        private String time;
        /**
         * prices is text, so it is shown as sent and not added up.
         */
        private String prices;
        private String title;
        /** "0" Android, "1" iOS, "2" both. */
        private String devicetype;

        public String getId() {
            return id;
        }

        public String getGamename() {
            return gamename;
        }

        public String getPic1() {
            return pic1;
        }

        public String getServer() {
            return server;
        }

        public String getTime() {
            return time;
        }

        public String getPrices() {
            return prices;
        }

        public String getTitle() {
            return title;
        }

        public String getDevicetype() {
            return devicetype;
        }
    }
}
