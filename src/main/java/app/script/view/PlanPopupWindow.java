package app.script.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrevex.speedlib.api.AiShouYou;

import util.DimensionUtil;

/**
 * Offered once a saved plan is picked from the list: "编辑方案" folds the panel away (the callback)
 * so the plan can be edited and played from the control bar.
 */
public class PlanPopupWindow extends PopupWindow {

    private final Activity activity;

    public PlanPopupWindow(Activity activity, Runnable onEdit) {
        super(activity);
        this.activity = activity;
        TextView edit = new TextView(activity);
        edit.setText("编辑方案");
        edit.setTextColor(Color.WHITE);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        int padding = DimensionUtil.dp(activity, 12);
        edit.setPadding(padding * 2, padding, padding * 2, padding);
        // Dismisses before running onEdit, so the popup is already gone when the panel folds away.
        edit.setOnClickListener(v -> {
            dismiss();
            onEdit.run();
        });
        setContentView(edit);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is what lets an outside tap dismiss the popup; setOutsideTouchable
        // alone does not do this on every platform version.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E0333333")));
        setOutsideTouchable(true);
    }

    /** Shows it at the bottom of the panel's window (over the activity when there is none). */
    public void show() {
        // The panel's window is used only while it is showing, because a hidden dialog's view
        // cannot anchor a popup.
        boolean panelShown = AiShouYou.mCacheDialog != null && AiShouYou.mCacheDialog.isShowing();
        showAtLocation(panelShown ? AiShouYou.mCacheDialog.getWindow().getDecorView() : activity.getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DimensionUtil.dp(activity, 24));
    }
}
