package app.script.view;

import android.app.Activity;
import android.app.AlertDialog;

import callbacks.DeleteConfirmListener;

/** Asks before a plan is deleted; shows itself. */
public class DeleteConfirmDialog {

    public DeleteConfirmDialog(Activity activity, DeleteConfirmListener listener) {
        // Back and a tap outside both cancel the dialog, and that reports onCancel just as the
        // negative button does.
        new AlertDialog.Builder(activity)
                .setMessage("确定删除这个方案吗？")
                .setPositiveButton("删除", (dialog, which) -> listener.onConfirm())
                .setNegativeButton("取消", (dialog, which) -> listener.onCancel())
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }
}
