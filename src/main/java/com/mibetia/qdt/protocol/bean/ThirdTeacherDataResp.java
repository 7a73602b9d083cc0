package com.mibetia.qdt.protocol.bean;

/**
 * Teacher data handed over by a third-party app (intent extra QDT_DATA) and sent as the
 * JSON body of the register check.
 */
public class ThirdTeacherDataResp {

    /** Package of the launching app; its second segment prefixes the account. */
    private String packageName;
    private String account;
    private String password;
    private String accountType;
    private String userType;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
