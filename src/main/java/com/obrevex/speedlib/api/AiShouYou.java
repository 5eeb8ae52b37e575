package com.obrevex.speedlib.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.net.UrlFetcher;

import app.zalrevel.FloatingWindow;

import com.bytedance.shadowhook.ShadowHook;
import com.obrevex.commonlib.api.Sppt;
import com.obrevex.speedlib.bean.SpeedBean;
import com.obrevex.speedlib.style.CustomSpeedInterface;

import org.json.JSONObject;

import speed.SpeedStateChecker;

/**
 * Description: 提供给第三方访问的接口<br/>
 */

public class AiShouYou {

    private static final String[] RUNTIMES = new String[]{
            "aspruntime",
    };
    private static SpeedBean mSpeedBean;

    public static int mSpeed = 1;
    public static Dialog mCacheDialog;
    public static boolean mIsPlaying = false;

    //初始化 native 库
    public static native int aiShouYouInit(Context context, String hookSoName, boolean isAsHook, boolean isArt64, boolean isSetEnv);

    //设置 native 库的速度
    public static native void aiShouYouSpeed(float speed);

    private static boolean mSDKInited = false;
    private static CustomSpeedInterface mCustomSpeedInterface;

    public static CustomSpeedInterface getCustomSpeedInterface() {
        return mCustomSpeedInterface;
    }

    public static SpeedBean getSpeedBean() {
        return mSpeedBean;
    }

    public static void init(final InitConfigCallback configCallback) {
        ShadowHook.init(new ShadowHook.ConfigBuilder()
                .setMode(ShadowHook.Mode.UNIQUE)
                .build());
        initNet(configCallback);
    }

    private static void initNet(final InitConfigCallback configCallback) {
        Log.e("GGTAG", configCallback.getConfigUrl() + UrlFetcher.buildQuery(configCallback.getParams()));
        UrlFetcher.fetch(configCallback.getConfigUrl() + UrlFetcher.buildQuery(configCallback.getParams()), netResult -> {
            Log.e("GGTAG", "netResult = " + netResult);
            try {
                JSONObject jsonObject = new JSONObject(netResult);
                mSpeedBean = new SpeedBean(jsonObject.optJSONObject("data"));
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (Sppt.TEST_DEMO)
                mSpeedBean = new SpeedBean(true, true, true, false, true);

            innerInit();
        });
    }

    private static void innerInit() {
        if (SpeedStateChecker.isAnySpeedOpen(getSpeedBean()) || SpeedStateChecker.isScriptSpeedOpen(getSpeedBean())) {
            if (mSDKInited) return;
            mSDKInited = true;
            for (String runtime : RUNTIMES) {
                try {
                    System.loadLibrary(runtime);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void refreshSate(Activity activity) {
        showFloatingView(activity);
    }

    public static void setCustomSpeedInterface(CustomSpeedInterface customSpeedInterface) {
        mCustomSpeedInterface = customSpeedInterface;
    }

    public static void setSpeedBean(SpeedBean speedBean) {
        mSpeedBean = speedBean;
    }

    public static void showFloatingView(Activity activity) {
        Log.e("GGTAG", "showFloatingView");
        if (SpeedStateChecker.isAnySpeedOpen(getSpeedBean()) || SpeedStateChecker.isScriptSpeedOpen(getSpeedBean())) {
            Log.e("GGTAG", "showFloatingView 1");
            innerInit();
            new FloatingWindow(activity);
        } else {
            Log.e("GGTAG", "showFloatingView 2");
        }
    }

    public static void showFloatingViewDelay(Activity activity) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showFloatingView(activity);
            }
        }, 3500);
    }
}
