package com.mibetia.qdt.protocol.event;

/**
 * Base of the EventBus events: code 0 means success unless the event says otherwise.
 */
public class BaseEvent {

    private int code;

    public BaseEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
