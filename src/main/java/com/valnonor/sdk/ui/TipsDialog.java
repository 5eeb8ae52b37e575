package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.valnonor.sdk.sideview.WindowHomePage;

/** Asks before the floating ball is turned off; "确定" tells the listener. */
public class TipsDialog extends AlertDialog {

    public TipsDialog(Context context, WindowHomePage.TipsLinener linener) {
        super(context);
        setTitle("提示");
        setMessage("隐藏悬浮球后，可在游戏中重新打开。确定隐藏吗？");
        setButton(BUTTON_NEGATIVE, "取消", (dialog, which) -> dismiss());
        // Only 确定 calls the listener. 取消 or a back press just closes the dialog.
        setButton(BUTTON_POSITIVE, "确定", (dialog, which) -> {
            linener.sure();
            dismiss();
        });
    }
}
