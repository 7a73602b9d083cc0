/*
 * Holds one comment: its id, the author's head icon and real name, the text, a creation time kept
 * as a raw long and a like count. It is a plain bean with no logic, and it is the element type of
 * the comment page list.
 */
package com.mibetia.qdt.protocol.bean;

public class CommentBean {

    private String id;
    private String headIcon;
    private String realName;
    private String content;
    /**
     * A long rather than a Date, so the value stays a bare number and any formatting is left to
     * the caller.
     */
    private long createTime;
    private int likeCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }
}
