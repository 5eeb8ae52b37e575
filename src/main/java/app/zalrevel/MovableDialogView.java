package app.zalrevel;

import movable.MovableDialogManager;

import dialog.MovableDialog;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that passes every touch event to its MovableDialogManager, and to its child views
 * until the touch becomes a drag.
 */
public class MovableDialogView extends LinearLayout implements MovableDialog {
    public final MovableDialogManager movableManager;
    private boolean dragging;

    public MovableDialogView(Context context) {
        super(context);
        movableManager = new MovableDialogManager(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true keeps every event of the touch coming here, also when no child takes it.
        dragging = getMovableDialogManager().onTouch(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A drag is taken from the children: they get a cancel and no click.
        return dragging;
    }

    @Override
    public MovableDialogManager getMovableDialogManager() {
        return movableManager;
    }
}
