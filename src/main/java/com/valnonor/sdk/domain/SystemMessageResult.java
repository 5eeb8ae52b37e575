package com.valnonor.sdk.domain;

import java.util.List;

/** One page of the user's system messages. */
public class SystemMessageResult {
    /**
     * Null when the reply has no "data" list. Gson fills each field by its name in the reply.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        /**
         * The accessors are isIsRead and setIsRead. The setter changes only this object;
         * MessageReady is the call that reaches the platform.
         */
        private boolean isRead;
        private String url;
        private String title;
        private String dateline;
        private String content;

        public int getId() {
            return id;
        }

        public boolean isIsRead() {
            return isRead;
        }

        public void setIsRead(boolean isRead) {
            this.isRead = isRead;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getDateline() {
            return dateline;
        }

        public String getContent() {
            return content;
        }
    }
}
