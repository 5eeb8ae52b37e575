/*
 * Builds the customer-service side panel: a WebView that loads a signed service URL, a link that
 * opens CancellationActivity, and a back button. Each getInstance call creates a new instance
 * whose constructor inflates the layout, loads animations chosen by WindowHomePage.bottom, plays
 * the in animation, wires listeners and starts the page load. Links clicked inside the page are
 * routed by scheme: http and https stay in the WebView, while custom schemes open a dialer, hand
 * off to another app, or copy text to the clipboard. Back slides the panel out and reports false
 * through HamePageMessage after 500 ms.
 */
package com.valnonor.sdk.sideview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.ui.CancellationActivity;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.UConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

class WindowKeFu implements View.OnClickListener {

    private static final int FILECHOOSER_RESULTCODE = 1000;
    private static WindowKeFu windowKeFu;
    /**
     * Overwritten by each constructor call; getInstance returns whatever the newest constructor
     * stored here.
     */
    private static LinearLayout containerView;
    private LayoutInflater inflater;

    private HamePageMessage hamePageMessage;

    private Context mContext;

    private ImageView back;

    private Animation an_in;
    private Animation an_out;
    private LinearLayout sum_lin;

    private Handler handler = new Handler();
    private TextView fragment_kefu_feedback;
    private WebView wv;

    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    WindowKeFu(Context context, HamePageMessage hamePageMessage) {
        this.hamePageMessage = hamePageMessage;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(mContext, "layout", "fragment_ke_fu"), null);
        // initanimation must run before sumli, since sumli starts an_in on the panel right away.
        initanimation();
        sumli();
        back = containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        fragment_kefu_feedback = containerView.findViewById(MResource.getIdByName(mContext, "id", "fragment_kefu_feedback"));
        wv = containerView.findViewById(MResource.getIdByName(mContext, "id", "kefu_webview"));
        fragment_kefu_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an
                // Activity, and Android requires a new task when an activity is started from
                // another kind of context.
                Intent intent = new Intent(context, CancellationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        init();
    }

    /**
     * Either branch ends by building a new instance, so each call returns a freshly inflated root
     * and a freshly loaded web page.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage HamePageMessage) {
        if (containerView == null) {
            windowKeFu = new WindowKeFu(context, HamePageMessage);
        } else {
            windowKeFu = null;
            containerView = null;
            windowKeFu = new WindowKeFu(context, HamePageMessage);
        }
        return containerView;
    }


    public void init() {
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                wv.loadUrl(url);
                return true;
            }
        });
        // The service page runs with JavaScript, automatic image loading and DOM storage enabled,
        // and with the app cache disabled.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setDomStorageEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean canOpen = true;
                // Returning false lets the WebView load ordinary web links itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // 调用微信客户端
                if (url.startsWith("weixin://")) {

                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                    wv.goBack();
                    return true;
                }
                // Opens the dialer with the number filled in; a failure to start it is caught and
                // logged. There is no return in this branch, so control falls through to the final
                // return true, and the WebView never loads the tel: URL.
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //复制
                if (url.startsWith("wancopy://?")) {
                    String wancopy = toUrlDecoder(url);
                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText("simple text", wancopy.substring(11, wancopy.length()));
                    // 将ClipData内容放到系统剪贴板里。
                    Toast.makeText(mContext, wancopy.substring(11, wancopy.length()) + "", Toast.LENGTH_SHORT).show();
                    cm.setPrimaryClip(mClipData);
                    return true;
                }
                if (url.startsWith("mqq:")) {
                    if (isQQClientAvailable(mContext)) {
                        String chatUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + url.substring(6, url.length());
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(chatUrl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "未安装手机qq", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // Any other scheme is also reported as handled, so the WebView never tries to load
                // it.
                return canOpen;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
        // The page address is UConstants.WEBVIEW_KEFU with the user's signed query string added by
        // url().
        wv.loadUrl(url(UConstants.WEBVIEW_KEFU));
    }

    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        // Setting the animation and then making the panel visible starts the slide-in as soon as
        // the view is laid out.
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    private void initanimation() {
        if (!WindowHomePage.bottom) {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim",
                    "homepage_in"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim",
                    "homepage_out"));
        } else {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim",
                    "homepage_in2"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim",
                    "homepage_out2"));
        }
        // Fill-after keeps each animation's last frame applied after it finishes.
        an_in.setFillEnabled(true);
        an_in.setFillAfter(true);

        an_out.setFillEnabled(true);
        an_out.setFillAfter(true);

    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click here closes the panel.
        // Clickability is disabled so repeated taps during the delay send only one false message.
        back.setClickable(false);
        sum_lin.setAnimation(an_out);
        sum_lin.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hamePageMessage.sendMessage(false);
            }
        }, 500);
    }

    /**
     * Re-reads the string's default-charset bytes as UTF-8, then percent-decodes it; URLDecoder
     * also turns each '+' into a space. If an UnsupportedEncodingException is thrown, the empty
     * string is returned.
     */
    public static String toUrlDecoder(String str) {
        String res = "";
        try {
            res = new String(str.getBytes(), "UTF-8");
            res = URLDecoder.decode(res, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return res;
    }

    public String url(String url) {
        // Cutting the last three digits turns milliseconds into whole seconds; for example,
        // "1234567890123" becomes "1234567890".
        String logintime = String.valueOf(System.currentTimeMillis());
        logintime = logintime.substring(0, logintime.length() - 3);
        String string = "username=" + ValnonorSDKAppService.userinfo.username + "&appkey=APP_KEY_PLACEHOLDER&logintime=" + logintime;
        // The signature is the MD5 of username, a fixed appkey and the seconds timestamp, in
        // exactly this order and format, so any change to this string changes the sign.
        String sign = Md5Util.md5(string);

        // The appkey is left out of the query; only gameid, username, logintime, sign and
        // device=android are sent.
        String juHeUrl = url + "?gameid=" + ValnonorSDKAppService.gameid + "&username=" + ValnonorSDKAppService.userinfo.username + "&logintime=" + logintime + "&sign=" + sign + "&device=android";
        return juHeUrl;
    }

    /**
     * 判断系统中是否存在可以启动的QQ客户端，如果存在，返回true，否则，返回false
     *
     * @param context
     * @return 存在，返回true，否则，返回false
     */
    public boolean isQQClientAvailable(Context context) {
        // Scans every installed package and returns true at the first name that matches either
        // listed package, ignoring case; a null list or no match gives false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
}
