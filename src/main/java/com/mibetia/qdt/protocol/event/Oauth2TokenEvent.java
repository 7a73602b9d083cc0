/*
 * Reports the token request outcome: code 0 with a freshly issued token, or code 1 with null when
 * the token, revoke or repeated request fails.
 */
package com.mibetia.qdt.protocol.event;

import com.mibetia.qdt.protocol.bean.Oauth2TokenResp;

public class Oauth2TokenEvent extends BaseEvent {

    private Oauth2TokenResp oauth2TokenResp;

    public Oauth2TokenEvent(int code, Oauth2TokenResp oauth2TokenResp) {
        super(code);
        this.oauth2TokenResp = oauth2TokenResp;
    }

    public Oauth2TokenResp getOauth2TokenResp() {
        return oauth2TokenResp;
    }

    public void setOauth2TokenResp(Oauth2TokenResp oauth2TokenResp) {
        this.oauth2TokenResp = oauth2TokenResp;
    }

}
