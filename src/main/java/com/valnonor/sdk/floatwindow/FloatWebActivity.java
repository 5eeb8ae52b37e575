package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.MResource;

import java.util.Collections;

/**
 * The SDK's web page viewer: a title bar with a back button over a WebView that loads "url".
 * With "isrefer" (WeChat H5 pay) the page is asked for with a Referer. Links to an app scheme
 * (weixin://, alipays://, ...) go to that app. The registered HamePageMessage is told when it closes.
 */
public class FloatWebActivity extends Activity {

    /** The Referer that WeChat H5 pay pages require. */
    public static final String PAY_REFERER = "http://mobile.gamebox.example/float/v1";

    /**
     * Static, so there is one listener at a time and a later setHamePageMessage replaces it.
     * onDestroy sends it once and then drops it.
     */
    private static HamePageMessage hamePageMessage;

    public static void setHamePageMessage(HamePageMessage message) {
        hamePageMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "valnonor_float_web"));
        ((TextView) findViewById(MResource.getIdByName(this, "id", "web_title"))).setText(getIntent().getStringExtra("title"));
        findViewById(MResource.getIdByName(this, "id", "web_back")).setOnClickListener(v -> finish());
        WebView webView = findViewById(MResource.getIdByName(this, "id", "web_view"));
        webView.setWebViewClient(new AppLinkClient(this));
        // isrefer defaults to false, which means no Referer.
        load(webView, getIntent().getStringExtra("url"), getIntent().getBooleanExtra("isrefer", false) ? PAY_REFERER : null);
    }

    /** Loads url with scripts and DOM storage on, asking with the Referer when there is one. */
    public static void load(WebView webView, String url, String referer) {
        // Both settings are turned on before loading, so the first page already has them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (referer == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, Collections.singletonMap("Referer", referer));
        }
    }

    /** Loads http(s) links in the page and hands any other scheme (the pay apps') to the system. */
    public static class AppLinkClient extends WebViewClient {

        private final Activity activity;

        public AppLinkClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http and https links itself.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            try {
                // When no app handles the scheme, startActivity throws. The toast then says the
                // pay app is not installed.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Toast.makeText(activity, "未安装对应的支付应用", Toast.LENGTH_SHORT).show();
            }
            // Returns true in both cases, so the WebView never tries to load the app link itself.
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hamePageMessage != null) {
            // Cleared before sending. A listener that registers again from sendMessage is kept,
            // and no listener is told twice.
            HamePageMessage message = hamePageMessage;
            hamePageMessage = null;
            message.sendMessage(false);
        }
    }
}
