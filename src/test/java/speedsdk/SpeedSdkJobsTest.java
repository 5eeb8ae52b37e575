package speedsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static speedsdk.Screen.idle;
import static speedsdk.Screen.text;
import static speedsdk.Screen.touch;
import static speedsdk.Screen.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.zalrevel.MovableDialogView;
import app.zalrevel.ToggleView;

import com.obrevex.commonlib.api.Sppt;
import com.obrevex.h5.base_api.H5SpeedStandardApi;
import com.obrevex.speedlib.api.AiShouYou;
import com.obrevex.speedlib.api.InitConfigCallback;
import com.obrevex.speedlib.bean.SpeedBean;
import com.obrevex.speedlib.style.CustomSpeedInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import movable.MovableDialogManager;
import speed.SpeedCalculator;
import standin.StandInServer;

/** The speed SDK's jobs, run from AiShouYou as a game starts them. */
@RunWith(RobolectricTestRunner.class)
public class SpeedSdkJobsTest {

    private Activity activity;

    @Before
    public void setUp() {
        Screen.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SpeedBean initFor(String game) throws InterruptedException {
        // Cleared first so waitUntil waits for the bean this init fetches, not one already set.
        AiShouYou.setSpeedBean(null);
        AiShouYou.init(new InitConfigCallback() {
            @Override
            public String getConfigUrl() {
                return StandInServer.BASE_URL + "speedconfig?";
            }

            @Override
            public Map<String, String> getParams() {
                return Collections.singletonMap("game", game);
            }
        });
        waitUntil(() -> AiShouYou.getSpeedBean() != null);
        return AiShouYou.getSpeedBean();
    }

    /** Shows the ball and taps it; returns the window's views, now the panel. */
    private View openPanel() {
        AiShouYou.showFloatingView(activity);
        idle();
        View window = AiShouYou.mCacheDialog.getWindow().getDecorView();
        touch(window, 10, 10, 0, 0);
        return window;
    }

    private static List<String> nativeLog() {
        List<String> lines = new ArrayList<>();
        // Every line logged under this tag, in order; tests compare the whole list, so any extra
        // call fails them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("aspruntime")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void initTakesTheSwitchesTheServerSends() throws Exception {
        SpeedBean cards = initFor("card-hero");
        assertTrue(cards.isEngineOpen() && cards.isDayTimeOpen() && cards.isClockTimeOpen() && cards.isScriptOpen());
        assertFalse(cards.isH5Open());

        SpeedBean h5 = initFor("h5-farm");
        assertTrue(h5.isH5Open());
        assertFalse(h5.isEngineOpen() || h5.isScriptOpen());

        initFor("closed-game");
        AiShouYou.showFloatingView(activity);
        idle();
        // For this game no ball is shown and no dialog is cached.
        assertNull(AiShouYou.mCacheDialog);
    }

    @Test
    public void ballDragsOpensThePanelAndComesBack() {
        AiShouYou.setSpeedBean(new SpeedBean(true, true, true, false, false));
        AiShouYou.showFloatingView(activity);
        idle();
        Dialog first = AiShouYou.mCacheDialog;
        View window = first.getWindow().getDecorView();
        WindowManager.LayoutParams params = first.getWindow().getAttributes();
        int x = params.x;
        int y = params.y;

        touch(window, 10, 10, 200, 100);
        // A drag moves the window by exactly the drag, 200,100 here.
        assertEquals(x + 200, first.getWindow().getAttributes().x);
        assertEquals(y + 100, first.getWindow().getAttributes().y);
        assertNull("a drag is not a tap", text(window, "加速"));

        touch(window, 10, 10, 0, 0);
        assertNotNull(text(window, "加速"));
        text(window, "隐藏").performClick();
        idle();
        assertNull(text(window, "加速"));
        // Hiding the panel brings back the ball where the drag left it.
        assertEquals(x + 200, first.getWindow().getAttributes().x);

        AiShouYou.showFloatingView(activity);
        idle();
        // A second showFloatingView dismisses the first ball rather than adding one.
        assertFalse(first.isShowing());
        assertTrue(AiShouYou.mCacheDialog.isShowing());
        assertEquals("the activity and one ball", 2, WindowManagerGlobal.getInstance().getViewRootNames().length);

        MovableDialogView holder = new MovableDialogView(activity);
        Button button = new Button(activity);
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        holder.addView(button, new LinearLayout.LayoutParams(100, 100));
        Dialog floating = MovableDialogManager.floatingDialog(activity, holder, 100, 100, 0, 0);
        holder.getMovableDialogManager().attach(floating.getWindow(), null);
        floating.show();
        idle();
        touch(floating.getWindow().getDecorView(), 10, 10, 0, 0);
        assertEquals("a tap reaches a button in the layout", 1, clicks[0]);
        touch(floating.getWindow().getDecorView(), 10, 10, 200, 100);
        assertEquals("a drag clicks nothing", 1, clicks[0]);
        assertFalse(button.isPressed());
    }

    @Test
    public void levelsClampStartTheEngineOnceAndSendTheFactor() {
        AiShouYou.setSpeedBean(new SpeedBean(true, false, true, false, false));
        View panel = openPanel();
        // At level 1, 减速 stays at X1 but still sends 1.00, after the single engine init.
        text(panel, "减速").performClick();
        assertNotNull(text(panel, "X1"));
        text(panel, "加速").performClick();
        text(panel, "加速").performClick();
        assertNotNull(text(panel, "X3"));

        View startPause = Screen.find(panel, v -> v instanceof ImageView && v.hasOnClickListeners());
        // The first click pauses and sends 1.00; the second resumes level 3 and sends 2.00.
        startPause.performClick();
        assertTrue(startPause.isSelected());
        startPause.performClick();
        assertFalse(startPause.isSelected());

        // Set straight to the top, 加速 stays at X100 and sends 1 + (100 - 1) × 0.5 = 50.50.
        AiShouYou.mSpeed = SpeedCalculator.maxSpeed();
        text(panel, "加速").performClick();
        assertNotNull(text(panel, "X100"));
        // The bean's first and third switches show as engine=1 and clockTime=1, the second as
        // dayTime=0.
        assertEquals(List.of("init engine=1 dayTime=0 clockTime=1", "speed 1.00", "speed 1.50", "speed 2.00",
                "speed 1.00", "speed 2.00", "speed 50.50"), nativeLog());
    }

    @Test
    public void hostCustomisationChangesNoticeSteppingAndTopLevel() {
        AiShouYou.setCustomSpeedInterface(new CustomSpeedInterface() {
            @Override
            public String notice() {
                return "只建议卡牌游戏使用";
            }

            @Override
            public float stepping() {
                return 1f;
            }

            @Override
            public int maxSpeed() {
                return 3;
            }
        });
        AiShouYou.setSpeedBean(new SpeedBean(true, true, true, false, false));
        View panel = openPanel();
        assertNotNull(text(panel, "只建议卡牌游戏使用"));
        for (int i = 0; i < 3; i++) {
            // With stepping 1 and a top of 3, levels 2 and 3 send 2.00 and 3.00; the third press
            // stays at 3.
            text(panel, "加速").performClick();
        }
        assertNotNull(text(panel, "X3"));
        assertEquals(List.of("init engine=1 dayTime=1 clockTime=1", "speed 2.00", "speed 3.00", "speed 3.00"), nativeLog());
    }

    @Test
    public void wyssLookRunsItsToggle() {
        // A static field; set here to pick the wyss look.
        Sppt.BUSINESS_CHANNEL = "wyss";
        AiShouYou.setSpeedBean(new SpeedBean(true, true, true, false, false));
        View panel = openPanel();
        assertNull("no aiqu hide option", text(panel, "隐藏"));
        ToggleView toggle = Screen.find(panel, v -> v instanceof ToggleView);
        assertEquals("开始", toggle.getText().toString());
        toggle.performClick();
        assertEquals("暂停", toggle.getText().toString());
        assertEquals(List.of("init engine=1 dayTime=1 clockTime=1", "speed 1.00"), nativeLog());
    }

    @Test
    public void h5SpeedReachesTheWebViewAndPauseResetsIt() {
        WebView webView = new WebView(activity);
        H5SpeedStandardApi.h5Init(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertFalse("file pages reach no other file or origin", webView.getSettings().getAllowFileAccessFromFileURLs()
                || webView.getSettings().getAllowUniversalAccessFromFileURLs());

        AiShouYou.setSpeedBean(new SpeedBean(false, false, false, true, false));
        View panel = openPanel();
        text(panel, "加速").performClick();
        // Level 2 sends changeSpeed:0.5 to the element with id game; the string must match
        // exactly.
        assertEquals("document.getElementById('game').contentWindow.postMessage('changeSpeed:0.5','*')",
                shadowOf(webView).getLastEvaluatedJavascript());
        View startPause = Screen.find(panel, v -> v instanceof ImageView && v.hasOnClickListeners());
        startPause.performClick();
        assertEquals("document.getElementById('game').contentWindow.postMessage('changeSpeed:1.0','*')",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void localScriptsReplaceTheListedUrlsOnly() throws IOException {
        WebView webView = new WebView(activity);
        String[][] served = {
                {"https://applyapi.600uu.com/asset/game/newshangjing-h5/js/aes.js", "aes.txt"},
                {"https://applyapi.ggxx.net/asset/game/daofeng-h5/js/jquery.js", "jquery.txt"},
                {"https://37.com.cn/js-analytics/rosefinch.js", "rosefinch.txt"},
                {"https://res.xxh5.z7xz.com/xxh5dev/cc.js?t=1", "timeHook.txt"},
        };
        for (String[] pair : served) {
            WebResourceResponse response = H5SpeedStandardApi.shouldInterceptRequest(webView, pair[0]);
            assertEquals("application/javascript", response.getMimeType());
            String body = new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
            String asset = new String(activity.getAssets().open(pair[1]).readAllBytes(), StandardCharsets.UTF_8);
            // Each listed address is answered with its asset's body, compared with surrounding
            // whitespace trimmed.
            assertEquals(pair[0], asset.trim(), body.trim());
        }
        // Matching takes the whole address with its query: without ?t=1 the same script is not
        // replaced.
        assertSame(null, H5SpeedStandardApi.shouldInterceptRequest(webView, "https://res.xxh5.z7xz.com/xxh5dev/cc.js"));
        // An unlisted address gives null, so the WebView loads it as usual.
        assertNull(H5SpeedStandardApi.shouldInterceptRequest(webView, "https://example.org/js/aes.js"));
    }
}
