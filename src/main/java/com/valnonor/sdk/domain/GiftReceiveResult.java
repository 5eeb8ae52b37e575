package com.valnonor.sdk.domain;

/** The reply to claiming a gift: a is "1" on success, b the message, c the code. */
public class GiftReceiveResult {
    private String a;
    private String b;
    /**
     * The claimed code. Check a before using it.
     */
    private String c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }
}
