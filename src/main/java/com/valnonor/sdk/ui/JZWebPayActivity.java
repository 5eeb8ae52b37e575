package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.valnonor.sdk.floatwindow.FloatWebActivity;

/**
 * Loads an H5 pay page ("url"; Alipay here) and hands its app links (alipays://, weixin://) to the
 * pay app. Once the page has loaded, coming back reports -200 (the payment is with the pay page),
 * which ChargeActivity answers with the wait for confirmation.
 */
public class JZWebPayActivity extends Activity {

    /**
     * -200 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell it apart
     * from both.
     */
    public static final int RESULT_HANDED_TO_PAY = -200;

    /** The Referer the pay page is asked for with; none for Alipay. */
    protected String referer() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new FloatWebActivity.AppLinkClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Set each time a page finishes loading. If back is pressed before any page
                // finishes, the result stays RESULT_CANCELED.
                setResult(RESULT_HANDED_TO_PAY);
            }
        });
        setContentView(webView);
        FloatWebActivity.load(webView, getIntent().getStringExtra("url"), referer());
    }
}
