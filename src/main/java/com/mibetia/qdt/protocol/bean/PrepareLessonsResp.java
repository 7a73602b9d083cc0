/*
 * Reply bean whose result object holds only a title; result stays null when the reply carries
 * none.
 */
package com.mibetia.qdt.protocol.bean;

public class PrepareLessonsResp extends BaseResp {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
