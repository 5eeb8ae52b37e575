package com.valnonor.sdk.domain;

/** The reply to paying an order: a is 1 when accepted; ali and wx channels get their pay page. */
public class SumbitPayResult {
    /**
     * An int here, unlike the String a of ABCResult, so test it as a == 1.
     */
    private int a;
    private String b;
    private CBean c;

    public int getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {
        private String paytype;
        /**
         * Filled for the ali channel, while wxpaydata is filled for wx; the one not used need not
         * be there.
         */
        private String alipaydata;
        private WxpaydataBean wxpaydata;

        public String getPaytype() {
            return paytype;
        }

        public String getAlipaydata() {
            return alipaydata;
        }

        public WxpaydataBean getWxpaydata() {
            return wxpaydata;
        }

        public static class WxpaydataBean {
            /**
             * The wx channel's pay page address.
             */
            private String mweb_url;

            public String getMweb_url() {
                return mweb_url;
            }
        }
    }
}
