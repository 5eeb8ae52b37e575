package com.obrevex.speedlib.h5_api;

import com.obrevex.h5.base_api.H5SpeedStandardApi;
import com.obrevex.speedlib.api.AiShouYou;

import speed.SpeedStateChecker;

/**
 * The speed panel's way to the H5 game: the level goes to the WebView only when H5 speed is on.
 */
public class H5SpeedApi {

    /**
     * The level only reaches the WebView while H5 speed is on; otherwise the call does nothing.
     */
    public static void h5Speed(int level) {
        // The state is checked on every call, so switching H5 speed off applies from the next
        // call.
        if (SpeedStateChecker.isH5SpeedOpen(AiShouYou.getSpeedBean())) {
            H5SpeedStandardApi.h5Speed(level);
        }
    }
}
