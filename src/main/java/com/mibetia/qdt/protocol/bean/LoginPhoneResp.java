/*
 * Carries the account name and password that the phone-login reply returns in its result object.
 */
package com.mibetia.qdt.protocol.bean;

public class LoginPhoneResp extends BaseResp {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Both fields are null until set, and the result itself may be null, so check the result
     * before reading either field.
     */
    public static class ResultBean {

        /** The login account, not the real name. */
        private String userName;
        private String password;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
