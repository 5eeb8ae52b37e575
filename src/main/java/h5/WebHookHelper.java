package h5;

import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import asset.AssetTextReader;

import com.obrevex.h5.base_api.H5SpeedStandardApi;

import java.io.ByteArrayInputStream;

public class WebHookHelper {

    public static final String TAG = "AA";

    public static String getTag() {
        return TAG;
    }

    public static void configureWebView() {
        try {
            Log.e(TAG, "h5Init setWebViewClient");
            WebSettings webSettings = H5SpeedStandardApi.getWebView().getSettings();
            webSettings.setAllowFileAccess(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportMultipleWindows(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setDatabaseEnabled(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void injectSpeedScript(float speedLevel) {
        try {
            Log.e(TAG, "h5Speed");
            StringBuilder jsCode = new StringBuilder();
            jsCode.append("document.getElementById('game').contentWindow.postMessage('changeSpeed:");
            jsCode.append(1f / speedLevel);
            jsCode.append("','*')");
            H5SpeedStandardApi.getWebView().evaluateJavascript(jsCode.toString(), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.e(WebHookHelper.getTag(), "onReceiveValue : " + s);
                }
            });
            Log.e(TAG, "h5Speed after " + jsCode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
        try {
            String webUrl = request.getUrl().toString();
            Log.e(TAG, "webUrl : " + webUrl);
            return interceptUrl(view, webUrl);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    // Serves a local asset script in place of certain remote scripts
    public static WebResourceResponse interceptUrl(WebView view, String webUrl) {
        try {
            Log.e(TAG, "webUrl : " + webUrl);
            if (webUrl.startsWith("https://applyapi.600uu.com/asset/game/newshangjing-h5/js/aes.js")
                    || webUrl.startsWith("https://applyapi.600uu.com/asset/game/newshangjing/js/aes.js")) {
                Log.w(TAG, "HookSuccess2: " + webUrl);
                String aesStr = AssetTextReader.readAssetText(view.getContext(), "aes.txt");
                return new WebResourceResponse("application/javascript", "gzip", new ByteArrayInputStream(aesStr.getBytes()));
            } else if (webUrl.startsWith("https://applyapi.ggxx.net/asset/game/daofeng-h5/js/jquery.js")) {
                Log.w(TAG, "HookSuccess3: " + webUrl);
                String jqueryStr = AssetTextReader.readAssetText(view.getContext(), "jquery.txt");
                return new WebResourceResponse("application/javascript", "gzip", new ByteArrayInputStream(jqueryStr.getBytes()));
            } else if (webUrl.startsWith("https://37.com.cn/js-analytics/rosefinch.js")) {
                Log.w(TAG, "HookSuccess4: " + webUrl);
                String rosefinchStr = AssetTextReader.readAssetText(view.getContext(), "rosefinch.txt");
                return new WebResourceResponse("application/javascript", "gzip", new ByteArrayInputStream(rosefinchStr.getBytes()));
            } else if (webUrl.length() > 39 && webUrl.startsWith("https://res.xxh5.z7xz.com/xxh5dev/cc.js")) {
                Log.w(TAG, "HookSuccess5: " + webUrl);
                String timeHookStr = AssetTextReader.readAssetText(view.getContext(), "timeHook.txt");
                return new WebResourceResponse("application/javascript", "gzip", new ByteArrayInputStream(timeHookStr.getBytes()));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
