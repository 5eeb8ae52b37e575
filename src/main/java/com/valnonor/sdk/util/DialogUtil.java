package com.valnonor.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

/** One progress dialog at a time, with a message. */
public class DialogUtil {

    private static ProgressDialog dialog;

    public static void showDialog(Context context, String message) {
        // Any earlier dialog is dismissed first, so a second showDialog never leaves the first one
        // on screen.
        dismissDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Not cancelable: only dismissDialog closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
