package gamesdk;

import static gamesdk.GameScreen.close;
import static gamesdk.GameScreen.list;
import static gamesdk.GameScreen.open;
import static gamesdk.GameScreen.scrollToEnd;
import static gamesdk.GameScreen.text;
import static gamesdk.GameScreen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static speedsdk.Screen.idle;
import static speedsdk.Screen.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnonor.sdk.dialog.CouponSelectTrumpetDialog;
import com.valnonor.sdk.dialog.TipDialog;
import com.valnonor.sdk.sideview.WindowHomePage;
import com.valnonor.sdk.ui.GiftDIalog;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import speedsdk.Screen;
import standin.StandInServer;

/** The side windows, each opened from the user centre. */
@RunWith(RobolectricTestRunner.class)
public class SideWindowsTest {

    private Activity activity;
    private View hub;

    @Before
    public void setUp() throws Exception {
        activity = GameScreen.launch(Activity.class);
        // Every test starts with the user centre open, so each side window below is opened from
        // hub.
        hub = GameScreen.openHub(activity);
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so stop is reached on every path.
        GameScreen.stop();
    }

    /** A row's text, as the list draws it. */
    private static String row(ListView list, int position, String id) {
        // Asks the adapter for a fresh row (convertView null) instead of reading a child of the
        // ListView, so rows never laid out on screen can still be checked.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) view(row, id)).getText().toString();
    }

    private static int stack() {
        // Depth of the side-window stack, read by reflection from the private ViewData list of
        // WindowHomePage.instance. The tests expect 1 with one side window open, 2 with one opened
        // from another, and 0 once the last one closes.
        return ReflectionHelpers.<List<?>>getField(WindowHomePage.instance, "ViewData").size();
    }

    @Test
    public void couponsNotYetClaimedAreClaimedForTheChosenSubAccount() throws Exception {
        // One claim on account 2 is put into StandInServer's data before the window opens, so the
        // first load already leaves that coupon out and shows 3 rows.
        StandInServer.data().getJSONArray("couponClaims").put(new JSONObject().put("logId", 502).put("couponId", 12).put("accountId", 2));
        View window = open(hub, "main_djq_more");
        ListView coupons = list(window, "coupon_list");
        assertEquals("the claimed coupon 14 is left out", 3, coupons.getAdapter().getCount());
        assertEquals("5", row(coupons, 0, "coupon_number"));

        // This first tap comes before the sub-accounts have loaded. Confirming then must only
        // close the prompt and send no claim.
        coupons.performItemClick(null, 1, 1);
        view(GameScreen.latestDialog().getWindow().getDecorView(), "sure").performClick();
        assertFalse("nothing is sent before the sub-accounts are in", GameScreen.latestDialog().isShowing());
        // Tapping again, with the looper drained, brings up the sub-account picker.
        coupons.performItemClick(null, 1, 1);
        idle();
        Dialog dialog = GameScreen.latestDialog();
        assertTrue(dialog instanceof CouponSelectTrumpetDialog);
        GridLayout grid = view(dialog.getWindow().getDecorView(), "grid");
        // The grid fills in later; 2 children means both sub-accounts have arrived.
        waitUntil(() -> grid.getChildCount() == 2);
        TextView claimed = Screen.text(grid, "刷图小号");
        // The sub-account that already claimed this coupon shows its tag.
        assertEquals(View.VISIBLE, view((View) claimed.getParent(), "tag").getVisibility());
        // The other sub-account starts selected, so confirming claims for it.
        assertTrue(Screen.text(grid, "player01_1").isSelected());
        assertTrue("both sub-accounts inside the dialog",
                GameScreen.sideBySide(grid, (View) Screen.text(grid, "player01_1").getParent(), (View) claimed.getParent()));
        view(dialog.getWindow().getDecorView(), "sure").performClick();
        // A successful claim removes the claimed row, taking 3 rows to 2, while row 0 stays the
        // same.
        waitUntil(() -> coupons.getAdapter().getCount() == 2);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals("5", row(coupons, 0, "coupon_number"));
        assertEquals("30", row(coupons, 1, "coupon_number"));
    }

    @Test
    public void myCouponsPageByPageAndCloseBackToTheCoupons() throws Exception {
        // Three claims on account 2: coupons 11, 12 and 13, with logIds 611, 612 and 613.
        for (int coupon = 11; coupon <= 13; coupon++) {
            StandInServer.data().getJSONArray("couponClaims").put(new JSONObject().put("logId", 600 + coupon).put("couponId", coupon).put("accountId", 2));
        }
        View coupons = open(hub, "main_djq_more");
        View window = open(coupons, "my_coupon");
        ListView mine = list(window, "coupon_list");
        // The first page has 2 rows. Scrolling to the end loads the next 2, making 4.
        assertEquals(2, mine.getAdapter().getCount());
        assertEquals("小号:player01_1", row(mine, 0, "xiaohao_name"));
        scrollToEnd(mine);
        waitUntil(() -> mine.getAdapter().getCount() == 4);
        assertEquals("小号:刷图小号", row(mine, 3, "xiaohao_name"));
        // A scroll past the last page only shows the toast; the count stays at 4.
        scrollToEnd(mine);
        assertEquals("沒有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(4, mine.getAdapter().getCount());

        // The coupons window and my coupons are both on the stack. Closing the top one must leave
        // the coupons window on top.
        assertEquals(2, stack());
        close(window, "close");
        assertEquals("only my coupons closed", 1, stack());
        assertEquals(coupons, GameScreen.top());
    }

    @Test
    public void theVoucherWalletHasTwoTabsAndLoadsEachPageOnce() throws Exception {
        View window = open(hub, "djq_lin");
        ListView vouchers = list(window, "djq_list");
        assertEquals(6, vouchers.getAdapter().getCount());
        assertEquals("可用代金券", row(vouchers, 0, "type_djq"));
        ScrollView scroll = view(window, "scroll");
        // Three drags can each ask for page 2. The sleep and idle let any repeated reply land, so
        // a double load would show as more than 8 rows.
        GameScreen.dragAtBottom(scroll, 3);
        waitUntil(() -> vouchers.getAdapter().getCount() >= 8);
        Thread.sleep(300);
        idle();
        assertEquals("each row once", 8, vouchers.getAdapter().getCount());
        // A drag after the last page only shows the toast.
        GameScreen.dragAtBottom(scroll, 1);
        assertEquals("the last page was seen", "没有更多数据~", ShadowToast.getTextOfLatestToast());

        view(window, "un_djq").performClick();
        waitUntil(() -> vouchers.getAdapter().getCount() == 3);
        assertEquals("不可用代金券", row(vouchers, 0, "type_djq"));
        View unusable = vouchers.getAdapter().getView(0, null, vouchers);
        // Unusable rows are told apart by the resource their background was created from.
        assertEquals(MResource.getIdByName(activity, "drawable", "windw_djq_im6"),
                shadowOf(view(unusable, "lin1").getBackground()).getCreatedFromResId());

        // Page 2 of the usable tab is asked for, and the tab is switched at once. The late page 2
        // must not be added to the unusable list, which stays at 3.
        view(window, "use_djq").performClick();
        waitUntil(() -> vouchers.getAdapter().getCount() == 6);
        GameScreen.dragAtBottom(scroll, 1);
        view(window, "un_djq").performClick();
        waitUntil(() -> vouchers.getAdapter().getCount() == 3);
        Thread.sleep(300);
        idle();
        assertEquals("the other tab's page 2, asked for before the switch, is dropped", 3, vouchers.getAdapter().getCount());
    }

    @Test
    public void welfareGiftsClaimCopyRefreshAndLoadMore() throws Exception {
        View window = open(hub, "valnonor_re3");
        ListView gifts = list(window, "gift_list");
        assertEquals(2, gifts.getAdapter().getCount());
        assertEquals("剩余57%", row(gifts, 0, "item_gift_surplus"));

        // The first tap on the copy button claims the code and shows a GiftDIalog. The second tap
        // copies the code to the clipboard.
        view(gifts.getAdapter().getView(0, null, gifts), "item_gift_fuzhi").performClick();
        waitUntil(() -> GameScreen.latestDialog() instanceof GiftDIalog);
        assertEquals("XS-7Q2M", row(gifts, 0, "item_gift_number"));
        assertTrue(((TextView) view(GameScreen.latestDialog().getWindow().getDecorView(), "dialog_text")).getText().toString().startsWith("使用说明:"));
        view(gifts.getAdapter().getView(0, null, gifts), "item_gift_fuzhi").performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("XS-7Q2M", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Without the gifts data the next page fails with the error toast. The data is put back so
        // the retry can check that the failure did not move the page on.
        Object pages = StandInServer.data().remove("gifts");
        scrollToEnd(gifts);
        waitUntil(() -> "服务器内部错误!".equals(ShadowToast.getTextOfLatestToast()));
        StandInServer.data().put("gifts", pages);
        // Waits just over 2 s before each later scroll; the retry must then load page 2, taking 2
        // rows to 4.
        Thread.sleep(2100);
        scrollToEnd(gifts);
        waitUntil(() -> gifts.getAdapter().getCount() == 4);
        // Claiming in row 3 fills in that row's code.
        view(gifts.getAdapter().getView(3, null, gifts), "item_gift_fuzhi").performClick();
        waitUntil(() -> view(gifts.getAdapter().getView(3, null, gifts), "item_gift_number") != null);
        assertEquals("GH-7G8H", row(gifts, 3, "item_gift_number"));
        Thread.sleep(2100);
        // The next scroll must add the following page (1 row, making 5) and not repeat page 2. The
        // sleep and idle let a repeated reply land before the count is checked.
        scrollToEnd(gifts);
        waitUntil(() -> gifts.getAdapter().getCount() >= 5);
        Thread.sleep(200);
        idle();
        assertEquals("the next page, not page 2 again", 5, gifts.getAdapter().getCount());
        assertEquals("已抢完", row(gifts, 4, "item_gift_fuzhi"));

        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, with no swipe gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(view(window, "swipeRefreshLayout"), "mListener");
        refresh.onRefresh();
        // A refresh goes back to page 1 (2 rows), and the code claimed earlier is still shown in
        // row 0.
        waitUntil(() -> gifts.getAdapter().getCount() == 2);
        assertEquals("the claimed code stays", "XS-7Q2M", row(gifts, 0, "item_gift_number"));
    }

    @Test
    public void guidesPageByPageAndAnArticleClosesBackToTheList() throws Exception {
        View window = open(hub, "main_gonglue_more");
        ListView guides = list(window, "fragment_gonglue_list");
        assertEquals(6, guides.getAdapter().getCount());
        // A failed load-more must not move the page on, so after the retry the count goes from 6
        // to 8.
        Object pages = StandInServer.data().remove("guides");
        scrollToEnd(guides);
        waitUntil(() -> "服务器内部错误!".equals(ShadowToast.getTextOfLatestToast()));
        StandInServer.data().put("guides", pages);
        scrollToEnd(guides);
        waitUntil(() -> guides.getAdapter().getCount() == 8);
        assertEquals("新角色上线预告", row(guides, 7, "item_gonglue"));

        // Opening row 1 pushes an article window whose URL carries name=guide2. Closing it takes
        // the stack from 2 back to 1 and leaves the list on top.
        guides.performItemClick(null, 1, 1);
        idle();
        View article = GameScreen.top();
        assertEquals("资讯攻略", ((TextView) view(article, "tv_charge_title")).getText().toString());
        WebView page = view(article, "wv_content");
        assertEquals("http://127.0.0.1:18765/page?name=guide2", shadowOf(page).getLastLoadedUrl());
        assertEquals(2, stack());
        close(article, "iv_cancel");
        assertEquals(1, stack());
        assertEquals(window, GameScreen.top());
    }

    @Test
    public void dealsWithBadgesATipAndTheBuyBackPage() throws Exception {
        View window = open(hub, "valnonor_re4");
        ListView deals = list(window, "deal_list");
        assertEquals(3, deals.getAdapter().getCount());
        // Row 1 shows both platform badges, and row 0 shows only the Android one.
        View both = deals.getAdapter().getView(1, null, deals);
        assertEquals(View.VISIBLE, view(both, "item_android").getVisibility());
        assertEquals(View.VISIBLE, view(both, "item_ios").getVisibility());
        View android = deals.getAdapter().getView(0, null, deals);
        assertEquals(View.VISIBLE, view(android, "item_android").getVisibility());
        assertEquals(View.GONE, view(android, "item_ios").getVisibility());
        // The failed request must be retried as page 2, so row 3 is the first row of page 2.
        Object pages = StandInServer.data().remove("deals");
        scrollToEnd(deals);
        waitUntil(() -> "服务器内部错误!".equals(ShadowToast.getTextOfLatestToast()));
        StandInServer.data().put("deals", pages);
        scrollToEnd(deals);
        waitUntil(() -> deals.getAdapter().getCount() == 6);
        assertEquals("the failed page 2, not page 3", "全图鉴账号", row(deals, 3, "item_title"));

        // Row 0 opens a TipDialog. Its button starts an activity whose data is
        // UConstants.COMPANION_DOWNLOAD.
        deals.performItemClick(null, 0, 0);
        idle();
        Dialog tip = GameScreen.latestDialog();
        assertTrue(tip instanceof TipDialog);
        TextView download = view(tip.getWindow().getDecorView(), "jump_and_down");
        assertEquals("下载APP", download.getText().toString());
        download.performClick();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(UConstants.COMPANION_DOWNLOAD, started.getDataString());
        tip.dismiss();

        // deal_re1 opens a web page as a second window on the stack.
        view(window, "deal_re1").performClick();
        idle();
        assertNotNull(view(GameScreen.top(), "wv_content"));
        assertEquals(2, stack());
    }

    @Test
    public void serversOpenedAndComingWithTheEndRow() throws Exception {
        View window = open(hub, "valnonor_re2");
        ListView servers = list(window, "sever_list");
        assertEquals(3, servers.getAdapter().getCount());
        // Page 2 of the first tab is asked for, and the tab is switched at once. The sleep and
        // idle let the late reply land, and it must be dropped.
        scrollToEnd(servers);
        view(window, "soon_text").performClick();
        waitUntil(() -> servers.getAdapter().getCount() == 3);
        Thread.sleep(300);
        idle();
        assertEquals("page 2 of the first tab is dropped", 3, servers.getAdapter().getCount());
        assertEquals("S5 风云再起", row(servers, 0, "item_server_number"));
        // On the Already_text tab, page 2 brings the count to 5. The last row is the end row,
        // drawn with item_server_li1 hidden.
        view(window, "Already_text").performClick();
        waitUntil(() -> servers.getAdapter().getCount() == 3);
        scrollToEnd(servers);
        waitUntil(() -> servers.getAdapter().getCount() == 5);
        View end = servers.getAdapter().getView(4, null, servers);
        assertEquals("the end row", View.GONE, view(end, "item_server_li1").getVisibility());

        // Switching back reloads the soon_text tab from its first page.
        view(window, "soon_text").performClick();
        waitUntil(() -> servers.getAdapter().getCount() == 3);
        assertEquals("S5 风云再起", row(servers, 0, "item_server_number"));
    }

    @Test
    public void aWebPageShowsItsTitleAndHandsAppLinksToTheSystem() throws Exception {
        View window = open(hub, "mian_re_huodong");
        assertEquals("活动详情", ((TextView) view(window, "tv_charge_title")).getText().toString());
        WebView page = view(window, "wv_content");
        assertEquals("http://127.0.0.1:18765/page?name=event", shadowOf(page).getLastLoadedUrl());
        // The WebViewClient hands a tel: link to the system and returns true, which starts
        // ACTION_DIAL. An https link returns false and loads in the page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:10086"));
        Intent dial = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull(dial);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/"));
        // Closing the only side window empties the stack and leaves the hub showing.
        close(window, "iv_cancel");
        assertEquals(0, stack());
        assertNotNull(GameScreen.windowWith(activity, "main_user"));
    }
}
