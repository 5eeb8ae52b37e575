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
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Toast.makeText(FloatWebActivity.this, "未安装对应的支付应用", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        String url = getIntent().getStringExtra("url");
        if (getIntent().getBooleanExtra("isrefer", false)) {
            webView.loadUrl(url, Collections.singletonMap("Referer", PAY_REFERER));
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hamePageMessage != null) {
            HamePageMessage message = hamePageMessage;
            hamePageMessage = null;
            message.sendMessage(false);
        }
    }
}
