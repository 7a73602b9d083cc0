/*
 * Reply bean whose result is a single int, 0 when the reply omits it.
 */
package com.mibetia.qdt.protocol.bean;

public class ResultIntegerResp extends BaseResp {

    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
