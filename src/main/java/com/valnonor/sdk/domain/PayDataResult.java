package com.valnonor.sdk.domain;

import java.util.List;

/** An order's quote: discounts, card offers, the amounts to pay, balances and pay channels. */
public class PayDataResult {
    /** 1: quoted; -5: a phone must be bound first. */
    private int code;
    /**
     * Explains a code other than 1, such as -5.
     */
    private String msg;
    private DataBean data;

    /**
     * Test code before reading data. With -5 a phone must be bound first, and data need not be
     * there.
     */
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
        /** In tenths: 85 is 8.5折, 100 none. */
        private int discount;
        /**
         * A separate int from discount.
         */
        private int orderDiscount;
        /** The month card, then the save card. */
        private List<ExtendBean> extend;
        private int isShowMonthCard;
        private int isShowSaveCard;
        private double yhqMoney;
        private String yhqName;
        private double realMoney;
        private String orderId;
        private List<PaymentBean> payment;
        /**
         * Amounts are doubles. Since 0.1 + 0.2 is not exactly 0.3, round before comparing or
         * adding them for display.
         */
        private double balance;
        private double couponBalance;
        private double welfareBalance;
        private double orderRealMoney;
        private CouponTypeBean couponType;
        /**
         * Display text, shown as sent.
         */
        private String balanceDesc;

        public int getDiscount() {
            return discount;
        }

        public int getOrderDiscount() {
            return orderDiscount;
        }

        public List<ExtendBean> getExtend() {
            return extend;
        }

        public int getIsShowMonthCard() {
            return isShowMonthCard;
        }

        public int getIsShowSaveCard() {
            return isShowSaveCard;
        }

        public double getYhqMoney() {
            return yhqMoney;
        }

        public String getYhqName() {
            return yhqName;
        }

        public double getRealMoney() {
            return realMoney;
        }

        public String getOrderId() {
            return orderId;
        }

        public List<PaymentBean> getPayment() {
            return payment;
        }

        public double getBalance() {
            return balance;
        }

        public double getCouponBalance() {
            return couponBalance;
        }

        public double getWelfareBalance() {
            return welfareBalance;
        }

        public double getOrderRealMoney() {
            return orderRealMoney;
        }

        public CouponTypeBean getCouponType() {
            return couponType;
        }

        public String getBalanceDesc() {
            return balanceDesc;
        }

        public static class ExtendBean {
            private int id;
            /**
             * A double, like the other amounts.
             */
            private double price;
            private String desc;
            private String subTitle;

            public int getId() {
                return id;
            }

            public double getPrice() {
                return price;
            }

            public String getDesc() {
                return desc;
            }

            public String getSubTitle() {
                return subTitle;
            }
        }

        public static class PaymentBean {
            private String channel;
            private String payType;
            private String name;
            private String icon;

            public String getChannel() {
                return channel;
            }

            public String getPayType() {
                return payType;
            }

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }
        }

        /**
         * Holds its own realMoney, separate from DataBean.realMoney.
         */
        public static class CouponTypeBean {
            private double realMoney;

            public double getRealMoney() {
                return realMoney;
            }
        }
    }
}
