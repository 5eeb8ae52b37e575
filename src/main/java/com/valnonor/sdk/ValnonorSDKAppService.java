package com.valnonor.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.valnonor.sdk.dialog.WaitConfirmationDialog;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.DeviceInfo;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.UserInfo;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.ThreadPoolManager;

import util.ConfigReader;

/**
 * The game SDK's session: the settings and the signed-in account in public static fields. Started
 * with "login_success" = "login_success" at sign-in, it loads the welfare-coin balance (flb); with
 * "login_success" = "payResult" after an H5 payment, it asks the platform about the order in
 * WaitConfirmationDialog.order until it is paid (PayResult = 1) or the wait is over.
 */
public class ValnonorSDKAppService extends Service {

    /** How often, and how many times, an H5 order is asked about. */
    private static final long POLL_MILLIS = 2000;
    /**
     * 90 polls, 2000 ms apart, give a wait of about 180 s (three minutes), plus the time each
     * request takes.
     */
    private static final int POLLS = 90;

    public static String api;
    public static String appid;
    public static String gameid;
    public static String agentid;
    /**
     * Created once and filled in place by loadSettings, so every holder of this reference sees the
     * new values.
     */
    public static UserInfo userinfo = new UserInfo();
    public static DeviceInfo dm = new DeviceInfo();
    /** A payment awaits confirmation. */
    public static boolean PaySure;
    /** 1 once the platform has confirmed the pending payment. */
    public static int PayResult;
    /** 1 when real-name verification is compulsory. */
    public static int RealNameDialogType;
    /** The welfare-coin balance. */
    public static double flb;
    public static boolean isopenfloat = true;
    public static boolean isQuickLogin;
    public static boolean isCloseQuick;

    /** Reads the manifest settings (the sign-in stand-in's account among them) into the session. */
    public static void loadSettings(Context context) {
        api = ConfigReader.getConfigValue(context, "VALNONOR_API");
        appid = ConfigReader.getConfigValue(context, "VALNONOR_APPID");
        gameid = ConfigReader.getConfigValue(context, "VALNONOR_GAMEID");
        agentid = ConfigReader.getConfigValue(context, "VALNONOR_AGENTID");
        userinfo.username = ConfigReader.getConfigValue(context, "VALNONOR_USERNAME");
        userinfo.uid = ConfigReader.getConfigValue(context, "VALNONOR_UID");
        userinfo.trumpetusername = ConfigReader.getConfigValue(context, "VALNONOR_TRUMPET");
        dm.devicename = Build.MODEL;
        dm.imeil = "";
        // Kept in the same "user_setting" file that holds "isprivacy", so it lasts across
        // launches.
        isQuickLogin = context.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("isquicklogin", false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One extra key, "login_success", carries both commands. A null intent or any other value
        // does nothing and just returns.
        if (intent != null && "payResult".equals(intent.getStringExtra("login_success"))) {
            // The order is read when the command arrives, so an order set in the dialog later does
            // not change this poll.
            String order = WaitConfirmationDialog.order;
            // Network calls run on the pool, never on the main thread that calls onStartCommand.
            ThreadPoolManager.getInstance().addTask(() -> pollOrder(order));
        } else if (intent != null && "login_success".equals(intent.getStringExtra("login_success"))) {
            ThreadPoolManager.getInstance().addTask(() -> {
                MainfragmentResult main = GetDataImpl.getInstance(this).GetMainDatas();
                // A null reply, or one without c, leaves flb at its previous value.
                if (main != null && main.getC() != null) {
                    flb = main.getC().getUinfo().getWelfareBalance();
                }
            });
        }
        // The service is not restarted if its process dies, and a running poll dies with the
        // process.
        return START_NOT_STICKY;
    }

    private void pollOrder(String order) {
        // PayResult is checked before each request and is not reset here. Once it is 1, every
        // later poll ends before its first request.
        for (int i = 0; i < POLLS && PayResult != 1; i++) {
            ABCResult result = GetDataImpl.getInstance(this).GetOrderStatus(order);
            // Only an a of exactly "1" counts as paid. A null reply or any other a waits and asks
            // again.
            if (result != null && "1".equals(result.getA())) {
                PayResult = 1;
                return;
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and leaves PayResult unchanged.
                return;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
