package com.valnonor.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnonor.sdk.floatwindow.FloatWebActivity;

/**
 * A pay page in a cloud-phone runtime: it loads the page (with the Referer, when one is given) and,
 * when the page opens the pay app's link, hands that link to the listener instead.
 */
public class WebDialog extends Dialog {

    public interface WebDialogMessage {
        void sendmessage(String paydata);
    }

    public WebDialog(Context context, String url, String referer, WebDialogMessage message) {
        super(context);
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // http and https links load inside the page itself. Any other scheme counts as the
                // pay app's link.
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    return false;
                }
                // The dialog closes first, then the link goes to the listener. Returning true
                // keeps the WebView from loading it.
                dismiss();
                message.sendmessage(link);
                return true;
            }
        });
        setContentView(webView);
        // An empty or null referer is passed as null, meaning no Referer.
        FloatWebActivity.load(webView, url, TextUtils.isEmpty(referer) ? null : referer);
    }
}
