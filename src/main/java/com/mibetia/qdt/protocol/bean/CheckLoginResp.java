/*
 * The login check reply. Its result holds the teacher's profile, nested teacher details, the
 * school version and the classrooms they teach, all filled by Gson from the JSON keys that match
 * the field names. Primitive fields missing from the JSON stay 0 or false, and missing objects and
 * lists stay null. ClassroomListBean also carries a local checked flag that ClassRoomChooseAdapter
 * reads and writes to show which classes are chosen.
 */
package com.mibetia.qdt.protocol.bean;

import java.util.List;

/**
 * The logged-in teacher. ResultBean is also kept as JSON in Prefs (UserInfo) and handed to
 * the web pages.
 */
public class CheckLoginResp extends BaseResp {

    /**
     * Null when the reply carries no result, so check it along with the code before reading it.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private String id;
        /** The login account. */
        private String username;
        /** The real name. */
        private String userName;
        private String appToken;
        /** 3 or 6 is a teacher. */
        private int userType;
        /** 1 male, 2 female. */
        private int sex;
        private String headIcon;
        private String phone;
        private boolean validPhone;
        private String email;
        private String aliyunOssUrl;
        /**
         * Each place (province, city, area, school, grade) comes as an id and a name in separate
         * fields; the setters do not keep a pair in step.
         */
        private String provinceId;
        private String provinceName;
        private String cityId;
        private String cityName;
        private String areaId;
        private String areaName;
        private String schoolId;
        private String schoolName;
        private String gradeId;
        private String gradeName;
        /**
         * Null when the JSON has no teacher object.
         */
        private TeacherBean teacher;
        private SchoolVersionBean schoolVersion;
        /**
         * The list that ClassRoomChooseAdapter shows; it is null, not empty, when the key is
         * missing.
         */
        private List<ClassroomListBean> classroomList;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * getUsername returns the account and getUserName the real name; the two JSON keys differ
         * only in letter case, and Gson matches each one exactly.
         */
        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getAppToken() {
            return appToken;
        }

        public void setAppToken(String appToken) {
            this.appToken = appToken;
        }

        /**
         * Is 0 when the key is missing, which is neither 3 nor 6, so such a user is not treated as
         * a teacher.
         */
        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        /**
         * Is 0 when absent, which is neither 1 nor 2.
         */
        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getHeadIcon() {
            return headIcon;
        }

        public void setHeadIcon(String headIcon) {
            this.headIcon = headIcon;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        /**
         * False when the key is absent.
         */
        public boolean isValidPhone() {
            return validPhone;
        }

        public void setValidPhone(boolean validPhone) {
            this.validPhone = validPhone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAliyunOssUrl() {
            return aliyunOssUrl;
        }

        public void setAliyunOssUrl(String aliyunOssUrl) {
            this.aliyunOssUrl = aliyunOssUrl;
        }

        public String getProvinceId() {
            return provinceId;
        }

        public void setProvinceId(String provinceId) {
            this.provinceId = provinceId;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }

        public String getCityId() {
            return cityId;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getAreaId() {
            return areaId;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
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

        public String getGradeName() {
            return gradeName;
        }

        public void setGradeName(String gradeName) {
            this.gradeName = gradeName;
        }

        public TeacherBean getTeacher() {
            return teacher;
        }

        public void setTeacher(TeacherBean teacher) {
            this.teacher = teacher;
        }

        public SchoolVersionBean getSchoolVersion() {
            return schoolVersion;
        }

        public void setSchoolVersion(SchoolVersionBean schoolVersion) {
            this.schoolVersion = schoolVersion;
        }

        public List<ClassroomListBean> getClassroomList() {
            return classroomList;
        }

        public void setClassroomList(List<ClassroomListBean> classroomList) {
            this.classroomList = classroomList;
        }

        /**
         * Teacher-only details nested under the user.
         */
        public static class TeacherBean {

            /** 1 head teacher, 2 subject teacher. */
            private int teacherType;
            private String teacherNum;
            /** Code of Subject. */
            private int subject;

            /**
             * Is 0 when missing, which matches neither 1 nor 2.
             */
            public int getTeacherType() {
                return teacherType;
            }

            public void setTeacherType(int teacherType) {
                this.teacherType = teacherType;
            }

            public String getTeacherNum() {
                return teacherNum;
            }

            public void setTeacherNum(String teacherNum) {
                this.teacherNum = teacherNum;
            }

            /**
             * A plain int code; code that needs a Subject has to map it itself.
             */
            public int getSubject() {
                return subject;
            }

            public void setSubject(int subject) {
                this.subject = subject;
            }
        }

        /**
         * Two strings kept exactly as the server sends them.
         */
        public static class SchoolVersionBean {

            private String desc;
            private String version;

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }
        }

        /**
         * One classroom as the server describes it, plus the checked flag used for selection in
         * the choose lists.
         */
        public static class ClassroomListBean {

            private String id;
            private String schoolId;
            private String schoolName;
            private String gradeId;
            private String gradeName;
            private String className;
            private boolean enable;
            private String createBy;
            /**
             * Kept as a raw long; DateAdapter handles only Date fields, so it does not apply to
             * this one.
             */
            private long createTime;
            private String updateBy;
            /**
             * A raw long, like createTime.
             */
            private long updateTime;
            /** Local selection state. */
            private boolean checked;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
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

            public String getGradeName() {
                return gradeName;
            }

            public void setGradeName(String gradeName) {
                this.gradeName = gradeName;
            }

            public String getClassName() {
                return className;
            }

            public void setClassName(String className) {
                this.className = className;
            }

            public boolean isEnable() {
                return enable;
            }

            public void setEnable(boolean enable) {
                this.enable = enable;
            }

            public String getCreateBy() {
                return createBy;
            }

            public void setCreateBy(String createBy) {
                this.createBy = createBy;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public String getUpdateBy() {
                return updateBy;
            }

            public void setUpdateBy(String updateBy) {
                this.updateBy = updateBy;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }

            public boolean isChecked() {
                return checked;
            }

            /**
             * Set by ClassRoomChooseAdapter on every toggle; a bean parsed from JSON without a
             * checked key starts as false.
             */
            public void setChecked(boolean checked) {
                this.checked = checked;
            }
        }
    }
}
