package gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.dialog.JumpPhotaDialog;
import com.valnonor.sdk.dialog.PrivacyDialog;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.util.MResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import speedsdk.Screen;
import standin.StandInServer;

/** The game SDK's start, as the host makes it. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkStartTest {

    private Activity activity;
    private int started;

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (ValnonorSDKManager.getInstance(null, null) != null) {
            ValnonorSDKManager.getInstance(null, null).recycle();
        }
        FloatViewImpl.hidFloat();
    }

    private ValnonorSDKManager start() {
        ValnonorSDKManager manager = ValnonorSDKManager.getInstance(activity, () -> started++);
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    private static int windows() {
        return WindowManagerGlobal.getInstance().getViewRootNames().length;
    }

    @Test
    public void consentThenTheBallAndLaterStartsSkipTheQuestion() throws Exception {
        ValnonorSDKManager manager = start();
        assertEquals("player01", ValnonorSDKAppService.userinfo.username);
        assertEquals("2001", ValnonorSDKAppService.gameid);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog);
        assertEquals("no ball before consent", 2, windows());
        assertEquals(0, started);

        TextView agree = privacy.findViewById(MResource.getIdByName(activity, "id", "close"));
        agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(privacy.isShowing());
        assertEquals(1, started);
        Screen.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof JumpPhotaDialog);
        assertEquals("the ball and the notices", 3, windows());
        assertSame(manager, ValnonorSDKManager.getInstance(null, null));
        assertNotNull(shadowOf(activity).getNextStartedService());
        assertFalse(activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("isprivacy", true));

        ShadowDialog.getLatestDialog().dismiss();
        manager.recycle();
        FloatViewImpl.hidFloat();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows());
        start();
        assertEquals("agreed before: straight to the ball", 2, started);
        Screen.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof JumpPhotaDialog);
        assertEquals("the ball and the notices", 3, windows());
        ShadowDialog.getLatestDialog().dismiss();
    }
}
