/*
 * Configures and drives the shared WebView returned by H5SpeedStandardApi for an HTML5 game page.
 * configureWebView sets its settings once and applySpeed later sends speed changes into the page
 * through JavaScript. Both wrap their work in a catch-all, so a missing WebView or a failed call
 * is only printed and never reaches the caller. shouldInterceptRequest has the WebViewClient
 * signature and never substitutes a response.
 */
package app.webview;

import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obrevex.h5.base_api.H5SpeedStandardApi;

public class WebViewHelper {
    public static final String TAG = "AAA";

    public static String getTag() {
        return TAG;
    }

    /**
     * Turns on JavaScript and DOM storage, which the script sent by applySpeed depends on. File
     * access stays on while cross-origin access from file URLs stays off.
     */
    public static void configureWebView() {
        try {
            Log.e(TAG, "h5Init setWebViewClient");

            WebView webView = H5SpeedStandardApi.getWebView();
            WebSettings settings = webView.getSettings();
            settings.setAllowFileAccess(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(true);
            settings.setUseWideViewPort(true);
            settings.setSupportMultipleWindows(false);
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setGeolocationEnabled(true);
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            settings.setLoadWithOverviewMode(true);
            settings.setBlockNetworkImage(false);
            settings.setDatabaseEnabled(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the reciprocal of f to the element with id "game" as a "changePercentage:" message. f
     * = 2 sends "changePercentage:0.5" and f = 1 sends 1.0. The '*' target origin lets the message
     * reach the frame whatever its origin.
     */
    public static void applySpeed(float f) {
        try {
            Log.e(TAG, "h5Speed");
            String script = "document.getElementById('game').contentWindow.postMessage('changePercentage:" +
                    (1f / f) +
                    "','*')";
            // evaluateJavascript runs asynchronously; the callback only logs the script's result.
            H5SpeedStandardApi.getWebView().evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    Log.e(WebViewHelper.getTag(), "onReceiveValue : " + result);
                }
            });
            Log.e(TAG, "h5Speed after " + script);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A null return is the WebViewClient convention for letting the WebView load the request
     * itself.
     */
    public static WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        return null;
    }
}
