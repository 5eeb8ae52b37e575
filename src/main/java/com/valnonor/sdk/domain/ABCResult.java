package com.valnonor.sdk.domain;

/** The platform's generic reply: a is "1" on success, b the message. */
public class ABCResult {
    /**
     * Compared as text: success is the string "1", not a number.
     */
    private String a;
    private String b;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }
}
