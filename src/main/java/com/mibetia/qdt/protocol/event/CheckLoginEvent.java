/*
 * Carries the result of a login check on the event bus: checkLoginInfo posts code 0 with the
 * parsed response, or code 1 with null on failure.
 */
package com.mibetia.qdt.protocol.event;

import com.mibetia.qdt.protocol.bean.CheckLoginResp;

public class CheckLoginEvent extends BaseEvent {

    private CheckLoginResp checkLoginResp;

    public CheckLoginEvent(int code, CheckLoginResp checkLoginResp) {
        super(code);
        this.checkLoginResp = checkLoginResp;
    }

    public CheckLoginResp getCheckLoginResp() {
        return checkLoginResp;
    }

    public void setCheckLoginResp(CheckLoginResp checkLoginResp) {
        this.checkLoginResp = checkLoginResp;
    }
}
