package com.valnonor.sdk.domain;

import java.util.List;

/** The current sub-account's coupons for an order: those it can use and those it cannot. */
public class ChargeCouponListResult {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CantUseListBean> can_use_list;
        private List<CantUseListBean> cant_use_list;

        public List<CantUseListBean> getCan_use_list() {
            return can_use_list;
        }

        public List<CantUseListBean> getCant_use_list() {
            return cant_use_list;
        }

        public static class CantUseListBean {
            private int coupon_log_id;
            private int amount;
            private int useCondition;
            private String gameName;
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

            public String getGameName() {
                return gameName;
            }

            public String getEnd() {
                return end;
            }
        }
    }
}
