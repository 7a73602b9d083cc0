package com.mibetia.qdt.protocol.event;

import com.mibetia.qdt.protocol.bean.CheckRegisterResp;

/**
 * Posted by checkUserByAccAndPwd: code is 0 with the parsed response, or 1 with null when the
 * request failed.
 */
public class CheckRegisterEvent extends BaseEvent {

    private CheckRegisterResp checkRegisterResp;

    public CheckRegisterEvent(int code, CheckRegisterResp checkRegisterResp) {
        super(code);
        this.checkRegisterResp = checkRegisterResp;
    }

    public CheckRegisterResp getCheckRegisterResp() {
        return checkRegisterResp;
    }

    public void setCheckRegisterResp(CheckRegisterResp checkRegisterResp) {
        this.checkRegisterResp = checkRegisterResp;
    }
}
