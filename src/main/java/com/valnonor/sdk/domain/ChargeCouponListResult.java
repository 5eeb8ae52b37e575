package com.valnonor.sdk.domain;

import java.util.List;

/** The current sub-account's coupons that it can use for an order. */
public class ChargeCouponListResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CantUseListBean> can_use_list;

        public List<CantUseListBean> getCan_use_list() {
            return can_use_list;
        }

        /**
         * The item type of can_use_list. It is also the coupon passed to
         * SetOnSelectDeduction.getDeduction.
         */
        public static class CantUseListBean {
            private int coupon_log_id;
            private int amount;
            private int useCondition;
            /**
             * end is kept as the reply's text, not parsed into a date.
             */
            private String end;

            public int getCoupon_log_id() {
                return coupon_log_id;
            }

            public int getAmount() {
                return amount;
            }

            public int getUseCondition() {
                return useCondition;
            }

            public String getEnd() {
                return end;
            }
        }
    }
}
