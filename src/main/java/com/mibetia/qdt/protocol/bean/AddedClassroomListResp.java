/*
 * Reply listing the teacher's added classrooms, in which the result comes as a JSON string rather
 * than an array. Gson fills only that string, so the caller has to parse it into ResultBean items
 * in a second step. A missing result leaves it null.
 */
package com.mibetia.qdt.protocol.bean;

public class AddedClassroomListResp extends BaseResp {

    /** A JSON array of ResultBean sent as a string. */
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Shape of one item inside that string: classroom id, school, grade and class name, and a
     * member count that is 0 when the key is absent.
     */
    public static class ResultBean {

        private String classroomId;
        private String schoolName;
        private String gradeName;
        private String name;
        /** Number of members. */
        private int allCount;

        public String getClassroomId() {
            return classroomId;
        }

        public void setClassroomId(String classroomId) {
            this.classroomId = classroomId;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public String getGradeName() {
            return gradeName;
        }

        public void setGradeName(String gradeName) {
            this.gradeName = gradeName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAllCount() {
            return allCount;
        }

        public void setAllCount(int allCount) {
            this.allCount = allCount;
        }
    }
}
