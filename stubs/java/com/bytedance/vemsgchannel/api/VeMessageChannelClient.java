/*
 * Stand-in for the cloud-phone message channel's client, which no registry serves. This is never
 * a cloud-phone runtime, so isCloudRuntime answers false; a message has no client to reach and is
 * only logged.
 */
package com.bytedance.vemsgchannel.api;

import android.util.Log;

public class VeMessageChannelClient {

    private static final VeMessageChannelClient INSTANCE = new VeMessageChannelClient();

    public static VeMessageChannelClient getInstance() {
        return INSTANCE;
    }

    public boolean isCloudRuntime() {
        return false;
    }

    public void sendMessageToClient(String message, boolean needAck, long timeoutMillis) {
        Log.i("VeMessageChannel", "no cloud client to send to: " + message);
    }
}
