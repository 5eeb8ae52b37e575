package app.zalrevel;

import movable.MovableDialogManager;

import dialog.MovableDialog;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that passes every touch event to its MovableDialogManager.
 */
public class MovableDialogView extends LinearLayout implements MovableDialog {
    public final MovableDialogManager movableManager;

    public MovableDialogView(Context context) {
        super(context);
        movableManager = new MovableDialogManager(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes every event without calling super, so child views never receive
        // touches.
        getMovableDialogManager().handleTouch(ev);
        return true;
    }

    @Override
    public MovableDialogManager getMovableDialogManager() {
        return movableManager;
    }
}
