/*
 * Carries a page of published courses. The result has a count and a list of entries, each giving a
 * course id and name with an update date, a nested course object (subject, creator, source entries
 * and three part flags) and a list of exam entries. Exam entries reuse the course's source-entry
 * type, which therefore carries both file fields and exam fields (exam id, start and end dates).
 * Only that source-entry type implements Serializable, so a single entry can be passed through
 * Java serialization but a whole course entry cannot.
 */
package com.mibetia.qdt.protocol.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CoursePublishPageListResp extends BaseResp {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * Kept apart from the list, so it need not equal list.size().
         */
        private int count;
        private List<ListBean> list;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Not Serializable, unlike SourceListBean below, so a whole entry cannot be written with
         * Java serialization; only its source entries can.
         */
        public static class ListBean {

            /**
             * The course id sits here at the entry's top level, while the details are in
             * oneCourse, which has no id field of its own.
             */
            private String oneCourseId;
            private String name;
            private Date updateTime;
            /**
             * Null until set, so callers reaching subjectName or sourceList through it must check
             * it first.
             */
            private OneCourseBean oneCourse;
            /** Exercises; they have no fileType. */
            private List<OneCourseBean.SourceListBean> examList;

            public String getOneCourseId() {
                return oneCourseId;
            }

            public void setOneCourseId(String oneCourseId) {
                this.oneCourseId = oneCourseId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public Date getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(Date updateTime) {
                this.updateTime = updateTime;
            }

            public OneCourseBean getOneCourse() {
                return oneCourse;
            }

            public void setOneCourse(OneCourseBean oneCourse) {
                this.oneCourse = oneCourse;
            }

            public List<OneCourseBean.SourceListBean> getExamList() {
                return examList;
            }

            public void setExamList(List<OneCourseBean.SourceListBean> examList) {
                this.examList = examList;
            }

            /**
             * Differs from the unpublished-course entry in CourseNotPublishResp: it has no id,
             * name or creation date, which sit on the enclosing ListBean, and it has no paperList.
             */
            public static class OneCourseBean {

                private String subjectName;
                private String creator;
                private List<SourceListBean> sourceList;
                /** Whether the before-class part is published. */
                private boolean beforeStatu;
                /**
                 * Primitive flags start as false and cannot be null, so an unset one reads as not
                 * published.
                 */
                private boolean inStatu;
                private boolean afterStatu;

                public String getSubjectName() {
                    return subjectName;
                }

                public void setSubjectName(String subjectName) {
                    this.subjectName = subjectName;
                }

                public String getCreator() {
                    return creator;
                }

                public void setCreator(String creator) {
                    this.creator = creator;
                }

                public List<SourceListBean> getSourceList() {
                    return sourceList;
                }

                public void setSourceList(List<SourceListBean> sourceList) {
                    this.sourceList = sourceList;
                }

                public boolean isBeforeStatu() {
                    return beforeStatu;
                }

                public void setBeforeStatu(boolean beforeStatu) {
                    this.beforeStatu = beforeStatu;
                }

                public boolean isInStatu() {
                    return inStatu;
                }

                public void setInStatu(boolean inStatu) {
                    this.inStatu = inStatu;
                }

                public boolean isAfterStatu() {
                    return afterStatu;
                }

                public void setAfterStatu(boolean afterStatu) {
                    this.afterStatu = afterStatu;
                }

                /**
                 * Serializable on its own, so one entry can be handed on by Java serialization
                 * even though its enclosing beans cannot. Its String and Date fields keep that
                 * working; a new field of a non-serializable type would make writing it throw.
                 */
                public static class SourceListBean implements Serializable {

                    private String title;
                    /** "before", "in" or "after". */
                    private String property;
                    private String label;
                    /**
                     * Null for exam entries, which carry no file type, so code that branches on it
                     * must handle null before calling equals on it.
                     */
                    private String fileType;
                    private String fileUrl;
                    /**
                     * examId, startTime and endTime sit beside the file fields because examList
                     * reuses this class; any field never set stays null.
                     */
                    private String examId;
                    /**
                     * Date objects, so testing a moment against this window uses before and after,
                     * and each bound may be null and needs checking first.
                     */
                    private Date startTime;
                    private Date endTime;

                    public String getTitle() {
                        return title;
                    }

                    public void setTitle(String title) {
                        this.title = title;
                    }

                    public String getProperty() {
                        return property;
                    }

                    public void setProperty(String property) {
                        this.property = property;
                    }

                    public String getLabel() {
                        return label;
                    }

                    public void setLabel(String label) {
                        this.label = label;
                    }

                    public String getFileType() {
                        return fileType;
                    }

                    public void setFileType(String fileType) {
                        this.fileType = fileType;
                    }

                    public String getFileUrl() {
                        return fileUrl;
                    }

                    public void setFileUrl(String fileUrl) {
                        this.fileUrl = fileUrl;
                    }

                    public String getExamId() {
                        return examId;
                    }

                    public void setExamId(String examId) {
                        this.examId = examId;
                    }

                    public Date getStartTime() {
                        return startTime;
                    }

                    public void setStartTime(Date startTime) {
                        this.startTime = startTime;
                    }

                    public Date getEndTime() {
                        return endTime;
                    }

                    public void setEndTime(Date endTime) {
                        this.endTime = endTime;
                    }
                }
            }
        }
    }
}
