/*
 * Carries the result of getPrepareLessonsParams with the type it was requested for, so subscribers
 * can match replies; resp is null after a failed request.
 */
package com.mibetia.qdt.protocol.event;

import com.mibetia.qdt.protocol.bean.StringResultResp;

public class PrepareLessonEvent extends BaseEvent {

    private String type;
    private StringResultResp resp;

    public PrepareLessonEvent(int code, String type, StringResultResp resp) {
        super(code);
        this.type = type;
        this.resp = resp;
    }

    public String getType() {
        return type;
    }

    public StringResultResp getResp() {
        return resp;
    }
}
