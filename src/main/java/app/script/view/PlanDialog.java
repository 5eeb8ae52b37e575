package app.script.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import callbacks.PlanCallback;

import com.obrevex.gamescript.bean.PlantBean;
import com.obrevex.gamescript.bean.PlantNameBean;

import plan.PlanNotifier;
import plan.PlantManager;
import util.DimensionUtil;

/**
 * Settings of the plan being edited: its name (a name another plan has is refused), how many
 * rounds it plays (0: until stopped) and the pause between rounds. Shows itself.
 */
public class PlanDialog {

    public PlanDialog(Activity activity, PlantBean plant, PlanCallback callback) {
        // With no plan being edited there is nothing to set, so it shows a toast and no dialog.
        if (plant == null) {
            Toast.makeText(activity, "没有正在编辑的方案", Toast.LENGTH_SHORT).show();
            return;
        }
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = DimensionUtil.dp(activity, 20);
        form.setPadding(padding, padding / 2, padding, 0);
        EditText name = field(form, "方案名称", plant.plantName, InputType.TYPE_CLASS_TEXT);
        EditText repeat = field(form, "循环次数（0 为一直循环）", String.valueOf(plant.repeat), InputType.TYPE_CLASS_NUMBER);
        EditText interval = field(form, "循环间隔（毫秒）", String.valueOf(plant.interval), InputType.TYPE_CLASS_NUMBER);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("方案设置")
                .setView(form)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .show();
        // Replacing the button's click handling after show() keeps the dialog open when a name is
        // refused. It closes only through dismiss() below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String newName = name.getText().toString().trim();
            if (TextUtils.isEmpty(newName)) {
                Toast.makeText(activity, "方案名称不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (PlantManager.getInstance().hasDuplicateName(activity, plant.num, newName)) {
                Toast.makeText(activity, "方案名称已存在", Toast.LENGTH_SHORT).show();
                return;
            }
            // A value that does not parse, such as an empty field or a number beyond int range,
            // keeps the old value. Repeat and interval are saved even when the name does not
            // change.
            plant.repeat = number(repeat, plant.repeat);
            plant.interval = number(interval, plant.interval);
            // Only a real change of name writes a rename and notifies the lists; the same name,
            // after trimming, does neither.
            if (!newName.equals(plant.plantName)) {
                // renamePlant takes the new name first, then the old one.
                PlantManager.getInstance().renamePlant(activity, newName, plant.plantName, plant.num);
                PlanNotifier.get().notifyRenamed(new PlantNameBean(newName, plant.num));
            }
            dialog.dismiss();
        });
    }

    private static EditText field(LinearLayout form, String label, String value, int inputType) {
        TextView labelView = new TextView(form.getContext());
        labelView.setText(label);
        form.addView(labelView);
        EditText edit = new EditText(form.getContext());
        edit.setInputType(inputType);
        edit.setText(value);
        form.addView(edit);
        return edit;
    }

    /**
     * Parses the trimmed text and returns fallback if that fails. For example, " 30 " gives 30,
     * while "" or "99999999999" gives fallback.
     */
    private static int number(EditText edit, int fallback) {
        try {
            return Integer.parseInt(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
