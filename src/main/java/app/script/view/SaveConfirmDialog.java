package app.script.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import callbacks.SaveConfirmListener;

import com.obrevex.gamescript.bean.PlantBean;
import com.obrevex.gamescript.bean.PlantNameBean;

import plan.PlanNotifier;
import plan.PlantManager;

/**
 * Shown when a plan with unsaved changes is closed: "保存" saves it, "另存为" saves the changes as
 * a new plan under the name typed (the stored plan stays as it was); then the listener is told.
 * Shows itself.
 */
public class SaveConfirmDialog {

    public SaveConfirmDialog(Activity activity, String plantName, String title, SaveConfirmListener listener) {
        EditText name = new EditText(activity);
        name.setText(plantName);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage("保存修改，或另存为新方案：")
                .setView(name)
                .setPositiveButton("保存", (d, which) -> {
                    saveCurrentPlant(activity);
                    listener.onSave();
                })
                .setNeutralButton("另存为", null)
                .setNegativeButton("取消", null)
                .show();
        // The click handler is set after show() so that a refused name leaves the dialog open. The
        // builder gave the button a null listener only so that it would appear.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
            String newName = name.getText().toString().trim();
            if (TextUtils.isEmpty(newName)) {
                Toast.makeText(activity, "方案名称不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // The current name is refused as well, because "save as" must produce a second plan
            // under a different name.
            if (newName.equals(plantName) || PlantManager.getInstance().hasDuplicateName(activity, -1, newName)) {
                Toast.makeText(activity, "方案名称已存在", Toast.LENGTH_SHORT).show();
                return;
            }
            // The copy shares the edited plan's point list object rather than getting a copy of
            // it.
            PlantBean edited = PlantManager.getInstance().getCurrentPlant();
            PlantBean copy = PlantManager.getInstance().createPlant(activity);
            copy.plantName = newName;
            copy.clickPointBeans = edited.clickPointBeans;
            copy.interval = edited.interval;
            copy.repeat = edited.repeat;
            saveCurrentPlant(activity);
            dialog.dismiss();
            // The listener is told only after the dialog has closed, with the new name first and
            // then the old one.
            listener.onSaveAs(newName, plantName);
        });
    }

    /** Saves the current plan and tells the plan lists. */
    static void saveCurrentPlant(Context context) {
        PlantBean plant = PlantManager.getInstance().getCurrentPlant();
        PlantManager.getInstance().saveCurrentPlant(context);
        if (plant != null) {
            PlanNotifier.get().notifyAdded(new PlantNameBean(plant.plantName, plant.num));
        }
    }
}
