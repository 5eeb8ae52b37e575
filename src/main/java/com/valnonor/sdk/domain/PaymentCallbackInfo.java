package com.valnonor.sdk.domain;

/**
 * What paymentSuccess is told: the amount paid and a message.
 */
public class PaymentCallbackInfo {
    public double money;
    public String msg;
}
