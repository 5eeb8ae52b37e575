package com.valnonor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valnonor.sdk.dialog.PrivacyDialog;
import com.valnonor.sdk.dialog.WaitConfirmationDialog;
import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.floatwindow.FloatViewImpl;

/**
 * The game platform SDK's entry. The host's first getInstance(activity, listener) reads the
 * settings into ValnonorSDKAppService and shows PrivacyDialog until the user has agreed once; the
 * agreement (onRequestPermissionsResult) starts the session service and shows the floating ball.
 * getInstance(null, null) returns the running instance.
 */
public class ValnonorSDKManager {

    private static ValnonorSDKManager instance;

    private final Activity activity;
    private final OnInstanceLinstener listener;

    private ValnonorSDKManager(Activity activity, OnInstanceLinstener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static synchronized ValnonorSDKManager getInstance(Activity activity, OnInstanceLinstener listener) {
        if (instance == null && activity != null) {
            instance = new ValnonorSDKManager(activity, listener);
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
        if (instance != null) {
            instance.startSession();
        }
    }

    private void startSession() {
        activity.startService(new Intent(activity, ValnonorSDKAppService.class).putExtra("login_success", "login_success"));
        FloatViewImpl.getInstance(activity).showFloat();
        if (listener != null) {
            listener.onInstanceSuccess();
        }
    }

    /** Waits with the user for the platform to confirm the pending payment. */
    public void showPayDialog() {
        ValnonorSDKAppService.PaySure = true;
        new WaitConfirmationDialog(activity).show();
    }

    /** Ends the session (logout): the next getInstance with an activity starts anew. */
    public void recycle() {
        activity.stopService(new Intent(activity, ValnonorSDKAppService.class));
        instance = null;
    }
}
