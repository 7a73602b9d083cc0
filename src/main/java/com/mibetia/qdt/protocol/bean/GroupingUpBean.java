/*
 * Holds one post: its author's head icon and real name, a creation time kept as a long, media
 * fields for both kinds of post, three counters and whether the current user has praised it. The
 * video fields and the photo list exist on every post, and sourceType tells which kind the post
 * is. It implements Serializable and holds only strings, primitives and a list of strings, so a
 * whole post can go through Java serialization as long as the list instance is serializable.
 */
package com.mibetia.qdt.protocol.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One post of the 成长天地 feed.
 */
public class GroupingUpBean implements Serializable {

    private String id;
    /** 1 video, 2 photos. */
    private int sourceType;
    private String description;
    private String headIcon;
    private String realName;
    /**
     * A long rather than a Date; this class fixes no unit or format, so formatting is left to the
     * caller.
     */
    private long createTime;
    private String videoUrl;
    private String videoThumbnail;
    /**
     * Null until set, and a set list may still be empty, so check both before reading the first
     * photo.
     */
    private List<String> photoUrls;
    private int viewTimes;
    private int commentTimes;
    private int praiseTimes;
    /** Whether the current user has praised it. */
    private boolean praised;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Reads 0 when unset, which is neither listed kind, so a caller switching on it needs a
     * default branch.
     */
    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public void setPhotoUrls(List<String> photoUrls) {
        this.photoUrls = photoUrls;
    }

    public int getViewTimes() {
        return viewTimes;
    }

    public void setViewTimes(int viewTimes) {
        this.viewTimes = viewTimes;
    }

    public int getCommentTimes() {
        return commentTimes;
    }

    public void setCommentTimes(int commentTimes) {
        this.commentTimes = commentTimes;
    }

    public int getPraiseTimes() {
        return praiseTimes;
    }

    public void setPraiseTimes(int praiseTimes) {
        this.praiseTimes = praiseTimes;
    }

    public boolean isPraised() {
        return praised;
    }

    /**
     * Sets only the flag and leaves praiseTimes alone, so a caller that toggles praise must adjust
     * the count itself to keep the two in step.
     */
    public void setPraised(boolean praised) {
        this.praised = praised;
    }
}
