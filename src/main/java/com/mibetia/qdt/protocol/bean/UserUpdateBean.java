/*
 * Holder for a teacher profile change covering name, teacher number, sex, contact, location,
 * school, grade, subject and classes. Every field is a String, so a field never set stays null
 * and, by the posting rule above, is left unchanged. By that same rule, setting "" does not clear
 * a stored value, since an empty field is not posted.
 */
package com.mibetia.qdt.protocol.bean;

/**
 * Profile fields to change; only the non-empty ones are posted.
 */
public class UserUpdateBean {

    /** Real name. */
    private String userName;
    private String teacherNum;
    /** "1" male, "2" female. */
    private String sex;
    private String email;
    private String phone;
    private String provinceId;
    private String cityId;
    private String areaId;
    /**
     * schoolId and schoolName are separate fields; nothing here keeps them in step.
     */
    private String schoolId;
    private String schoolName;
    private String gradeId;
    /**
     * Holds a Subject code as text. Example: MATH, code 2, is stored as "2".
     */
    private String subject;
    /** Comma-joined classroom ids. */
    private String selectedClassroom;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTeacherNum() {
        return teacherNum;
    }

    public void setTeacherNum(String teacherNum) {
        this.teacherNum = teacherNum;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSelectedClassroom() {
        return selectedClassroom;
    }

    /**
     * Takes the already-joined text; nothing here joins or splits it. Example: classrooms with ids
     * 12 and 15 are passed as "12,15".
     */
    public void setSelectedClassroom(String selectedClassroom) {
        this.selectedClassroom = selectedClassroom;
    }
}
