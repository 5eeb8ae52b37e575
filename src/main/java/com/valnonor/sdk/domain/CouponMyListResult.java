package com.valnonor.sdk.domain;

import java.util.List;

/** One page of the coupons the user's sub-accounts hold. */
public class CouponMyListResult {
    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {
        private List<DataBean> data;
        /**
         * last_page bounds paging: no page after it needs to be asked for.
         */
        private int last_page;

        public List<DataBean> getData() {
            return data;
        }

        public int getLast_page() {
            return last_page;
        }

        public static class DataBean {
            /**
             * Says which sub-account holds the coupon, since the list covers all of them.
             */
            private String account_name;
            private int amount;
            private int useCondition;
            private String gameName;
            private String end;

            public String getAccount_name() {
                return account_name;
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
