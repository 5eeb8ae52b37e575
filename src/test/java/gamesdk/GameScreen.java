package gamesdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManagerGlobal;

import app.zalrevel.MovableDialogView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.dialog.JumpPhotaDialog;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.util.MResource;

import org.robolectric.shadows.ShadowDialog;

import speedsdk.Screen;
import standin.StandInServer;

/** Test helpers for the game SDK: start it as a host does, find its windows. */
final class GameScreen {

    private GameScreen() {
    }

    /** Resets the stand-in and starts the SDK, its ball allowed, on a new host activity of that class. */
    static <T extends Activity> T launch(Class<T> type) throws Exception {
        StandInServer.reset();
        ValnonorSDKAppService.isopenfloat = true;
        T activity = org.robolectric.Robolectric.buildActivity(type).setup().get();
        start(activity);
        return activity;
    }

    /** Starts the SDK on an activity whose user agreed before; the notices that pop up are closed. */
    static void start(Activity activity) throws Exception {
        activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE).edit().putBoolean("isprivacy", false).commit();
        ValnonorSDKManager.getInstance(activity, () -> { });
        Screen.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof JumpPhotaDialog);
        ShadowDialog.getLatestDialog().dismiss();
        Screen.idle();
    }

    static void stop() {
        if (ValnonorSDKManager.getInstance(null, null) != null) {
            ValnonorSDKManager.getInstance(null, null).recycle();
        }
        FloatViewImpl.hidFloat();
        Screen.idle();
    }

    /** The window whose views match, or null. */
    static View window(java.util.function.Predicate<View> match) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (Screen.find(root, match) != null) {
                return root;
            }
        }
        return null;
    }

    /** The newest window on screen. */
    static View top() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        return windows.getRootView(names[names.length - 1]);
    }

    static View ball() {
        return window(v -> v instanceof MovableDialogView);
    }

    /** The window holding the view of that resource name. */
    static View windowWith(Context context, String id) {
        int resId = MResource.getIdByName(context, "id", id);
        return window(v -> v.getId() == resId);
    }

    static <T extends View> T view(View root, String id) {
        return root.findViewById(MResource.getIdByName(root.getContext(), "id", id));
    }

    static void tapBall() {
        Screen.touch(ball(), 10, 10, 0, 0);
    }

    /** Taps the ball and gives the user centre once its data is shown. */
    static View openHub(Activity activity) throws Exception {
        tapBall();
        View hub = windowWith(activity, "main_user");
        Screen.waitUntil(() -> ((android.widget.TextView) view(hub, "main_user")).getText().toString().startsWith("用户名: p")
                && view(hub, "main_li_1").getVisibility() == View.VISIBLE);
        return hub;
    }

    /** Taps the entry and gives the window that opens on top. */
    static View open(View from, String entry) {
        view(from, entry).performClick();
        Screen.idle();
        return top();
    }

    /** The list, once its first rows have arrived. */
    static android.widget.ListView list(View window, String id) throws Exception {
        android.widget.ListView list = view(window, id);
        Screen.waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The user stops at the bottom of the list; a page it asks for arrives at the next idle. */
    static void scrollToEnd(android.widget.ListView list) {
        android.widget.AbsListView.OnScrollListener listener = org.robolectric.util.ReflectionHelpers.getField(list, "mOnScrollListener");
        int count = list.getAdapter().getCount();
        listener.onScroll(list, count - 1, 1, count);
        listener.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The scroll view laid out 800 px high, scrolled to its bottom, and dragged there that many times. */
    static void dragAtBottom(android.widget.ScrollView scroll, int moves) {
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 1080, 800);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
        long now = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < moves; i++) {
            scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, 10, 10, 0));
        }
    }

    /** The next activity of that class started from the activity, once it is started. */
    static android.content.Intent startedActivity(Activity from, Class<?> type) throws Exception {
        android.content.Intent[] next = new android.content.Intent[1];
        Screen.waitUntil(() -> {
            next[0] = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
            return next[0] != null && next[0].getComponent().getClassName().equals(type.getName());
        });
        return next[0];
    }

    /** Whether the cells lie in one row, left to right, inside their grid. */
    static boolean sideBySide(View grid, View... cells) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].getWidth() == 0 || cells[i].getTop() != cells[0].getTop() || cells[i].getRight() > grid.getWidth()
                    || i > 0 && cells[i].getLeft() < cells[i - 1].getRight()) {
                return false;
            }
        }
        return true;
    }

    static String text(View root, String id) {
        return ((android.widget.TextView) view(root, id)).getText().toString();
    }

    /** Taps the window's close and waits out its slide-out (WindowWelfare's is the longest, 1 s). */
    static void close(View window, String id) {
        view(window, id).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
