package com.valnonor.sdk.domain;

import java.util.List;

/** The platform's notices. */
public class NoticeJumpResult {
    /**
     * A null or empty c means there are no notices, and ValnonorSDKManager then shows no dialog.
     */
    private List<CDTO> c;

    public List<CDTO> getC() {
        return c;
    }

    public static class CDTO {
        private int id;
        /** 1 opens url; any other value opens the entry of activitytype. */
        private int type;
        private String img;
        private String title;
        private String url;
        private String boxdata;
        /**
         * Used only when type is not 1.
         */
        private int activitytype;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getBoxdata() {
            return boxdata;
        }

        public int getActivitytype() {
            return activitytype;
        }
    }
}
