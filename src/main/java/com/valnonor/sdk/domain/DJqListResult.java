package com.valnonor.sdk.domain;

import java.util.List;

/** One page of the user's vouchers. */
public class DJqListResult {
    private String a;
    private String b;
    private CBean c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {
        /**
         * Paging stops once the page asked for reaches last_page.
         */
        private int last_page;
        private List<DataBean> data;

        public int getLast_page() {
            return last_page;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            /**
             * coupon, game_name and end_time are text and are shown as sent.
             */
            private String coupon;
            private String game_name;
            private String end_time;

            public String getCoupon() {
                return coupon;
            }

            public String getGame_name() {
                return game_name;
            }

            public String getEnd_time() {
                return end_time;
            }
        }
    }
}
