/*
 * Reply whose only payload, besides code and message, is one true or false result, which is false
 * when absent.
 */
package com.mibetia.qdt.protocol.bean;

public class BooleanResultResp extends BaseResp {

    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
