package com.mibetia.qdt.protocol.bean;

/**
 * Common envelope of the app's JSON replies: code (0, or 200 on most course calls, is
 * success) and an optional message.
 */
public class BaseResp {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
