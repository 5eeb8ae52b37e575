package com.obrevex.h5.base_api;

import h5.WebHookHelper;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class H5SpeedStandardApi {

    private static final String TAG = "H5SpeedStandardApi";

    private static WebView mWebView;

    public static WebView getWebView() {
        return mWebView;
    }

    public static void h5Init(WebView webView) {
        try {
            Log.e(TAG, "h5Init");
            mWebView = webView;
            WebHookHelper.configureWebView();
            Log.e(TAG, "h5Init after");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void h5Speed(float multiplier) {
        try {
            Log.e(TAG, "h5Speed");
            WebHookHelper.injectSpeedScript(multiplier);
            Log.e(TAG, "h5Speed after");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return WebHookHelper.interceptRequest(view, request);
    }

    public static WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return WebHookHelper.interceptUrl(view, url);
    }
}
