package gamesdk;

import static gamesdk.GameScreen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static speedsdk.Screen.idle;
import static speedsdk.Screen.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.PayDialog;
import com.valnonor.sdk.dialog.PhoneBindDialog;
import com.valnonor.sdk.dialog.WaitConfirmationDialog;
import com.valnonor.sdk.dialog.WebDialog;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.ChargeActivity;
import com.valnonor.sdk.ui.DeductionFragment;
import com.valnonor.sdk.ui.FuliPay;
import com.valnonor.sdk.ui.JZWebPayActivity;
import com.valnonor.sdk.ui.WXH5PayActivity;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import speedsdk.Screen;
import standin.StandInServer;

/** The checkout and the other ways to pay. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private Activity game;
    private final List<String> reported = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        game = GameScreen.launch(Activity.class);
        ChargeActivity.paymentListener = new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo info) {
                reported.add("paid " + info.money);
            }

            @Override
            public void paymentError(PaymentErrorMsg msg) {
                reported.add("error " + msg.code + " " + msg.money);
            }
        };
    }

    @After
    public void tearDown() {
        StandInServer.markPaymentMade(false);
        GameScreen.stop();
    }

    private static void bindPhone() throws Exception {
        StandInServer.data().getJSONObject("account").put("mobile", "13800000000");
    }

    private ChargeActivity checkout(double money) {
        Intent order = new Intent(game, ChargeActivity.class).putExtra("money", money).putExtra("productname", "60钻石")
                .putExtra("productdesc", "钻石").putExtra("cporderid", "CP-" + money).putExtra("rolename", "勇者")
                .putExtra("servername", "S1").putExtra("roleid", "r1").putExtra("serverid", "s1");
        ActivityController<ChargeActivity> controller = Robolectric.buildActivity(ChargeActivity.class, order).setup();
        return controller.get();
    }

    private static ListView channels(ChargeActivity checkout) throws Exception {
        ListView list = view(checkout.getWindow().getDecorView(), "lv_pay");
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        return list;
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity.getWindow().getDecorView(), id)).getText().toString();
    }

    /** Picks the account's 3.0 coupon in the deduction list and waits until the checkout shows it. */
    private static void chooseTheCoupon(ChargeActivity checkout) throws Exception {
        click(checkout, "tv_deduction");
        DeductionFragment picker = (DeductionFragment) checkout.getSupportFragmentManager()
                .findFragmentByTag(DeductionFragment.class.getName());
        ListView coupons = (ListView) Screen.find(picker.getDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        waitUntil(() -> coupons.getAdapter().getCount() == 2);
        coupons.performItemClick(null, 1, 1);
        waitUntil(() -> "3.0元代金券".equals(text(checkout, "tv_deduction")));
    }

    private static int checked(ListView list) {
        int checked = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ImageView select = view(list.getAdapter().getView(i, null, list), "select");
            if (shadowOf(select.getDrawable()).getCreatedFromResId() == MResource.getIdByName(list.getContext(), "drawable", "valnonor_crossout2")) {
                checked |= 1 << i;
            }
        }
        return checked;
    }

    private static void click(Activity activity, String id) {
        view(activity.getWindow().getDecorView(), id).performClick();
        idle();
    }

    @Test
    public void checkoutShowsTheOrderPairsChannelsTogglesCardsAndCancels() throws Exception {
        bindPhone();
        ChargeActivity checkout = checkout(68);
        ListView list = channels(checkout);
        assertNull("its own header only", checkout.getActionBar());
        assertEquals("60钻石", text(checkout, "PropName"));
        assertEquals("68.0元", text(checkout, "price"));
        assertEquals("小号ID1", text(checkout, "xiaohao_id"));
        assertEquals("(9.5折)", text(checkout, "discount"));
        assertEquals("64.6元", text(checkout, "values"));
        assertEquals("platform and the first ali channel", 0b01001, checked(list));

        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("coupon with welfare", 0b00110, checked(list));
        list.performItemClick(list.getChildAt(4), 4, 4);
        assertEquals("platform with wx", 0b10001, checked(list));

        click(checkout, "yk_re");
        waitUntil(() -> "91.2元".equals(text(checkout, "values")));
        click(checkout, "sq_re");
        waitUntil(() -> "72.8元".equals(text(checkout, "values")));
        ImageView month = view(checkout.getWindow().getDecorView(), "yk_check");
        assertEquals("one card at a time", MResource.getIdByName(checkout, "drawable", "sdk_but_wxz"),
                shadowOf(month.getDrawable()).getCreatedFromResId());

        chooseTheCoupon(checkout);

        click(checkout, "clear");
        assertTrue(checkout.isFinishing());
        assertEquals(List.of("error -1 68.0"), reported);
    }

    @Test
    public void payingIsUnpaidByDefaultAndCompletesOnceMarkedPaid() throws Exception {
        bindPhone();
        ChargeActivity checkout = checkout(68);
        channels(checkout);
        click(checkout, "btn_pay");
        waitUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(checkout.isFinishing());
        assertTrue(reported.isEmpty());

        StandInServer.markPaymentMade(true);
        click(checkout, "btn_pay");
        waitUntil(checkout::isFinishing);
        assertEquals(List.of("paid 68.0"), reported);
        assertEquals(63.9, StandInServer.data().getJSONObject("account").getDouble("money"), 0.001);

        ChargeActivity byCoupon = checkout(20);
        ListView list = channels(byCoupon);
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(byCoupon, "btn_pay");
        waitUntil(byCoupon::isFinishing);
        assertEquals("paid 20.0", reported.get(1));
    }

    @Test
    public void anH5ChannelOpensItsPayPageAndComingBackWaitsForConfirmation() throws Exception {
        bindPhone();
        ChargeActivity checkout = checkout(500);
        ListView list = channels(checkout);
        click(checkout, "btn_pay");
        Intent page = GameScreen.startedActivity(checkout, JZWebPayActivity.class);
        assertTrue(page.getStringExtra("url").contains("/pay?order="));
        JZWebPayActivity payPage = Robolectric.buildActivity(JZWebPayActivity.class, page).setup().get();
        WebView web = (WebView) Screen.find(payPage.getWindow().getDecorView(), v -> v instanceof WebView);
        shadowOf(web).getWebViewClient().onPageFinished(web, page.getStringExtra("url"));
        payPage.finish();
        shadowOf(checkout).receiveResult(page, shadowOf(payPage).getResultCode(), null);
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WaitConfirmationDialog);
        assertTrue(checkout.isFinishing());

        ChargeActivity wx = checkout(400);
        ListView wxList = channels(wx);
        wxList.performItemClick(wxList.getChildAt(4), 4, 4);
        click(wx, "btn_pay");
        GameScreen.startedActivity(wx, WXH5PayActivity.class);
    }

    @Test
    public void aQuoteThatNeedsAPhoneBindsItFirstOrCancels() throws Exception {
        ChargeActivity checkout = checkout(68);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PhoneBindDialog);
        Dialog bind = ShadowDialog.getLatestDialog();
        assertFalse("not cancelable", shadowOf(bind).isCancelable());
        View form = bind.getWindow().getDecorView();
        ((EditText) view(form, "ed_phone")).setText("13900000000");
        view(form, "btn_get_identifycode").performClick();
        waitUntil(() -> StandInServer.lastCode("13900000000") != null);
        ((EditText) view(form, "ed_yzm")).setText(StandInServer.lastCode("13900000000"));
        view(form, "sumbit").performClick();
        channels(checkout);
        assertEquals("13900000000", StandInServer.data().getJSONObject("account").getString("mobile"));

        StandInServer.data().getJSONObject("account").put("mobile", "");
        ChargeActivity declined = checkout(30);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PhoneBindDialog && ShadowDialog.getLatestDialog() != bind);
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "cancle").performClick();
        idle();
        assertTrue(declined.isFinishing());
        assertEquals(List.of("error -1 30.0"), reported);
    }

    @Test
    public void theWaitShowsTheRocketAndThePaymentOnceThePlatformConfirmsIt() throws Exception {
        bindPhone();
        ChargeActivity checkout = checkout(500);
        channels(checkout);
        click(checkout, "btn_pay");
        waitUntil(() -> shadowOf(checkout).getNextStartedActivity() != null);
        com.valnonor.sdk.ValnonorSDKManager.getInstance(null, null).showPayDialog();
        idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        View content = wait.getWindow().getDecorView();
        assertTrue(((AnimationDrawable) view(content, "wait_rocketImage").getBackground()).isRunning());
        assertEquals(View.INVISIBLE, view(content, "wait_cancle_text").getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, view(content, "wait_cancle_text").getVisibility());

        Robolectric.buildService(ValnonorSDKAppService.class,
                new Intent(game, ValnonorSDKAppService.class).putExtra("login_success", "payResult")).create().startCommand(0, 1);
        StandInServer.markPaymentMade(true);
        waitUntil(() -> view(content, "wait_daozhang_text").getVisibility() == View.VISIBLE);
        assertEquals(1, ValnonorSDKAppService.PayResult);

        view(content, "wait_fanli_text").performClick();
        assertEquals(UConstants.COMPANION_DOWNLOAD, shadowOf(game.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void platformCoinTopUpThroughThePayPage() throws Exception {
        View hub = GameScreen.openHub(game);
        view(hub, "ptb_lin").performClick();
        idle();
        View window = GameScreen.top();
        android.widget.GridLayout grid = view(window, "grid");
        waitUntil(() -> grid.getChildCount() == 6);
        EditText custom = (EditText) Screen.find(grid, v -> v instanceof EditText);
        assertTrue("the amounts share their rows", GameScreen.sideBySide(grid, (View) Screen.text(grid, "10").getParent(),
                (View) Screen.text(grid, "30").getParent(), (View) Screen.text(grid, "50").getParent()));
        assertTrue(GameScreen.sideBySide(grid, (View) Screen.text(grid, "100").getParent(),
                (View) Screen.text(grid, "200").getParent(), (View) custom.getParent()));
        custom.performClick();
        view(window, "sumbit").performClick();
        assertEquals("请填写金额", ShadowToast.getTextOfLatestToast());

        view(window, "select_text").performClick();
        PopupWindow payTypes = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(
                Class.forName("com.valnonor.sdk.sideview.WindowPtbCharge"), "windowPtbCharge"), "pw_select_pay");
        assertTrue(payTypes.isShowing());
        View payTypeRow = view(window, "re_pay_type");
        int[] row = new int[2];
        payTypeRow.getLocationOnScreen(row);
        assertEquals("under the pay type row", row[1] + payTypeRow.getHeight(),
                ((WindowManager.LayoutParams) payTypes.getContentView().getRootView().getLayoutParams()).y);
        view(window, "select_text").performClick();
        assertFalse(payTypes.isShowing());

        ((View) Screen.text(grid, "30").getParent()).performClick();
        view(window, "sumbit").performClick();
        idle();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PayDialog);
        assertEquals("30", ((TextView) view(pay.getWindow().getDecorView(), "tv_price")).getText().toString());
        view(pay.getWindow().getDecorView(), "btn_alipay").performClick();
        Intent page = GameScreen.startedActivity(game, FloatWebActivity.class);
        assertEquals("支付宝支付", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").contains("/pay?order=PTB"));

        StandInServer.markPaymentMade(true);
        view(window, "close").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> "￥158.5".equals(((TextView) view(hub, "ptb_number")).getText().toString()));

        StandInServer.data().remove("ptbValues");
        view(hub, "ptb_lin").performClick();
        idle();
        View noAmounts = GameScreen.top();
        Thread.sleep(300);
        idle();
        view(noAmounts, "sumbit").performClick();
        assertEquals("no amounts, no payment", pay, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ordersTakenAtCheckoutAreListedWithTheirState() throws Exception {
        bindPhone();
        ChargeActivity unpaid = checkout(30);
        channels(unpaid);
        click(unpaid, "btn_pay");
        waitUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        StandInServer.markPaymentMade(true);
        ChargeActivity paid = checkout(68);
        channels(paid);
        click(paid, "btn_pay");
        waitUntil(paid::isFinishing);

        ListView orders = GameScreen.list(GameScreen.open(GameScreen.openHub(game), "order_lin"), "order_list");
        GameScreen.scrollToEnd(orders);
        waitUntil(() -> orders.getAdapter().getCount() == 8);
        GameScreen.scrollToEnd(orders);
        waitUntil(() -> orders.getAdapter().getCount() == 9);
        View first = orders.getAdapter().getView(7, null, orders);
        View second = orders.getAdapter().getView(8, null, orders);
        assertEquals("30.00", GameScreen.text(first, "money"));
        assertEquals("支付方式 : 未支付", GameScreen.text(first, "pay_type"));
        assertEquals("68.00", GameScreen.text(second, "money"));
        assertEquals("支付方式 : 平台币", GameScreen.text(second, "pay_type"));
    }

    @Test
    public void welfareCoinsPayForAHostActivity() throws Exception {
        Robolectric.buildService(ValnonorSDKAppService.class,
                new Intent(game, ValnonorSDKAppService.class).putExtra("login_success", "login_success")).create().startCommand(0, 1);
        waitUntil(() -> ValnonorSDKAppService.flb == 12);
        double[] amounts = {50, 5, 5, 5};
        Object account = null;
        for (int i = 0; i < amounts.length; i++) {
            if (i == 2) {
                StandInServer.markPaymentMade(true);
            }
            if (i == 3) {
                account = StandInServer.data().remove("account");
            }
            Activity host = Robolectric.buildActivity(Activity.class, new Intent().putExtra("paymoney", amounts[i])
                    .putExtra("money", amounts[i]).putExtra("cid", "c1")).setup().get();
            FuliPay fuli = new FuliPay();
            fuli.setContext(host);
            fuli.pay();
            waitUntil(host::isFinishing);
        }
        assertEquals("福利币不足.", ShadowToast.shownToastCount() > 0 ? ShadowToast.getTextOfLatestToast() : "");
        StandInServer.data().put("account", account);
        assertEquals("no reply is a failure too", List.of("error 0 5.0", "paid 5.0", "error 0 5.0"), reported);
        assertEquals(7, StandInServer.data().getJSONObject("account").getDouble("welfareBalance"), 0.001);
    }

    @Test
    public void aCloudPayPageHandsItsAppLinkToTheListener() throws Exception {
        List<String> links = new ArrayList<>();
        WebDialog dialog = new WebDialog(game, "http://127.0.0.1:18765/pay?order=SO1", FloatWebActivity.PAY_REFERER, links::add);
        dialog.show();
        WebView web = (WebView) Screen.find(dialog.getWindow().getDecorView(), v -> v instanceof WebView);
        assertEquals(FloatWebActivity.PAY_REFERER, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/next"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals(List.of("weixin://wap/pay?prepayid=1"), links);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void discountTextAndBalanceChecksBeforeSubmitting() throws Exception {
        bindPhone();
        StandInServer.data().getJSONObject("game").put("discount", 100);
        ChargeActivity full = checkout(68);
        channels(full);
        assertEquals("no discount at 100", "", text(full, "discount"));

        StandInServer.data().getJSONObject("game").put("discount", 85);
        ChargeActivity discounted = checkout(200);
        ListView list = channels(discounted);
        assertEquals("(8.5折)", text(discounted, "discount"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(discounted, "btn_pay");
        assertEquals("coupon 30 + welfare 12 < 170", "当前余额不足,请选择其他支付方式.", ShadowToast.getTextOfLatestToast());
        assertFalse(discounted.isFinishing());

        StandInServer.data().getJSONObject("game").put("discount", 95);
        StandInServer.data().getJSONArray("payments").remove(3);
        StandInServer.data().getJSONArray("payments").remove(2);
        StandInServer.markPaymentMade(true);
        ChargeActivity noAliNoWelfare = checkout(33);
        ListView three = view(noAliNoWelfare.getWindow().getDecorView(), "lv_pay");
        waitUntil(() -> three.getAdapter() != null && three.getAdapter().getCount() == 3);
        assertEquals("platform alone without an ali channel", 0b001, checked(three));
        three.performItemClick(three.getChildAt(0), 0, 0);
        assertEquals(0b001, checked(three));
        chooseTheCoupon(noAliNoWelfare);
        three.performItemClick(three.getChildAt(1), 1, 1);
        click(noAliNoWelfare, "btn_pay");
        waitUntil(noAliNoWelfare::isFinishing);
        assertEquals("coupon 30 covers 31.35 less the 3.0 coupon", List.of("paid 33.0"), reported);
    }
}
