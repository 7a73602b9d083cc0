package com.mibetia.qdt.protocol.event;

/**
 * Result of the chat login: code 0 when logged in, any other code when it failed.
 */
public class EMLoginEvent extends BaseEvent {
    public EMLoginEvent(int code) {
        super(code);
    }
}
