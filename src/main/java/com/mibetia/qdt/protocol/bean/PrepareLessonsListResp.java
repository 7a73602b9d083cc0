/*
 * Reply bean of the lesson-prep document list: the BaseResp envelope holds a result with a list of
 * documents, each describing an uploaded file and its page images. The page images arrive as a
 * JSON string in docImgs. getDocImgsBeanList parses that string with Gson on its first call and
 * keeps the parsed list, so later calls and in-place edits all work on the same list. Documents
 * and pages are Serializable, but the parsed cache is transient. A document rebuilt from
 * serialised form therefore re-parses docImgs on its next getDocImgsBeanList call.
 */
package com.mibetia.qdt.protocol.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrepareLessonsListResp extends BaseResp {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * Null unless set; callers get null rather than an empty list when the reply has no list.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Serializable, so a whole document can be serialised. Only the docImgs string travels
         * with it, because the parsed page list is transient.
         */
        public static class ListBean implements Serializable {

            private String identifier;
            private String title;
            private String label;
            private String creator;
            private String fileType;
            private String fileUrl;
            /** "processing" while the document is being converted. */
            private String baiduDocumentStatus;
            /**
             * Set from the reply on its own; nothing here compares it with the number of parsed
             * pages.
             */
            private int pageCount;
            /** Bytes. */
            private long fileSize;
            private Date updateTime;
            private int praiseTimes;
            private int downloadTimes;
            private boolean shared;
            /** The page images: a JSON array of DocImgsBean sent as a string. */
            private String docImgs;
            /** 1-based page last changed; 0 means none. */
            private int docImgsLastModifyPageIndex;
            /** Pages parsed from docImgs on first use; callers change them in place. */
            private transient List<DocImgsBean> docImgsBeanList;

            public String getIdentifier() {
                return identifier;
            }

            public void setIdentifier(String identifier) {
                this.identifier = identifier;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getCreator() {
                return creator;
            }

            public void setCreator(String creator) {
                this.creator = creator;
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

            public String getBaiduDocumentStatus() {
                return baiduDocumentStatus;
            }

            public void setBaiduDocumentStatus(String baiduDocumentStatus) {
                this.baiduDocumentStatus = baiduDocumentStatus;
            }

            public int getPageCount() {
                return pageCount;
            }

            public void setPageCount(int pageCount) {
                this.pageCount = pageCount;
            }

            public long getFileSize() {
                return fileSize;
            }

            public void setFileSize(long fileSize) {
                this.fileSize = fileSize;
            }

            public Date getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(Date updateTime) {
                this.updateTime = updateTime;
            }

            public int getPraiseTimes() {
                return praiseTimes;
            }

            public void setPraiseTimes(int praiseTimes) {
                this.praiseTimes = praiseTimes;
            }

            public int getDownloadTimes() {
                return downloadTimes;
            }

            public void setDownloadTimes(int downloadTimes) {
                this.downloadTimes = downloadTimes;
            }

            public boolean isShared() {
                return shared;
            }

            public void setShared(boolean shared) {
                this.shared = shared;
            }

            public String getDocImgs() {
                return docImgs;
            }

            /**
             * Set docImgs before the first getDocImgsBeanList call: this setter does not clear the
             * cached list, so a later change is not seen until the cache is rebuilt.
             */
            public void setDocImgs(String docImgs) {
                this.docImgs = docImgs;
            }

            public int getDocImgsLastModifyPageIndex() {
                return docImgsLastModifyPageIndex;
            }

            public void setDocImgsLastModifyPageIndex(int docImgsLastModifyPageIndex) {
                this.docImgsLastModifyPageIndex = docImgsLastModifyPageIndex;
            }

            /**
             * Returns the cached pages, parsing docImgs only while the cache is null; transient
             * also keeps the cache out of Gson's own JSON output.
             */
            public List<DocImgsBean> getDocImgsBeanList() {
                // Null means "not parsed yet". An empty result is cached as an empty list, so a
                // missing docImgs is not checked again on each call.
                if (docImgsBeanList == null) {
                    List<DocImgsBean> list = null;
                    if (docImgs != null && !docImgs.isEmpty()) {
                        // The anonymous TypeToken subclass keeps the element type at runtime, so
                        // Gson builds DocImgsBean objects and not maps. Malformed JSON throws out
                        // of this getter and leaves the cache null, so the next call tries again.
                        list = new Gson().fromJson(docImgs, new TypeToken<List<DocImgsBean>>() {
                        }.getType());
                    }
                    // Gson returns null for the JSON text null. Example: docImgs = "null" parses
                    // to null and caches an empty list, just as a null or empty docImgs does.
                    docImgsBeanList = list != null ? list : new ArrayList<DocImgsBean>();
                }
                // Returns the cached list itself, not a copy; edits to it are not written back
                // into docImgs by this class.
                return docImgsBeanList;
            }

            /**
             * One page image. It is Serializable on its own, though a document serialises its
             * pages only through the docImgs string.
             */
            public static class DocImgsBean implements Serializable {

                private int pageIndex;
                /** Image URL, or an object path on the storage host. */
                private String key;
                private long createTime;
                /** "个性化" and/or "反思". */
                private List<String> labels;

                public int getPageIndex() {
                    return pageIndex;
                }

                public void setPageIndex(int pageIndex) {
                    this.pageIndex = pageIndex;
                }

                public String getKey() {
                    return key;
                }

                public void setKey(String key) {
                    this.key = key;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                /**
                 * Null when the page JSON has no labels entry; Gson does not supply an empty list.
                 */
                public List<String> getLabels() {
                    return labels;
                }

                public void setLabels(List<String> labels) {
                    this.labels = labels;
                }
            }
        }
    }
}
