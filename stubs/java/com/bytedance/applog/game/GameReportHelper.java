/*
 * Stand-in for the analytics SDK's game event reporter, which no registry serves: it logs the
 * purchase event instead of reporting it.
 */
package com.bytedance.applog.game;

import android.util.Log;

public class GameReportHelper {

    public static void onEventPurchase(String contentType, String contentName, String contentId, int count,
                                       String payChannel, String currency, boolean success, int amount) {
        Log.i("GameReportHelper", "purchase " + contentName + " x" + count + " via " + payChannel
                + " (" + currency + ") amount " + amount + (success ? " ok" : " failed"));
    }
}
