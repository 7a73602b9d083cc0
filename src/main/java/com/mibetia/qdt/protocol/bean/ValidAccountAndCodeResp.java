/*
 * Reply bean of the account-and-code check; result holds the single key the password reset needs
 * and is null when the reply has none.
 */
package com.mibetia.qdt.protocol.bean;

public class ValidAccountAndCodeResp extends BaseResp {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /** Key that authorises the password reset. */
        private String key;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
