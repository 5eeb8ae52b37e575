package com.valnonor.sdk.domain;

/** The host's payment callback, set as ChargeActivity.paymentListener. */
public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo info);

    /**
     * A cancel also comes here, with code -1.
     */
    void paymentError(PaymentErrorMsg msg);
}
