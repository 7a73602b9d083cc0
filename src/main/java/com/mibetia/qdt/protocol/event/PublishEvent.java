/*
 * Carries only a result code, with no response payload at all.
 */
package com.mibetia.qdt.protocol.event;

public class PublishEvent extends BaseEvent {
    public PublishEvent(int code) {
        super(code);
    }
}
