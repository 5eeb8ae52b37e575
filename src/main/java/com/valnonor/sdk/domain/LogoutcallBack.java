package com.valnonor.sdk.domain;

/** What the logout callback is told: the account that logged out. */
public class LogoutcallBack {
    /**
     * Public, and never set by this class; the caller fills it before the callback.
     */
    public String username;
}
