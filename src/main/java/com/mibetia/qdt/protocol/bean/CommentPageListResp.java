/*
 * Carries one page of comments: the result holds a count and a list of CommentBean entries.
 */
package com.mibetia.qdt.protocol.bean;

import java.util.List;

public class CommentPageListResp extends BaseResp {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * Kept apart from the list, so it need not equal list.size(); read each for its own
         * purpose.
         */
        private int count;
        private List<CommentBean> list;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<CommentBean> getList() {
            return list;
        }

        public void setList(List<CommentBean> list) {
            this.list = list;
        }
    }
}
