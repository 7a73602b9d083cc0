/*
 * Reply bean of the account check. Result gives a type code that says where the code can be sent.
 * It also carries both the phone and the email values.
 */
package com.mibetia.qdt.protocol.bean;

public class ValidAccountResp extends BaseResp {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /** 1 phone, 2 email: where the code can be sent. */
        private int type;
        private String phone;
        private String email;

        /**
         * A reply that omits type leaves the int at 0, which is neither 1 nor 2.
         */
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
}
