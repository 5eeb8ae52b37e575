package com.valnonor.sdk.domain;

/** The device's id and model name, sent with orders. */
public class DeviceInfo {
    /**
     * loadSettings sets this to "" and devicename to Build.MODEL.
     */
    public String imeil;
    public String devicename;
}
