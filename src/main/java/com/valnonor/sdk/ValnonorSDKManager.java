package com.valnonor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.valnonor.sdk.dialog.JumpPhotaDialog;
import com.valnonor.sdk.dialog.PrivacyDialog;
import com.valnonor.sdk.dialog.WaitConfirmationDialog;
import com.valnonor.sdk.domain.NoticeJumpResult;
import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.util.GetDataImpl;

/**
 * The game platform SDK's entry. The host's first getInstance(activity, listener) reads the
 * settings into ValnonorSDKAppService and shows PrivacyDialog until the user has agreed once; the
 * agreement (onRequestPermissionsResult) starts the session service, shows the floating ball and
 * the platform's notices (JumpPhotaDialog), if it has any. getInstance(null, null) returns the
 * running instance.
 */
public class ValnonorSDKManager {

    /**
     * There is one per session. recycle clears it, so the next getInstance with an activity builds
     * a new one.
     */
    private static ValnonorSDKManager instance;

    private final Activity activity;
    private final OnInstanceLinstener listener;

    private ValnonorSDKManager(Activity activity, OnInstanceLinstener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * synchronized, so two first calls cannot build two instances. Later calls ignore both
     * arguments. With no instance and a null activity, this returns null.
     */
    public static synchronized ValnonorSDKManager getInstance(Activity activity, OnInstanceLinstener listener) {
        if (instance == null && activity != null) {
            instance = new ValnonorSDKManager(activity, listener);
            // The settings are loaded before either path. A missing "isprivacy" key counts as not
            // yet agreed, so a fresh install shows the dialog.
            ValnonorSDKAppService.loadSettings(activity);
            // PrivacyDialog clears "isprivacy" once the user has agreed.
            if (activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("isprivacy", true)) {
                new PrivacyDialog(activity, listener).show();
            } else {
                instance.startSession();
            }
        }
        return instance;
    }

    /** The user has agreed: the session starts. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignored before the first getInstance with an activity.
        if (instance != null) {
            instance.startSession();
        }
    }

    private void startSession() {
        // This extra value makes the service load the welfare-coin balance.
        activity.startService(new Intent(activity, ValnonorSDKAppService.class).putExtra("login_success", "login_success"));
        FloatViewImpl.getInstance(activity).showFloat();
        // The listener may be null. The host is told after the ball shows and before the notices
        // are fetched.
        if (listener != null) {
            listener.onInstanceSuccess();
        }
        new AsyncTask<Void, Void, NoticeJumpResult>() {
            @Override
            protected NoticeJumpResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(activity).getNotice("");
            }

            @Override
            protected void onPostExecute(NoticeJumpResult notices) {
                // A dialog is shown only when there are notices and the activity is not finishing,
                // since a dialog on a finishing activity can fail to show.
                if (notices != null && notices.getC() != null && !notices.getC().isEmpty() && !activity.isFinishing()) {
                    new JumpPhotaDialog(activity, notices).show();
                }
            }
        }.execute();
    }

    /** Waits with the user for the platform to confirm the pending payment. */
    public void showPayDialog() {
        // The flag is set before the dialog is shown.
        ValnonorSDKAppService.PaySure = true;
        new WaitConfirmationDialog(activity).show();
    }

    /** Ends the session (logout): the next getInstance with an activity starts anew. */
    public void recycle() {
        activity.stopService(new Intent(activity, ValnonorSDKAppService.class));
        // The instance is cleared after stopService, so the old activity reference goes with it.
        instance = null;
    }
}
