package com.mibetia.qdt.protocol.bean;

/**
 * Reply of the auth server's token revoke (not wrapped in BaseResp).
 */
public class RevokeOauth2TokenResp {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
