package com.valnonor.sdk.domain;

/** A reply with a code (1 is success), its message, its data text, or a nested code and message. */
public class ResultCode {
    /**
     * 1 is success.
     */
    public int code;
    public String msg;
    public String data;
    /**
     * A nested code and message, both text, separate from the int code.
     */
    public Datas datas;

    public static class Datas {
        private String code;
        private String msg;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
