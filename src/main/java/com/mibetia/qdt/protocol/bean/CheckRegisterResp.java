/*
 * Response body holding one nested ResultBean record plus a currentTime int, with the other fields
 * coming from BaseResp. ResultBean is a flat holder of user fields with one getter and one setter
 * per field and no logic of its own; nearly all of them are typed Object, so reading one means
 * checking its runtime type first.
 */
package com.mibetia.qdt.protocol.bean;

public class CheckRegisterResp extends BaseResp {

    /**
     * Stays null until setResult is called, so readers must null-check it before calling any
     * getter on it.
     */
    private ResultBean result;
    /**
     * An int, so it ranges from -2,147,483,648 to 2,147,483,647 and reads 0 when never set.
     */
    private int currentTime;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    /**
     * Assigns the value as given with no range check, so a negative time is kept too.
     */
    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Static nested, so an instance can be created on its own without an enclosing
     * CheckRegisterResp, and CheckRegisterResp.ResultBean is its full name from other packages.
     */
    public static class ResultBean {

        /**
         * Every field from id to appImei is declared Object except account, password, userName and
         * deptId, which are String; all start as null and stay so unless their setter is called.
         */
        private Object id;
        private Object enable;
        private Object remark;
        private Object createBy;
        private Object createTime;
        private Object updateBy;
        private Object updateTime;
        /**
         * The four String fields can be read without a cast, unlike the Object fields around them.
         */
        private String account;
        /**
         * Held as a plain String in memory and handed back unchanged by getPassword.
         */
        private String password;
        private String userName;
        private Object qq;
        private Object email;
        private Object identityName;
        private Object identityNo;
        private Object headIcon;
        private Object lastLoginDate;
        private Object phone;
        private Object sex;
        private Object avatar;
        private Object userType;
        private String deptId;
        private Object locked;
        private Object loginTimes;
        private Object loginIp;
        private Object serviceendtime;
        /**
         * appToken and token are two separate fields with their own accessors; setting one leaves
         * the other untouched.
         */
        private Object appToken;
        private Object token;
        private Object validEmail;
        private Object validPhone;
        private Object birthday;
        private Object accountType;
        /**
         * From provinceId to teacherPhone these fields are Object too, so a setter accepts a
         * number, a string or any other object without conversion.
         */
        private Object provinceId;
        private Object cityId;
        private Object areaId;
        private Object schoolId;
        private Object gradeNum;
        private Object classroomNum;
        private Object studentNum;
        private Object parentPhone;
        private Object teacherName;
        private Object teacherPhone;
        private Object status;
        private Object loginAs;
        /**
         * The five fields from appDeviceId to appImei are likewise Object and default to null.
         */
        private Object appDeviceId;
        private Object appVersion;
        private Object appOsvertion;
        private Object appModel;
        private Object appImei;

        /**
         * Returns the stored Object as is; a caller must check its runtime type with instanceof
         * before casting, or the cast throws ClassCastException.
         */
        public Object getId() {
            return id;
        }

        /**
         * Accepts any object, or null, with no check; the field keeps the reference passed in.
         */
        public void setId(Object id) {
            this.id = id;
        }

        public Object getEnable() {
            return enable;
        }

        public void setEnable(Object enable) {
            this.enable = enable;
        }

        public Object getRemark() {
            return remark;
        }

        public void setRemark(Object remark) {
            this.remark = remark;
        }

        public Object getCreateBy() {
            return createBy;
        }

        public void setCreateBy(Object createBy) {
            this.createBy = createBy;
        }

        public Object getCreateTime() {
            return createTime;
        }

        public void setCreateTime(Object createTime) {
            this.createTime = createTime;
        }

        public Object getUpdateBy() {
            return updateBy;
        }

        public void setUpdateBy(Object updateBy) {
            this.updateBy = updateBy;
        }

        public Object getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(Object updateTime) {
            this.updateTime = updateTime;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        /**
         * Returns the String field directly; null if setPassword was never called.
         */
        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * One of the four getters typed String, so the result needs no cast but may still be null.
         */
        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public Object getQq() {
            return qq;
        }

        public void setQq(Object qq) {
            this.qq = qq;
        }

        public Object getEmail() {
            return email;
        }

        public void setEmail(Object email) {
            this.email = email;
        }

        public Object getIdentityName() {
            return identityName;
        }

        public void setIdentityName(Object identityName) {
            this.identityName = identityName;
        }

        public Object getIdentityNo() {
            return identityNo;
        }

        public void setIdentityNo(Object identityNo) {
            this.identityNo = identityNo;
        }

        public Object getHeadIcon() {
            return headIcon;
        }

        public void setHeadIcon(Object headIcon) {
            this.headIcon = headIcon;
        }

        public Object getLastLoginDate() {
            return lastLoginDate;
        }

        public void setLastLoginDate(Object lastLoginDate) {
            this.lastLoginDate = lastLoginDate;
        }

        public Object getPhone() {
            return phone;
        }

        public void setPhone(Object phone) {
            this.phone = phone;
        }

        public Object getSex() {
            return sex;
        }

        public void setSex(Object sex) {
            this.sex = sex;
        }

        public Object getAvatar() {
            return avatar;
        }

        public void setAvatar(Object avatar) {
            this.avatar = avatar;
        }

        public Object getUserType() {
            return userType;
        }

        public void setUserType(Object userType) {
            this.userType = userType;
        }

        /**
         * Typed String although the id field is Object, so the two can hold differently shaped
         * values.
         */
        public String getDeptId() {
            return deptId;
        }

        public void setDeptId(String deptId) {
            this.deptId = deptId;
        }

        /**
         * Returns Object rather than boolean, so the caller cannot test it in an if without a
         * check and cast; null means never set.
         */
        public Object getLocked() {
            return locked;
        }

        public void setLocked(Object locked) {
            this.locked = locked;
        }

        /**
         * Returned as Object, so any count it holds must be converted by the caller before
         * arithmetic.
         */
        public Object getLoginTimes() {
            return loginTimes;
        }

        public void setLoginTimes(Object loginTimes) {
            this.loginTimes = loginTimes;
        }

        public Object getLoginIp() {
            return loginIp;
        }

        public void setLoginIp(Object loginIp) {
            this.loginIp = loginIp;
        }

        public Object getServiceendtime() {
            return serviceendtime;
        }

        public void setServiceendtime(Object serviceendtime) {
            this.serviceendtime = serviceendtime;
        }

        public Object getAppToken() {
            return appToken;
        }

        public void setAppToken(Object appToken) {
            this.appToken = appToken;
        }

        /**
         * Returns token only; appToken is read separately through getAppToken.
         */
        public Object getToken() {
            return token;
        }

        public void setToken(Object token) {
            this.token = token;
        }

        public Object getValidEmail() {
            return validEmail;
        }

        public void setValidEmail(Object validEmail) {
            this.validEmail = validEmail;
        }

        /**
         * Like getValidEmail, returns an untyped value, so the caller decides how to interpret it.
         */
        public Object getValidPhone() {
            return validPhone;
        }

        public void setValidPhone(Object validPhone) {
            this.validPhone = validPhone;
        }

        /**
         * Untyped, so no date format is applied here; the caller must parse whatever value it
         * holds.
         */
        public Object getBirthday() {
            return birthday;
        }

        public void setBirthday(Object birthday) {
            this.birthday = birthday;
        }

        public Object getAccountType() {
            return accountType;
        }

        public void setAccountType(Object accountType) {
            this.accountType = accountType;
        }

        public Object getProvinceId() {
            return provinceId;
        }

        public void setProvinceId(Object provinceId) {
            this.provinceId = provinceId;
        }

        public Object getCityId() {
            return cityId;
        }

        public void setCityId(Object cityId) {
            this.cityId = cityId;
        }

        public Object getAreaId() {
            return areaId;
        }

        public void setAreaId(Object areaId) {
            this.areaId = areaId;
        }

        public Object getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(Object schoolId) {
            this.schoolId = schoolId;
        }

        public Object getGradeNum() {
            return gradeNum;
        }

        public void setGradeNum(Object gradeNum) {
            this.gradeNum = gradeNum;
        }

        public Object getClassroomNum() {
            return classroomNum;
        }

        public void setClassroomNum(Object classroomNum) {
            this.classroomNum = classroomNum;
        }

        public Object getStudentNum() {
            return studentNum;
        }

        public void setStudentNum(Object studentNum) {
            this.studentNum = studentNum;
        }

        public Object getParentPhone() {
            return parentPhone;
        }

        public void setParentPhone(Object parentPhone) {
            this.parentPhone = parentPhone;
        }

        public Object getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(Object teacherName) {
            this.teacherName = teacherName;
        }

        public Object getTeacherPhone() {
            return teacherPhone;
        }

        public void setTeacherPhone(Object teacherPhone) {
            this.teacherPhone = teacherPhone;
        }

        /**
         * Returns Object; no mapping of status values is done in this class.
         */
        public Object getStatus() {
            return status;
        }

        public void setStatus(Object status) {
            this.status = status;
        }

        public Object getLoginAs() {
            return loginAs;
        }

        public void setLoginAs(Object loginAs) {
            this.loginAs = loginAs;
        }

        public Object getAppDeviceId() {
            return appDeviceId;
        }

        public void setAppDeviceId(Object appDeviceId) {
            this.appDeviceId = appDeviceId;
        }

        public Object getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(Object appVersion) {
            this.appVersion = appVersion;
        }

        public Object getAppOsvertion() {
            return appOsvertion;
        }

        public void setAppOsvertion(Object appOsvertion) {
            this.appOsvertion = appOsvertion;
        }

        public Object getAppModel() {
            return appModel;
        }

        public void setAppModel(Object appModel) {
            this.appModel = appModel;
        }

        public Object getAppImei() {
            return appImei;
        }

        /**
         * Last setter of the record; like the others it only assigns the field and returns
         * nothing.
         */
        public void setAppImei(Object appImei) {
            this.appImei = appImei;
        }
    }
}
