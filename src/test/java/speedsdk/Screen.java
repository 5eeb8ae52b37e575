package speedsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.zalrevel.SpeedPanel;

import com.obrevex.commonlib.api.Sppt;
import com.obrevex.gamescript.manager.PlantPlayManager;
import com.obrevex.speedlib.api.AiShouYou;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import plan.PlanController;
import plan.PlantManager;
import speed.SpeedCalculator;
import standin.StandInServer;

/** Test helpers: find views, touch them, wait for the main looper. */
public final class Screen {

    private Screen() {
    }

    /** Clears the SDK's static state that a test before may have left. */
    public static void resetSdk() {
        // Each line puts one static field back. A static added to these classes needs its own line
        // here, or it carries over between tests.
        StandInServer.ensureStarted();
        AiShouYou.setSpeedBean(null);
        AiShouYou.setCustomSpeedInterface(null);
        AiShouYou.mSpeed = 1;
        AiShouYou.mIsPlaying = false;
        AiShouYou.mCacheDialog = null;
        SpeedPanel.engineInitialized = false;
        SpeedCalculator.speedStep = SpeedCalculator.DEFAULT_STEP;
        Sppt.BUSINESS_CHANNEL = "";
        PlantPlayManager.get().stopPlant();
        PlantManager.getInstance().setCurrentPlant(null);
        PlanController.pointState.reset();
    }

    /**
     * Runs the main-looper tasks that are due now.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 10 ms for up to 10 s of wall-clock time, draining the main looper each round so
     * results posted there are seen. The condition is checked once before any idle.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Depth-first and pre-order: the root itself is tested first, then its children in index
     * order. Returns the first match, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    /**
     * Matches the whole text, not a substring. contentEquals takes any CharSequence, so styled
     * text matches by its characters.
     */
    public static TextView text(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** A finger down at (x, y), moved to (x + dx, y + dy), then up. */
    public static void touch(View view, float x, float y, float dx, float dy) {
        // All three events share downTime now; the move and the up are stamped 20 and 40 ms later,
        // with metaState 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }
}
