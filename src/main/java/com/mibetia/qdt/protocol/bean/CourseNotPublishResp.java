/*
 * Carries a page of unpublished courses: the result has a count and a list of course entries. Each
 * entry has names, a creator, a creation date, two lists of the same source-entry type and three
 * published flags, one per part. Course entries and their source entries implement Serializable,
 * so a whole course, with its lists, can be passed through Java serialization; ResultBean and the
 * reply itself do not implement it.
 */
package com.mibetia.qdt.protocol.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CourseNotPublishResp extends BaseResp {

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
         * Serializable, so a whole course can be written out, and every field type here (String,
         * Date, lists of SourceListBean) must stay serializable. A field of any other type would
         * make writing it throw NotSerializableException. No serialVersionUID is declared, so the
         * runtime derives one from the class shape, and adding or removing a field makes earlier
         * written forms unreadable.
         */
        public static class ListBean implements Serializable {

            private String id;
            private String name;
            private String subjectName;
            private String creator;
            /**
             * A Date object, so whatever reads the reply must turn its value into a Date; changing
             * the type here changes what that reader accepts.
             */
            private Date createTime;
            private List<SourceListBean> sourceList;
            /**
             * Uses the same element type as sourceList, so each paper entry carries the same five
             * fields.
             */
            private List<SourceListBean> paperList;
            /** Whether the before-class part is published. */
            private boolean beforeStatu;
            /**
             * Primitive flags start as false and cannot be null, so an unset one reads as not
             * published.
             */
            private boolean inStatu;
            private boolean afterStatu;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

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

            public Date getCreateTime() {
                return createTime;
            }

            public void setCreateTime(Date createTime) {
                this.createTime = createTime;
            }

            public List<SourceListBean> getSourceList() {
                return sourceList;
            }

            public void setSourceList(List<SourceListBean> sourceList) {
                this.sourceList = sourceList;
            }

            public List<SourceListBean> getPaperList() {
                return paperList;
            }

            public void setPaperList(List<SourceListBean> paperList) {
                this.paperList = paperList;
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
             * Serializable because ListBean holds lists of it; without this, writing a course out
             * would fail on its first source entry.
             */
            public static class SourceListBean implements Serializable {

                private String title;
                /** "before", "in" or "after". */
                private String property;
                private String label;
                /**
                 * A plain string, not an enum, so any value sent is kept as is and callers must
                 * compare text, allowing for null.
                 */
                private String fileType;
                private String fileUrl;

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
            }
        }
    }
}
