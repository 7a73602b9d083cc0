/*
 * Carries the outcome of a cancel request: the result object holds a numeric outcome code and its
 * own message text.
 */
package com.mibetia.qdt.protocol.bean;

import com.google.gson.annotations.SerializedName;

public class CourseCancelResp extends BaseResp {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /** 1 withdrawn, 2 needs a forced delete, 3 refused. */
        private int result;
        /**
         * The JSON key is "message"; this annotation maps it onto messageX, so renaming the Java
         * field does not change what is read.
         */
        @SerializedName("message")
        private String messageX;

        /**
         * Returns 0 when unset, which is none of the three codes listed on the field.
         */
        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public String getMessageX() {
            return messageX;
        }

        public void setMessageX(String messageX) {
            this.messageX = messageX;
        }
    }
}
