package com.valnonor.sdk.domain;

import java.util.List;

/** The user centre's data: the user's balances and states, the nav flags, the rebate text, the event. */
public class MainfragmentResult {
    private String a;
    private String b;
    private CBean c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    /**
     * c may be null; ValnonorSDKAppService checks it before reading uinfo.
     */
    public CBean getC() {
        return c;
    }

    public static class CBean {
        private UinfoBean uinfo;
        /** Five 0/1 flags, one for each nav entry. */
        private List<Integer> nav;
        private GinfoBean ginfo;
        private PostBean post;

        public UinfoBean getUinfo() {
            return uinfo;
        }

        /**
         * The flags follow the order of the nav entries.
         */
        public List<Integer> getNav() {
            return nav;
        }

        public GinfoBean getGinfo() {
            return ginfo;
        }

        public PostBean getPost() {
            return post;
        }
    }

    public static class UinfoBean {
        private String avatar;
        /**
         * money, couponBalance and welfareBalance are doubles, as sent.
         */
        private double money;
        private double couponBalance;
        /**
         * ValnonorSDKAppService copies this into flb after sign-in.
         */
        private double welfareBalance;
        private int systemMsgNum;
        private String newMsg;
        /** "1" when real-name verified. */
        private String id_card;
        /** "1" when a phone is bound. */
        private String mobile;

        public String getAvatar() {
            return avatar;
        }

        public double getMoney() {
            return money;
        }

        public double getCouponBalance() {
            return couponBalance;
        }

        public double getWelfareBalance() {
            return welfareBalance;
        }

        public int getSystemMsgNum() {
            return systemMsgNum;
        }

        public String getNewMsg() {
            return newMsg;
        }

        /**
         * id_card and mobile are flags compared as text ("1"), not the card or phone number.
         */
        public String getId_card() {
            return id_card;
        }

        public String getMobile() {
            return mobile;
        }
    }

    public static class GinfoBean {
        /**
         * The rebate text, shown as sent.
         */
        private String fanli;

        public String getFanli() {
            return fanli;
        }
    }

    public static class PostBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
