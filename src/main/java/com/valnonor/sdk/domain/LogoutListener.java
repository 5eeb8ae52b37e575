package com.valnonor.sdk.domain;

/** The host's logout callback, set as FloatViewImpl.logoutlistener. */
public interface LogoutListener {
    /**
     * callBack.username names the account that logged out.
     */
    void logoutSuccess(LogoutcallBack callBack);
}
