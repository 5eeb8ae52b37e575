package com.valnonor.sdk.util;

public class UConstants {

    /** The customer-service page; its query is added by the caller. */
    public static final String WEBVIEW_KEFU = "http://www.sdk-portal.example/kefu/index.htm";

    /** Where the companion app is downloaded when it is not installed. */
    public static final String COMPANION_DOWNLOAD = "http://www.sdk-portal.example/app/download.htm";
}
