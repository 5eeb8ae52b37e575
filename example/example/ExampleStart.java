package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import app.script.view.ScriptListView;
import app.zalrevel.MovableDialogView;

import com.obrevex.speedlib.api.AiShouYou;
import com.valnonor.sdk.dialog.JumpPhotaDialog;
import com.valnonor.sdk.dialog.PrivacyDialog;
import com.valnonor.sdk.sideview.WindowHomePage;
import com.valnonor.sdk.util.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * Runs the example under Robolectric with the stand-in server: the game starts both SDKs; the
 * user agrees to the privacy terms (the notices pop up), taps the speed ball (the panel), creates
 * a plan (the control bar and its point marker), and taps the game SDK's ball (the user centre).
 * Each window on screen is written to target/example-*.png.
 * Run: mvn -B test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {

    @Test
    public void start() throws Exception {
        // The config server must be listening before setup, since GameActivity.onCreate starts the
        // config fetch from CONFIG_URL.
        StandInServer.ensureStarted();
        Robolectric.buildActivity(GameActivity.class).setup();
        // The config arrives off the main thread, so this polls for up to 10 s and drains the main
        // looper each round so posted callbacks run. It gives up silently when time runs out.
        long end = SystemClock.uptimeMillis() + 10_000;
        while (AiShouYou.getSpeedBean() == null && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advances the looper clock 3.5 s so that tasks posted with a delay run before the first
        // capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        saveWindows("1-start");

        // get() throws here if no PrivacyDialog is showing, which fails the test at this step.
        Dialog privacy = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PrivacyDialog).findFirst().get();
        // The close button's id is looked up by name in the dialog's own context.
        privacy.findViewById(MResource.getIdByName(privacy.getContext(), "id", "close")).performClick();
        // waitFor also returns after 10 s without the notice, so this capture may not show it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof JumpPhotaDialog);
        saveWindows("2-consent");
        ShadowDialog.getLatestDialog().dismiss();

        // The ball is the decor view of the FloatingWindow dialog. The panel opens in that same
        // window, so find() below searches it.
        View speedBall = AiShouYou.mCacheDialog.getWindow().getDecorView();
        tap(speedBall);
        saveWindows("3-speed-panel");

        // This needs the script switch to be on. Without it the panel holds no ScriptListView, and
        // find returns null.
        find(speedBall, ScriptListView.class).createButton.performClick();
        // FloatingWindow.onChanged posts the switch to the control bar, so the looper is drained
        // before the capture.
        shadowOf(Looper.getMainLooper()).idle();
        saveWindows("4-plan");

        // Picks the last showing dialog, other than the speed window, that holds both a
        // MovableDialogView and an ImageView: the game SDK's ball.
        tap(ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && find(d.getWindow().getDecorView(), MovableDialogView.class) != null
                && d != AiShouYou.mCacheDialog && find(d.getWindow().getDecorView(), ImageView.class) != null)
                .reduce((a, b) -> b).get().getWindow().getDecorView());
        // The extra real sleep and 500 ms of looper time let the work that the user centre starts
        // finish before the capture.
        waitFor(() -> WindowHomePage.instance != null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        saveWindows("5-user-centre");
    }

    /**
     * A down and an up at (10, 10) in the view's own coordinates, 50 ms apart. The looper is
     * drained so that click handlers posted by the view run.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms and drains the main looper until the condition holds or 10 s of wall time
     * pass. It never fails by itself.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first search of the subtree, including view itself. Returns the first match in child
     * order, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The window number counts only the windows written, so the same window can get a different
     * number in another step. The target directory must already exist.
     */
    private static void saveWindows(String step) throws Exception {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        int index = 0;
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            // Windows not yet laid out have zero size, and createBitmap rejects a zero width or
            // height.
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String file = "target/example-" + step + "-window" + (++index) + ".png";
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + file + " (" + name + ")");
        }
    }
}
