package com.valnonor.sdk.domain;

/** The host's platform-coin top-up callback, held as ChargeActivity.Chargerlistener. */
public interface OnChargerListener {
}
