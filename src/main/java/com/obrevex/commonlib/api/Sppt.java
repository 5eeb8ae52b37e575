package com.obrevex.commonlib.api;

import util.ConfigReader;

import android.content.Context;
import android.text.TextUtils;

/**
 * Description: 公用功能<br/>
 */

public class Sppt {

    public static boolean TEST_DEMO = false;

    public static String BUSINESS_CHANNEL = "";

    public static String getBusinessChannel(Context context) {
        if (TextUtils.isEmpty(BUSINESS_CHANNEL)) BUSINESS_CHANNEL = ConfigReader.getConfigValue(context, "BUSINESS_CHANNEL");
        if (TextUtils.isEmpty(BUSINESS_CHANNEL) && TEST_DEMO) BUSINESS_CHANNEL = "demo";
        return BUSINESS_CHANNEL;
    }
}
