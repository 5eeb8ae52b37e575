/*
 * Shows a web page in a panel with a title and a close button, and the static getInstance hands
 * back its root view. The constructor must load the slide animations before sumli applies the
 * entry one, and only then does initview set up the WebView and load the URL. Tapping close plays
 * the exit animation and notifies hamePageMessage with false 500 ms later. http and https links
 * open inside the WebView, tel, mqq and mqqapi links are handed to other apps through intents, and
 * every other scheme is blocked.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.MResource;

class WindowWeb {
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Both fields are static, so all callers share one live panel, and getInstance uses
     * containerView to tell whether a panel already exists.
     */
    private static WindowWeb windowweb;
    private static LinearLayout containerView;
    private LayoutInflater inflater;
    private Context mContext;
    private RelativeLayout sum_lin;
    private Animation an_out, an_in;
    private HamePageMessage hamePageMessage;
    private Handler handler = new Handler();
    private WebView wv;
    private String url;
    private String title;
    private TextView tv_charge_title;
    private ImageView iv_cancel;


    /**
     * The order of these calls matters: sumli reads an_in, which initanimation sets, and initview
     * loads the URL only after the layout is inflated.
     */
    WindowWeb(Context mContext, HamePageMessage hamePageMessage, String url, String title) {
        this.hamePageMessage = hamePageMessage;
        this.mContext = mContext;
        this.url = url;
        this.title = title;
        inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.mContext, "layout", "valnonor_sdk_float_h5"), null);
        initanimation();
        sumli();
        initview();
    }

    /**
     * Both branches build a new instance, and the else branch clears the static fields first. The
     * returned view is always one that was just inflated, never an earlier panel.
     */
    public static LinearLayout getInstance(Context mContext, HamePageMessage hamePageMessage, String url, String title) {
        if (containerView == null) {
            windowweb = new WindowWeb(mContext, hamePageMessage, url, title);
        } else {
            windowweb = null;
            containerView = null;
            windowweb = new WindowWeb(mContext, hamePageMessage, url, title);
        }
        return containerView;
    }

    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    private void initanimation() {
        // When WindowHomePage.bottom is true, the "2" variants of the in and out animations are
        // used instead of the plain ones.
        if (!WindowHomePage.bottom) {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out"));
        } else {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in2"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out2"));
        }
        // With fill after set, the panel keeps each animation's final state once it ends, so a
        // hidden panel stays in its exit position.
        an_in.setFillEnabled(true);
        an_in.setFillAfter(true);
        an_out.setFillEnabled(true);
        an_out.setFillAfter(true);
    }

    private void initview() {
        wv = containerView.findViewById(MResource.getIdByName(mContext, "id", "wv_content"));
        iv_cancel = containerView.findViewById(MResource.getIdByName(mContext, "id", "iv_cancel"));
        tv_charge_title = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_charge_title"));
        tv_charge_title.setText(title);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning off the button stops repeated taps from queuing more than one close
                // message.
                iv_cancel.setClickable(false);
                sum_lin.setAnimation(an_out);
                sum_lin.setVisibility(View.INVISIBLE);
                // hamePageMessage is notified 500 ms after the tap, while the exit animation is
                // running.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hamePageMessage.sendMessage(false);
                    }
                }, 500);
            }
        });

        //设置自适应屏幕
        WebSettings webSettings = wv.getSettings();
        // The wide viewport and overview mode together fit the page to the view's width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);

        wv.setWebChromeClient(new WebChromeClient() {

            // Each openFileChooser overload only stores the single-file callback in uploadMessage.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                uploadMessage = valueCallback;
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
            }

            // Returning true tells the WebView that the app takes over this chooser request, with
            // uploadMsg stored in uploadMessageAboveL.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = uploadMsg;
                return true;
            }
        });

        //在webview中打开网页而非打开系统中的浏览器
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        //设置webview可以访问js脚本
        wv.getSettings().setJavaScriptEnabled(true);
        //设置图片显示
        wv.getSettings().setLoadsImagesAutomatically(true);
        //是否可以使用缓存
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setDomStorageEnabled(true);//设置开启本地DOM存储
        // This client's shouldOverrideUrlLoading decides which links stay in the WebView and which
        // are sent out as intents.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https URLs itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // 其他协议的链接不在webview中加载
                if (url.startsWith("tel:")) {
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in but places no
                        // call. If no app can handle the intent, the exception is caught and
                        // printed.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (url.startsWith("mqq:")) {
                    try {
                        // mqq: and mqqapi: URLs go to whichever app handles ACTION_VIEW for them,
                        // and a failure only prints a stack trace.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (url.startsWith("mqqapi:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Every URL that is not http or https returns true, so the WebView never navigates
                // to it, whether or not an intent started. For example, an ftp: link is simply
                // ignored.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // The first load comes only after the settings and clients are in place, so its links pass
        // through the handling above.
        wv.loadUrl(url);
    }

}
