package com.valnonor.sdk.domain;

import java.util.List;

/** One page of the user's orders. */
public class OrderListResult {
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
         * last_page bounds paging.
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
             * money is text, shown as sent, not summed.
             */
            private String money;
            private String payName;
            private String orderId;
            /**
             * The order's time, as text.
             */
            private String dateline;

            public String getMoney() {
                return money;
            }

            public String getPayName() {
                return payName;
            }

            public String getOrderId() {
                return orderId;
            }

            public String getDateline() {
                return dateline;
            }
        }
    }
}
