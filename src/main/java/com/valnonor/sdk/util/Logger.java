package com.valnonor.sdk.util;

import android.util.Log;

public class Logger {

    public static void msg(String message) {
        // All SDK logs go out at debug level under the tag "valnonor".
        Log.d("valnonor", message);
    }
}
