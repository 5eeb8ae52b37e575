package gamesdk;

import static gamesdk.GameScreen.close;
import static gamesdk.GameScreen.list;
import static gamesdk.GameScreen.open;
import static gamesdk.GameScreen.text;
import static gamesdk.GameScreen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static speedsdk.Screen.idle;
import static speedsdk.Screen.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.dialog.ChangePasswordDialog;
import com.valnonor.sdk.dialog.ChangeTrumpetName;
import com.valnonor.sdk.sideview.WindowHomePage;
import com.valnonor.sdk.ui.CancellationActivity;
import com.valnonor.sdk.ui.FloatGoneDialog;
import com.valnonor.sdk.ui.UpVersionDialog;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.view.IdentifyDialog;
import com.valnonor.sdk.view.LoadDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.FragmentActivity;

import speedsdk.Screen;
import standin.StandInServer;

/** The account windows and the dialogs a host or a window opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountWindowsTest {

    private Activity activity;
    private View hub;

    @Before
    public void setUp() throws Exception {
        ValnonorSDKAppService.RealNameDialogType = 0;
        activity = GameScreen.launch(FragmentActivity.class);
        hub = GameScreen.openHub(activity);
    }

    @After
    public void tearDown() {
        GameScreen.stop();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static View dialogView(Dialog dialog, String id) {
        return view(dialog.getWindow().getDecorView(), id);
    }

    @Test
    public void messagesMarkReadOpenTheirPageAndTheBadgeFollows() throws Exception {
        assertEquals("4", text(hub, "red_point_message"));
        View window = open(hub, "message_lin");
        ListView messages = list(window, "list");
        assertEquals(5, messages.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(row(messages, 2), "view_p").getVisibility());
        assertEquals(View.GONE, view(row(messages, 0), "view_p").getVisibility());

        messages.performItemClick(null, 2, 2);
        idle();
        View page = GameScreen.top();
        assertEquals("代金券即将过期", text(page, "tv_charge_title"));
        assertEquals("http://127.0.0.1:18765/page?name=message3", shadowOf((WebView) view(page, "wv_content")).getLastLoadedUrl());
        waitUntil(() -> view(row(messages, 2), "view_p").getVisibility() == View.GONE);
        close(page, "iv_cancel");
        close(window, "close");
        waitUntil(() -> "3".equals(text(hub, "red_point_message")));
    }

    @Test
    public void ordersPageByPageAndCustomerServiceOverThem() throws Exception {
        View window = open(hub, "order_lin");
        ListView orders = list(window, "order_list");
        assertEquals(4, orders.getAdapter().getCount());
        assertEquals("订单号 : SO20261201001", text(row(orders, 0), "order"));
        Object pages = StandInServer.data().remove("orders");
        GameScreen.scrollToEnd(orders);
        waitUntil(() -> "服务错误".equals(ShadowToast.getTextOfLatestToast()));
        StandInServer.data().put("orders", pages);
        GameScreen.scrollToEnd(orders);
        waitUntil(() -> orders.getAdapter().getCount() == 7);
        View kefu = open(window, "kefu");
        assertNotNull(view(kefu, "jump"));
        view(kefu, "jump").performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("示例游戏中心", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(2, ReflectionHelpers.<List<?>>getField(WindowHomePage.instance, "ViewData").size());
    }

    @Test
    public void customerServiceEntryOpensTheServicePageAndAccountCancellation() throws Exception {
        View window = open(hub, "valnonor_re5");
        String url = shadowOf((WebView) view(window, "kefu_webview")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(UConstants.WEBVIEW_KEFU + "?gameid=2001&username=player01&logintime="));
        String time = url.replaceAll(".*logintime=(\\d+).*", "$1");
        String sign = url.replaceAll(".*sign=([0-9a-f]+).*", "$1");
        assertEquals(Md5Util.md5("username=player01&appkey=APP_KEY_PLACEHOLDER&logintime=" + time), sign);
        assertTrue(url.endsWith("&device=android"));

        view(window, "fragment_kefu_feedback").performClick();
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
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        password.setText("pass1234");
        submit.performClick();
        waitUntil(() -> "已提交请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cancellation.isFinishing());
    }

    @Test
    public void subAccountsAddRenameAndSwitch() throws Exception {
        View window = open(hub, "trumpet_lin");
        ListView trumpets = list(window, "trumpet_list");
        assertEquals(2, trumpets.getAdapter().getCount());
        assertEquals("the current one", View.VISIBLE, view(row(trumpets, 0), "trumpet_now").getVisibility());
        assertEquals(View.GONE, view(row(trumpets, 1), "trumpet_now").getVisibility());

        view(window, "add_trumpet").performClick();
        idle();
        AlertDialog ask = (AlertDialog) GameScreen.latestDialog();
        ((EditText) Screen.find(ask.getWindow().getDecorView(), v -> v instanceof EditText)).setText("新小号");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> trumpets.getAdapter().getCount() == 3);
        assertEquals("新小号", text(row(trumpets, 2), "trumpet_name"));

        view(row(trumpets, 1), "change_nickname").performClick();
        idle();
        Dialog rename = GameScreen.latestDialog();
        assertTrue(rename instanceof ChangeTrumpetName);
        ((EditText) dialogView(rename, "et_nick")).setText("主力号");
        dialogView(rename, "btn_in").performClick();
        waitUntil(() -> "主力号".equals(text(row(trumpets, 1), "trumpet_name")));

        List<String> loggedOut = new ArrayList<>();
        com.valnonor.sdk.floatwindow.FloatViewImpl.logoutlistener = callBack -> loggedOut.add(callBack.username);
        close(window, "login_out");
        assertEquals(List.of("player01"), loggedOut);
        assertNull(ValnonorSDKManager.getInstance(null, null));
    }

    @Test
    public void subAccountNamesAreRefusedEmptyOrTooLong() throws Exception {
        View window = open(hub, "trumpet_lin");
        String[][] refused = {{"   ", "昵称不能为空"}, {"一二三四五六七八九", "昵称长度不能超过8位"}};
        for (String[] name : refused) {
            view(window, "add_trumpet").performClick();
            idle();
            AlertDialog ask = (AlertDialog) GameScreen.latestDialog();
            ((EditText) Screen.find(ask.getWindow().getDecorView(), v -> v instanceof EditText)).setText(name[0]);
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(name[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2, StandInServer.data().getJSONObject("account").getJSONArray("trumpets").length());
    }

    @Test
    public void realNameVerificationAndTheHostsDialog() throws Exception {
        View window = open(hub, "main_renzheng");
        ((EditText) view(window, "et_username")).setText("张三");
        ((EditText) view(window, "et_identify")).setText("11010119900307123");
        view(window, "btn_in").performClick();
        waitUntil(() -> "认证失败".equals(text(window, "btn_in")));
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) view(window, "et_identify")).setText("11010119900307123X");
        view(window, "btn_in").performClick();
        waitUntil(() -> "认证成功".equals(text(window, "btn_in")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("已绑定", text(hub, "id_card_text"));
        assertEquals(MResource.getIdByName(activity, "drawable", "main_authentication_img2"),
                shadowOf(((ImageView) view(hub, "main_renzheng")).getDrawable()).getCreatedFromResId());
        assertTrue(StandInServer.data().getJSONObject("account").getBoolean("verified"));

        ValnonorSDKAppService.RealNameDialogType = 1;
        IdentifyDialog dialog = new IdentifyDialog(activity);
        List<String> given = new ArrayList<>();
        dialog.setClicklistener(new IdentifyDialog.ClickListenerInterface() {
            @Override
            public void doBind(String name, String identfiy) {
                given.add(name + "/" + identfiy);
            }

            @Override
            public void doCancel() {
                given.add("cancel");
            }
        });
        dialog.show();
        assertEquals("compulsory: no cancel", View.GONE, dialogView(dialog, "btn_cancel").getVisibility());
        ((EditText) dialogView(dialog, "et_username")).setText("李四");
        ((EditText) dialogView(dialog, "et_identify")).setText("110101199003071234");
        dialogView(dialog, "btn_in").performClick();
        assertEquals(List.of("李四/110101199003071234"), given);
    }

    @Test
    public void passwordBySmsWithTheCountdown() throws Exception {
        ChangePasswordDialog dialog = new ChangePasswordDialog(activity);
        dialog.show();
        EditText password = (EditText) dialogView(dialog, "et_password");
        dialogView(dialog, "iv_pwdishow").performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT, password.getInputType());
        dialogView(dialog, "iv_pwdishow").performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, password.getInputType());

        ((EditText) dialogView(dialog, "et_phone")).setText("13800000000");
        Button getCode = (Button) dialogView(dialog, "btn_get_identifycode");
        getCode.performClick();
        waitUntil(() -> !getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals("重新获取", getCode.getText().toString());

        ((EditText) dialogView(dialog, "et_yzm")).setText("000000".equals(StandInServer.lastCode("13800000000")) ? "111111" : "000000");
        password.setText("newpass99");
        dialogView(dialog, "btn_in").performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        ((EditText) dialogView(dialog, "et_yzm")).setText(StandInServer.lastCode("13800000000"));
        dialogView(dialog, "btn_in").performClick();
        waitUntil(() -> !dialog.isShowing());
        assertEquals("newpass99", StandInServer.data().getJSONObject("account").getString("password"));
    }

    @Test
    public void theHostsLoadingVersionAndHideBallDialogs() throws Exception {
        LoadDialog loading = new LoadDialog(activity);
        loading.show();
        idle();
        AnimationDrawable spinner = (AnimationDrawable) dialogView(loading, "image").getBackground();
        assertTrue(spinner.isRunning());
        loading.dismiss();

        UpVersionDialog update = new UpVersionDialog((FragmentActivity) activity, "http://127.0.0.1:18765/page?name=update");
        update.show();
        dialogView(update, "sure").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18765/page?name=update", view.getDataString());
        update.dismiss();

        FloatGoneDialog hide = new FloatGoneDialog(activity) { };
        hide.show();
        dialogView(hide, "image_gone").performClick();
        dialogView(hide, "float_dialog_hide").performClick();
        idle();
        assertFalse(ValnonorSDKAppService.isopenfloat);
        assertEquals("the ball hides", View.GONE, GameScreen.ball().getVisibility());
        assertTrue(activity.getSharedPreferences("Red_Point", Context.MODE_PRIVATE).getBoolean("forevergone", false));
    }
}
