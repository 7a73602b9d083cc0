/*
 * Reply to adding a classroom: the common code and message, plus a result holding the new
 * classroom's id and class name, which Gson fills from the JSON fields of the same names.
 */
package com.mibetia.qdt.protocol.bean;

public class AddNewClassRoomResp extends BaseResp {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private String id;
        private String className;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }
    }
}
