package movable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

/**
 * Drags the window its view sits in. A touch that moves past the touch slop is a drag; one that
 * does not is a tap, handed to the tap action when there is one. A touch held for the long-press
 * timeout without dragging runs the hold action, when there is one.
 */
public class MovableDialogManager {

    private final int touchSlop;
    private Window window;
    private Runnable onTap;
    private Runnable onHold;
    private float downRawX;
    private float downRawY;
    private int startX;
    private int startY;
    private boolean dragging;

    public MovableDialogManager(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * A small floating window over the activity holding the content, at (x, y) from the top left:
     * transparent, not dimming, and letting other touches and keys through to the activity.
     */
    public static Dialog floatingDialog(Activity activity, View content, int width, int height, int x, int y) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = width;
        params.height = height;
        params.x = x;
        params.y = y;
        window.setAttributes(params);
        return dialog;
    }

    /** The window to move, and what a tap does (null: nothing). */
    public void attach(Window window, Runnable onTap) {
        this.window = window;
        this.onTap = onTap;
    }

    /** What a touch held without dragging does (null: nothing). */
    public void setOnHold(Runnable onHold) {
        this.onHold = onHold;
    }

    /** True while the touch is a drag, so it is not handed on to the children. */
    public boolean onTouch(MotionEvent ev) {
        if (window == null) {
            return false;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
                if (onHold != null) {
                    window.getDecorView().postDelayed(onHold, ViewConfiguration.getLongPressTimeout());
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downRawX;
                float dy = ev.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    window.getDecorView().removeCallbacks(onHold);
                }
                if (dragging) {
                    params.x = startX + (int) dx;
                    params.y = startY + (int) dy;
                    window.setAttributes(params);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                window.getDecorView().removeCallbacks(onHold);
                if (!dragging && onTap != null) {
                    onTap.run();
                }
                return dragging;
            default:
                window.getDecorView().removeCallbacks(onHold);
                return dragging;
        }
    }
}
