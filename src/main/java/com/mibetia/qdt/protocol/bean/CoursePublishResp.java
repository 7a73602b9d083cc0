package com.mibetia.qdt.protocol.bean;

public class CoursePublishResp extends BaseResp {

    /** Any JSON value; callers only test it for null. */
    private Object result;

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
