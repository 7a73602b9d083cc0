/*
 * Holds a nullable Boolean close flag; unlike the other events here it has no result code.
 */
package com.mibetia.qdt.protocol.event;

public class CloseEvent {

    private Boolean close;

    public CloseEvent(Boolean close) {
        this.close = close;
    }

    public Boolean getClose() {
        return close;
    }

    public void setClose(Boolean close) {
        this.close = close;
    }

}
