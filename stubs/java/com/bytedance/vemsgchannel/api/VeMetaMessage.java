/*
 * Stand-in for the cloud-phone message channel SDK's base message, which no registry serves: the
 * plain base that VeBinaryMessage extends, a message id, a time and its JSON form.
 */
package com.bytedance.vemsgchannel.api;

import org.json.JSONObject;

public abstract class VeMetaMessage {

    public String mid;
    public long timeMillis;

    public abstract JSONObject toJson();
}
