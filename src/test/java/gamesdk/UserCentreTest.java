package gamesdk;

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
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.dialog.JumpPhotaDialog;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.sideview.WindowHomePage;
import com.valnonor.sdk.util.MResource;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The user centre, opened from the game SDK's ball. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // No hub here; some tests change StandInServer's data before opening it.
        activity = GameScreen.launch(Activity.class);
    }

    @After
    public void tearDown() {
        GameScreen.stop();
    }

    private View openHub() throws Exception {
        return GameScreen.openHub(activity);
    }

    /**
     * Drains the main looper after the click, so work posted by the click runs before the next
     * assertion.
     */
    private static void click(View root, String id) {
        view(root, id).performClick();
        idle();
    }

    /**
     * Each call takes one intent off the activity's started queue; null means nothing was started
     * since the last call.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theHubShowsTheAccountAndClosesBackIntoTheBall() throws Exception {
        View hub = openHub();
        // The ball is hidden while the hub is open.
        assertEquals(View.GONE, GameScreen.ball().getVisibility());
        assertEquals("用户名: player01", text(hub, "main_user"));
        assertEquals("UID: 100001", text(hub, "main_ttb"));
        assertEquals("￥128.5", text(hub, "ptb_number"));
        assertEquals("￥30.0", text(hub, "djq_number"));
        assertEquals("￥12.0", text(hub, "fuli_number"));
        assertEquals("4", text(hub, "red_point_message"));
        assertEquals(View.VISIBLE, view(hub, "red_point_message").getVisibility());
        assertEquals("双旦活动开启", text(hub, "new_message"));
        assertEquals("未认证", text(hub, "id_card_text"));
        assertEquals("未绑定", text(hub, "bind_hone_text"));
        assertEquals("双旦福利活动开启", text(hub, "main_gonglue1"));
        assertEquals("新闻", text(hub, "main_li2_tag"));
        assertEquals("新手卡组搭配指南", text(hub, "main_gonglue3"));
        // With the default data all five entries are shown.
        for (String entry : new String[]{"main_djq_more", "valnonor_re2", "valnonor_re3", "valnonor_re4", "valnonor_re5"}) {
            assertEquals(entry, View.VISIBLE, view(hub, entry).getVisibility());
        }

        // The rebate text starts clamped to 4 lines. The button toggles it to 100 lines and back.
        TextView rebate = view(hub, "main_fanli");
        assertEquals(4, rebate.getMaxLines());
        assertEquals("查看所有福利", text(hub, "main_fanli_button"));
        click(hub, "main_fanli_button");
        assertEquals("收起", text(hub, "main_fanli_button"));
        assertEquals(100, rebate.getMaxLines());
        click(hub, "main_fanli_button");
        assertEquals(4, rebate.getMaxLines());
    }

    @Test
    public void theEventEntryDoesNothingUntilTheHubHasItsData() throws Exception {
        // Without the game data the hub has no event link, so tapping the event entry must open
        // nothing.
        StandInServer.data().remove("game");
        GameScreen.tapBall();
        View hub = GameScreen.windowWith(activity, "main_user");
        // Lets the failed load finish before the tap.
        Thread.sleep(300);
        idle();
        click(hub, "mian_re_huodong");
        assertEquals("no event page without its link", hub, GameScreen.top());
    }

    @Test
    public void closingTwiceDuringTheAnimationClosesOnceBackIntoTheBall() throws Exception {
        View hub = openHub();
        // A second close during the closing animation must not close twice. 600 ms of looper time
        // lets the animation end.
        click(hub, "close");
        click(hub, "close");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(WindowHomePage.instance);
        assertNull(GameScreen.windowWith(activity, "sum_lin"));
        assertEquals(View.VISIBLE, GameScreen.ball().getVisibility());
    }

    @Test
    public void floatSwitchAsksFirstAndQuickLoginIsSaved() throws Exception {
        View hub = openHub();
        // Turning the float off asks first. After confirming, the ball stays hidden when the hub
        // closes.
        click(hub, "float_open_close");
        AlertDialog ask = (AlertDialog) GameScreen.latestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(ValnonorSDKAppService.isopenfloat);
        click(hub, "back");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("the ball stays off", View.GONE, GameScreen.ball().getVisibility());

        // The flag is set back on before the hub is opened again.
        ValnonorSDKAppService.isopenfloat = true;
        hub = openHub();
        boolean before = ValnonorSDKAppService.isQuickLogin;
        click(hub, "quick_open_close");
        // Settings are reloaded before comparing, so the toggle must survive loadSettings and not
        // only the in-memory field.
        ValnonorSDKAppService.loadSettings(activity);
        assertEquals(!before, ValnonorSDKAppService.isQuickLogin);
    }

    @Test
    public void inLandscapeThePanelDocksLeftOrRight() throws Exception {
        // setUp started in portrait. The SDK is stopped, the qualifiers are switched, and it
        // starts again on a new landscape activity.
        GameScreen.stop();
        RuntimeEnvironment.setQualifiers("+land");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameScreen.start(activity);
        View hub = openHub();
        assertEquals(View.VISIBLE, view(hub, "lin_show_direction").getVisibility());
        // The panel docks top-left by default; show_direction moves it top-right.
        assertEquals(Gravity.TOP | Gravity.LEFT, ((WindowManager.LayoutParams) hub.getLayoutParams()).gravity);
        click(hub, "show_direction");
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((WindowManager.LayoutParams) hub.getLayoutParams()).gravity);
    }

    @Test
    public void copyAndTheAccountPages() throws Exception {
        View hub = openHub();
        click(hub, "copy_user");
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        List<String> titles = new ArrayList<>();
        // Five entries, but change password starts nothing while no phone is bound and shows a
        // toast instead, so only four titles are collected.
        for (String entry : new String[]{"agreement", "agreement1", "main_coin", "bind_phone_lin", "change_password_lin"}) {
            click(hub, entry);
            Intent started = nextStarted();
            // A null intent means the entry started no activity.
            if (started != null) {
                assertEquals(FloatWebActivity.class.getName(), started.getComponent().getClassName());
                assertTrue(started.getStringExtra("url").startsWith("http"));
                titles.add(started.getStringExtra("title"));
            }
        }
        assertEquals(List.of("用户协议", "隐私协议", "个人中心", "绑定手机"), titles);
        assertEquals("请先绑定手机.", ShadowToast.getTextOfLatestToast());

        // Gives the account a mobile number, then reopens the hub so it reloads the account. Once
        // bind_hone_text updates, change password opens.
        StandInServer.data().getJSONObject("account").put("mobile", "13800000000");
        click(hub, "back");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        hub = openHub();
        // The lambda needs an effectively final local, and hub is reassigned.
        View reloaded = hub;
        waitUntil(() -> text(reloaded, "bind_hone_text").equals("已绑定"));
        click(hub, "change_password_lin");
        assertEquals("修改密码", nextStarted().getStringExtra("title"));
    }

    @Test
    public void logoutTellsTheHostAndEndsTheSession() throws Exception {
        List<String> loggedOut = new ArrayList<>();
        FloatViewImpl.logoutlistener = (LogoutcallBack callBack) -> loggedOut.add(callBack.username);
        View hub = openHub();
        click(hub, "switch_text");
        assertEquals(List.of("player01"), loggedOut);
        // After logout the manager, the hub, the ball and the window are all gone.
        assertNull(ValnonorSDKManager.getInstance(null, null));
        assertNull(WindowHomePage.instance);
        assertNull(GameScreen.ball());
        assertNull(GameScreen.windowWith(activity, "sum_lin"));
    }

    @Test
    public void navFlagsTagsAndAShortRebateFollowTheData() throws Exception {
        // The nav flags 1,0,1,0,0 map in order onto the five entries: 1 is shown and 0 is gone. A
        // short fanli text hides the expand button.
        StandInServer.data().getJSONObject("game").put("nav", new JSONArray("[1,0,1,0,0]")).put("fanli", "每日返利");
        View hub = openHub();
        String[] entries = {"main_djq_more", "valnonor_re2", "valnonor_re3", "valnonor_re4", "valnonor_re5"};
        int[] shown = {View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], shown[i], view(hub, entries[i]).getVisibility());
        }
        assertEquals(View.GONE, view(hub, "main_fanli_button").getVisibility());
        // Each tag's background comes from the data: valnonor_red_bg for tag 1 and valnonor_blue
        // for tag 2.
        assertEquals(MResource.getIdByName(activity, "drawable", "valnonor_red_bg"),
                shadowOf(view(hub, "main_li1_tag").getBackground()).getCreatedFromResId());
        assertEquals(MResource.getIdByName(activity, "drawable", "valnonor_blue"),
                shadowOf(view(hub, "main_li2_tag").getBackground()).getCreatedFromResId());
    }

    @Test
    public void noticesTurnAndOpenTheHubAtTheirEntry() throws Exception {
        GameScreen.stop();
        // Starting the manager with the SDK stopped shows the notices dialog first.
        ValnonorSDKManager.getInstance(activity, () -> { });
        waitUntil(() -> GameScreen.latestDialog() instanceof JumpPhotaDialog);
        Dialog notices = GameScreen.latestDialog();
        View pages = notices.getWindow().getDecorView();
        ViewGroup dots = view(pages, "lin_indicator");
        // Two notices give one dot each, and dot 0 starts highlighted.
        assertEquals(2, dots.getChildCount());
        int highlighted = MResource.getIdByName(activity, "drawable", "indicator_bg2");
        assertEquals(highlighted, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        // Waits past 3 s so the automatic turn moves the highlight to dot 1.
        Thread.sleep(3200);
        idle();
        assertEquals("turned after 3 s", highlighted, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

        ViewGroup content = view(pages, "content");
        // Notice 1 closes the dialog and opens the hub with the coupons window on top.
        view(content.getChildAt(1), "photo").performClick();
        waitUntil(() -> !notices.isShowing() && WindowHomePage.instance != null);
        assertNotNull("the coupons (activitytype 2) over the hub", view(GameScreen.top(), "coupon_list"));

        // Starts again so notice 0 can be tapped. It opens a web page titled from the notice.
        GameScreen.stop();
        ValnonorSDKManager.getInstance(activity, () -> { });
        waitUntil(() -> GameScreen.latestDialog() instanceof JumpPhotaDialog && GameScreen.latestDialog().isShowing());
        View again = GameScreen.latestDialog().getWindow().getDecorView();
        view(((ViewGroup) view(again, "content")).getChildAt(0), "photo").performClick();
        waitUntil(() -> WindowHomePage.instance != null && view(GameScreen.top(), "wv_content") != null);
        assertEquals("双旦活动", ((TextView) view(GameScreen.top(), "tv_charge_title")).getText().toString());
    }
}
