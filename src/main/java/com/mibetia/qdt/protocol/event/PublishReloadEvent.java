/*
 * Like PublishEvent, carries only a result code and no payload.
 */
package com.mibetia.qdt.protocol.event;

public class PublishReloadEvent extends BaseEvent {
    public PublishReloadEvent(int code) {
        super(code);
    }
}
