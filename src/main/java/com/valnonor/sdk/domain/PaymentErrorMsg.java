package com.valnonor.sdk.domain;

/** A failed or cancelled payment; code -1 means the user cancelled. */
public class PaymentErrorMsg {
    /**
     * -1 is a cancel; any other code is a failure, with msg giving the reason.
     */
    public int code;
    public String msg;
    public double money;
}
