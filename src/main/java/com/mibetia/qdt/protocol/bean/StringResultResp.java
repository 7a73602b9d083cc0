package com.mibetia.qdt.protocol.bean;

public class StringResultResp extends BaseResp {

    /** Often a JSON array sent as a string; callers parse it again. */
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
