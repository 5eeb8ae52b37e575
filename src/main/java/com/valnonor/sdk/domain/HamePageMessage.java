package com.valnonor.sdk.domain;

/** Told when a window closes: false for a plain close, true for its special outcome. */
public interface HamePageMessage {
    /**
     * Called after the window has closed. What true means depends on the window that calls it.
     */
    void sendMessage(boolean tf);
}
