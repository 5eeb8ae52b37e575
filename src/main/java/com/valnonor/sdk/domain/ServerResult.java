package com.valnonor.sdk.domain;

import java.util.List;

/** One page of the game's server schedule. */
public class ServerResult {
    private List<DataBean> data;
    private int current_page;
    /**
     * last_page bounds paging; current_page is the page this reply holds.
     */
    private int last_page;

    public List<DataBean> getData() {
        return data;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public int getLast_page() {
        return last_page;
    }

    public static class DataBean {
        /** Set by the list for its end row; not part of the reply. */
        public boolean isOver;
        /**
         * day and hour are text, shown as sent.
         */
        private String day;
        private String hour;
        private String server;

        public String getDay() {
            return day;
        }

        public String getHour() {
            return hour;
        }

        public String getServer() {
            return server;
        }
    }
}
