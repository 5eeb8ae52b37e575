package com.valnonor.sdk.domain;

/** The signed-in account: its name, uid and the id of the current sub-account. */
public class UserInfo {
    /**
     * Both username and trumpetusername go into the body of every GetDataImpl request.
     */
    public String username;
    public String uid;
    public String trumpetusername;
}
