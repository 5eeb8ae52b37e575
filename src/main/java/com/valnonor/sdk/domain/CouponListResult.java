package com.valnonor.sdk.domain;

import java.util.List;

/** The game's coupons, each marked when the current sub-account has claimed it. */
public class CouponListResult {
    private List<CBean> c;

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {
        private int id;
        private int amount;
        private int useCondition;
        private String gameName;
        /**
         * end is kept as text, as sent.
         */
        private String end;
        /**
         * An int flag, not a boolean; it marks a coupon the current sub-account has claimed.
         */
        private int isReceived;

        public int getId() {
            return id;
        }

        public int getAmount() {
            return amount;
        }

        public int getUseCondition() {
            return useCondition;
        }

        public String getGameName() {
            return gameName;
        }

        public String getEnd() {
            return end;
        }

        public int getIsReceived() {
            return isReceived;
        }
    }
}
