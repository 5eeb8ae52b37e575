package com.valnonor.sdk.sideview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.ui.CancellationActivity;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.UConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import speedsdk.Screen;
import standin.StandInServer;

/** WindowKeFu, which no entry of the user centre opens: it is pushed onto the page as the others are. */
@RunWith(RobolectricTestRunner.class)
public class WindowKeFuTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE).edit().putBoolean("isprivacy", false).commit();
        ValnonorSDKManager.getInstance(activity, () -> { });
        WindowHomePage.getInstance(activity, tf -> { });
        Screen.idle();
    }

    @After
    public void tearDown() {
        ValnonorSDKManager.getInstance(null, null).recycle();
        FloatViewImpl.hidFloat();
    }

    @Test
    public void customerServicePageAndAccountCancellation() throws Exception {
        View window = WindowKeFu.getInstance(activity, tf -> WindowHomePage.remove());
        WindowHomePage.addView((android.widget.LinearLayout) window);
        Screen.idle();
        String url = shadowOf((WebView) window.findViewById(MResource.getIdByName(activity, "id", "kefu_webview"))).getLastLoadedUrl();
        assertTrue(url, url.startsWith(UConstants.WEBVIEW_KEFU + "?gameid=2001&username=player01&logintime="));
        String time = url.replaceAll(".*logintime=(\\d+).*", "$1");
        String sign = url.replaceAll(".*sign=([0-9a-f]+).*", "$1");
        assertEquals(Md5Util.md5("username=player01&appkey=APP_KEY_PLACEHOLDER&logintime=" + time), sign);
        assertTrue(url.endsWith("&device=android"));

        window.findViewById(MResource.getIdByName(activity, "id", "fragment_kefu_feedback")).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CancellationActivity.class.getName(), started.getComponent().getClassName());
        CancellationActivity cancellation = Robolectric.buildActivity(CancellationActivity.class, started).setup().get();
        EditText password = cancellation.findViewById(MResource.getIdByName(cancellation, "id", "psw"));
        View submit = cancellation.findViewById(MResource.getIdByName(cancellation, "id", "sumbit"));
        View agree = cancellation.findViewById(MResource.getIdByName(cancellation, "id", "iv_agree"));
        agree.performClick();
        submit.performClick();
        assertEquals("请先同意免责声明", ShadowToast.getTextOfLatestToast());
        agree.performClick();
        password.setText("wrong");
        submit.performClick();
        Screen.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        password.setText("pass1234");
        submit.performClick();
        Screen.waitUntil(() -> "已提交请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cancellation.isFinishing());
    }
}
