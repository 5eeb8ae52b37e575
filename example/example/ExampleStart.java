package example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import app.script.view.ScriptListView;

import com.obrevex.speedlib.api.AiShouYou;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * Runs the example under Robolectric with the stand-in server: the game starts the SDK, the ball
 * shows, a tap opens the panel, and a new plan brings up the control bar and its point marker. Each window on screen is written to target/example-*.png.
 * Run: mvn -B test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {

    @Test
    public void start() throws Exception {
        StandInServer.ensureStarted();
        Robolectric.buildActivity(GameActivity.class).setup();
        long end = SystemClock.uptimeMillis() + 10_000;
        while (AiShouYou.getSpeedBean() == null && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        saveWindows("1-ball");

        View ball = AiShouYou.mCacheDialog.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        saveWindows("2-panel");

        ScriptListView plans = find(ball, ScriptListView.class);
        plans.createButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        saveWindows("3-plan");
    }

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

    private static void saveWindows(String step) throws Exception {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        int index = 0;
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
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
