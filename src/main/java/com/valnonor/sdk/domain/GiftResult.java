package com.valnonor.sdk.domain;

import java.util.List;

/** One page of the game's gift packs. */
public class GiftResult {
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
        private int id;
        private String name;
        private String content;
        /** "common" gifts show their remaining percentage. */
        private String type;
        private int surplus_num;
        private int useNum;
        private int percent;
        /** The user's code, "" until claimed. */
        private String code = "";

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public String getType() {
            return type;
        }

        public int getSurplus_num() {
            return surplus_num;
        }

        public int getUseNum() {
            return useNum;
        }

        public int getPercent() {
            return percent;
        }

        public String getCode() {
            return code;
        }

        /**
         * Writes a claimed code into the row. The field starts as "" rather than null until it is
         * set or sent.
         */
        public void setCode(String code) {
            this.code = code;
        }
    }
}
