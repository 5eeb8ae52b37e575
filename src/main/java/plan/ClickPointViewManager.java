package plan;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalrevel.MovableDialogView;

import com.obrevex.gamescript.bean.ClickPointBean;
import com.obrevex.gamescript.manager.PlantPlayManager;

import java.util.ArrayList;
import java.util.List;

import movable.MovableDialogManager;

import util.DimensionUtil;

/**
 * Shows each click point as a numbered marker in a small window of its own over the activity,
 * with its top-left corner at the point. Dragging a marker moves its point; holding it without
 * dragging removes the point from the current plan, unless the plan is playing.
 */
public class ClickPointViewManager {

    private static final ClickPointViewManager INSTANCE = new ClickPointViewManager();

    private final List<Dialog> markers = new ArrayList<>();

    public static ClickPointViewManager getInstance() {
        return INSTANCE;
    }

    public void showClickPoint(Activity activity, ClickPointBean point) {
        MovableDialogView markerView = new MovableDialogView(activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                super.dispatchTouchEvent(ev);
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) getRootView().getLayoutParams();
                point.pointX = params.x;
                point.pointY = params.y;
                return true;
            }
        };
        int size = DimensionUtil.dp(activity, 26);
        TextView number = new TextView(activity);
        number.setText(String.valueOf(point.num));
        number.setTextColor(Color.WHITE);
        number.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#E0D32F2F"));
        number.setBackground(circle);
        markerView.addView(number, new LinearLayout.LayoutParams(size, size));
        Dialog marker = MovableDialogManager.floatingDialog(activity, markerView, size, size, (int) point.pointX, (int) point.pointY);
        markerView.getMovableDialogManager().attach(marker.getWindow(), null);
        markerView.getMovableDialogManager().setOnHold(() -> {
            if (PlantPlayManager.get().isRunning()) {
                return;
            }
            PlantManager.getInstance().removeClickPoint(point);
            marker.dismiss();
            markers.remove(marker);
        });
        marker.show();
        markers.add(marker);
    }

    public void setShown(boolean shown) {
        for (Dialog marker : markers) {
            if (shown) {
                marker.show();
            } else {
                marker.hide();
            }
        }
    }

    public void removeAll() {
        for (Dialog marker : markers) {
            marker.dismiss();
        }
        markers.clear();
    }
}
