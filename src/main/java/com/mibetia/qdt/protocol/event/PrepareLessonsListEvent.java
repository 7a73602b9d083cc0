/*
 * Carries a getPrepareLessonsList reply with the type that was asked for, so subscribers can tell
 * replies apart; resp is null after a failed request.
 */
package com.mibetia.qdt.protocol.event;

import com.mibetia.qdt.protocol.bean.PrepareLessonsListResp;

public class PrepareLessonsListEvent extends BaseEvent {

    private String type;
    private PrepareLessonsListResp resp;

    public PrepareLessonsListEvent(int code, String type, PrepareLessonsListResp resp) {
        super(code);
        this.type = type;
        this.resp = resp;
    }

    public String getType() {
        return type;
    }

    public PrepareLessonsListResp getResp() {
        return resp;
    }

}
