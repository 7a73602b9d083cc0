/*
 * Reply bean after a photo upload. Its result describes the stored image by its key, a create time
 * and its labels. These are the same fields a PrepareLessonsListResp.DocImgsBean page has, apart
 * from its page index.
 */
package com.mibetia.qdt.protocol.bean;

import java.util.List;

public class UpdatePhotoResp extends BaseResp {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /** Image URL, or an object path on the storage host. */
        private String key;
        private long createTime;
        /**
         * Null when the reply sends no labels; the setter keeps the given list itself.
         */
        private List<String> labels;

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

        public List<String> getLabels() {
            return labels;
        }

        public void setLabels(List<String> labels) {
            this.labels = labels;
        }
    }
}
