package com.valnonor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Values the SDK keeps about the user on the device; "" for one never saved. */
public class SaveUserInfoManager {

    private final SharedPreferences preferences;

    private SaveUserInfoManager(Context context) {
        preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static SaveUserInfoManager getInstance(Context context) {
        // A new wrapper on each call; every wrapper reads the same "user_info" file.
        return new SaveUserInfoManager(context);
    }

    public String get(String key) {
        // A missing key gives "", so callers test for empty rather than null.
        return preferences.getString(key, "");
    }
}
