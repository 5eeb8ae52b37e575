package com.valnonor.sdk.domain;

import java.util.List;

/** The sub-accounts, each marked when it has already claimed the coupon. */
public class CouponTrumpetResult {
    private String a;
    private String b;
    /**
     * c may be null or empty; each item is one sub-account.
     */
    private List<CBean> c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {
        private int id;
        private String name;
        /**
         * An int flag; it marks a sub-account that has already claimed the coupon.
         */
        private int isReceived;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getIsReceived() {
            return isReceived;
        }
    }
}
