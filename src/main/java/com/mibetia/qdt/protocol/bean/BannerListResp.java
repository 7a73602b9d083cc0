/*
 * Home banner reply. Each ResultBean is one banner page: imgUrl is loaded into the page, title
 * becomes its content description and the web page title, and linkUrl is opened on tap when it is
 * not empty.
 */
package com.mibetia.qdt.protocol.bean;

import java.util.List;

/**
 * 首页横幅列表（/moocapi/openapi/home/banner/list）
 */
public class BannerListResp extends BaseResp {

    /**
     * Null when the reply has no result; HomeFragment then builds no banner pages.
     */
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {

        private String id;
        private String title;
        private String imgUrl;
        private String linkUrl;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }
    }
}
