package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Collections;

/**
 * Loads an H5 pay page ("url"; Alipay here) and hands its app links (alipays://, weixin://) to the
 * pay app. Once the page has loaded, coming back reports -200 (the payment is with the pay page),
 * which ChargeActivity answers with the wait for confirmation.
 */
public class JZWebPayActivity extends Activity {

    public static final int RESULT_HANDED_TO_PAY = -200;

    /** The Referer the pay page is asked for with; none for Alipay. */
    protected String referer() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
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
                    Toast.makeText(JZWebPayActivity.this, "未安装对应的支付应用", Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setResult(RESULT_HANDED_TO_PAY);
            }
        });
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (referer() == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, Collections.singletonMap("Referer", referer()));
        }
    }
}
