/*
 * Reply bean of the bound-phone reset: inside the BaseResp envelope, result carries one success
 * text.
 */
package com.mibetia.qdt.protocol.bean;

public class ResetBindPhoneResp extends BaseResp {

    /**
     * Null when the reply has no result object.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /** Text shown to the user on success. */
        private String success;

        public String getSuccess() {
            return success;
        }

        public void setSuccess(String success) {
            this.success = success;
        }
    }
}
