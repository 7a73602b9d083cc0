package com.mibetia.qdt.protocol.bean;

/**
 * Chat account of an app user: the chat login name is the app user id.
 */
public class EMUser {

    private String userId;
    private String password;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
