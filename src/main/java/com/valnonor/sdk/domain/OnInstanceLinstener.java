package com.valnonor.sdk.domain;

/** The host's callback for the SDK start: told once the user has agreed and the ball is up. */
public interface OnInstanceLinstener {
    /**
     * Called from startSession, after the ball shows and before the notices are fetched.
     */
    void onInstanceSuccess();
}
