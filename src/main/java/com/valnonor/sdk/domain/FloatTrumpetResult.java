package com.valnonor.sdk.domain;

import java.util.List;

/** The user's sub-accounts for this game. */
public class FloatTrumpetResult {
    private String a;
    private List<CBean> c;

    public String getA() {
        return a;
    }

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {
        private int accountId;
        private String name;

        public int getAccountId() {
            return accountId;
        }

        public String getName() {
            return name;
        }

        /**
         * name is the only settable field, so a shown name can change in place.
         */
        public void setName(String name) {
            this.name = name;
        }
    }
}
