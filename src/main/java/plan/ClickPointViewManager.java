package plan;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalrevel.MovableDialogView;

import com.obrevex.gamescript.bean.ClickPointBean;

import java.util.ArrayList;
import java.util.List;

import util.DimensionUtil;

/**
 * Shows each click point as a numbered marker in a small window of its own over the activity,
 * with its top-left corner at the point. Dragging a marker moves its point.
 */
public class ClickPointViewManager {

    private static final ClickPointViewManager INSTANCE = new ClickPointViewManager();

    private final List<Dialog> markers = new ArrayList<>();

    public static ClickPointViewManager getInstance() {
        return INSTANCE;
    }

    public void showClickPoint(Activity activity, ClickPointBean point) {
        Dialog marker = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        Window window = marker.getWindow();
        MovableDialogView markerView = new MovableDialogView(activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                super.dispatchTouchEvent(ev);
                point.pointX = window.getAttributes().x;
                point.pointY = window.getAttributes().y;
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
        markerView.getMovableDialogManager().attach(window, null);

        marker.setContentView(markerView);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = size;
        params.height = size;
        params.x = (int) point.pointX;
        params.y = (int) point.pointY;
        window.setAttributes(params);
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
