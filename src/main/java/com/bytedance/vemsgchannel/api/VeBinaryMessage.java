package com.bytedance.vemsgchannel.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 二进制消息
 */
public class VeBinaryMessage extends VeMetaMessage implements Parcelable, Cloneable {

    public byte[] text;
    
    @Override
    public String toString() {
        return "BinMsg{" +
                "mid='" + mid + '\'' +
                ", timeMillis=" + timeMillis +
                '}';
    }

    public static VeBinaryMessage fromJson(String str) {
        VeBinaryMessage message = new VeBinaryMessage();
        if (str != null && !TextUtils.isEmpty(str)) {
            try {
                JSONObject object = new JSONObject(str);
                message.mid = object.optString("mid");
                message.timeMillis = object.optLong("time");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return message;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("mid", mid);
            object.put("time", timeMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.text);
        dest.writeString(this.mid);
        dest.writeLong(this.timeMillis);
    }

    public void readFromParcel(Parcel source) {
        this.text = source.createByteArray();
        this.mid = source.readString();
        this.timeMillis = source.readLong();
    }

    public VeBinaryMessage() {
    }

    protected VeBinaryMessage(Parcel in) {
        this.text = in.createByteArray();
        this.mid = in.readString();
        this.timeMillis = in.readLong();
    }

    public static final Parcelable.Creator<VeBinaryMessage> CREATOR = new Parcelable.Creator<VeBinaryMessage>() {
        @Override
        public VeBinaryMessage createFromParcel(Parcel source) {
            return new VeBinaryMessage(source);
        }

        @Override
        public VeBinaryMessage[] newArray(int size) {
            return new VeBinaryMessage[size];
        }
    };

    @Override
    public VeBinaryMessage clone() {
        try {
            super.clone();
            VeBinaryMessage message = new VeBinaryMessage();
            message.mid = this.mid;
            message.timeMillis = this.timeMillis;
            message.text = this.text == null ? null : Arrays.copyOf(this.text, this.text.length);
            return message;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
