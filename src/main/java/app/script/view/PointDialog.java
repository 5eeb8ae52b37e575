package app.script.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.obrevex.gamescript.bean.PlantBean;

import plan.PlantManager;

/**
 * Opened by the control bar's "保存": saves the plan being edited with its points, below the
 * button it was opened from.
 */
public class PointDialog {

    public final Dialog dialog;

    public PointDialog(Activity activity, IconTextButton anchor) {
        PlantBean plant = PlantManager.getInstance().getCurrentPlant();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // With no current plan it shows only a notice, and nothing can be saved.
        if (plant == null) {
            builder.setMessage("没有正在编辑的方案").setPositiveButton("确定", null);
        } else {
            builder.setMessage("保存方案「" + plant.plantName + "」的 " + plant.clickPointBeans.size() + " 个点位？")
                    .setPositiveButton("保存", (d, which) -> {
                        SaveConfirmDialog.saveCurrentPlant(activity);
                        Toast.makeText(activity, "方案已保存", Toast.LENGTH_SHORT).show();
                    })
                    .setNegativeButton("取消", null);
        }
        // Uses create(), not show(): the caller shows the public dialog.
        dialog = builder.create();
        int[] location = new int[2];
        // Puts the dialog's top-left at the anchor's bottom-left on screen. If the anchor is not
        // laid out, its location and height are zero and the dialog lands in the top corner.
        anchor.getLocationOnScreen(location);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = location[0];
        params.y = location[1] + anchor.getHeight();
        dialog.getWindow().setAttributes(params);
    }
}
