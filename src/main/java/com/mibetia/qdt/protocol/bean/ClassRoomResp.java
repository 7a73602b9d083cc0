package com.mibetia.qdt.protocol.bean;

import java.util.List;

public class ClassRoomResp extends BaseResp {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /** A classroom of the school; the same fields as the signed-in teacher's classroom list. */
    public static class ResultBean extends CheckLoginResp.ResultBean.ClassroomListBean {
    }
}
