/*
 * Mutable holder for one comment: author head image and name, text and time, up and down counts
 * with the current user's flags, an optional video and pictures, a reply count and the reply list.
 * It has only getters and setters, and nothing here keeps related fields consistent.
 */
package com.android.fanrui.charschool.bean;

import java.util.List;

/**
 * 课程评论
 */
public class Comment {

    private String id;
    private String headUrl;
    private String name;
    private String content;
    private String time;
    /**
     * zanNum and caiNum are strings while commentNum is an int, so changing a count means parsing
     * and re-formatting it.
     */
    private String zanNum;
    private String caiNum;
    /**
     * Each flag is stored apart from its count, so when one is toggled the caller must also update
     * the matching count.
     */
    private boolean zanFlag;
    private boolean caiFlag;
    /**
     * The video address and its preview image are set separately, and either may be null.
     */
    private String videoUrl;
    private String videoImgUrl;
    /**
     * The list is stored by reference, so later changes by the caller show through this getter.
     */
    private List<String> picImgUrls;
    /**
     * Kept apart from replyList, so nothing here makes it equal to replyList.size().
     */
    private int commentNum;
    /**
     * The same List<Reply> shape that ReplyAdapter takes, held by reference.
     */
    private List<Reply> replyList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getZanNum() {
        return zanNum;
    }

    public void setZanNum(String zanNum) {
        this.zanNum = zanNum;
    }

    public String getCaiNum() {
        return caiNum;
    }

    public void setCaiNum(String caiNum) {
        this.caiNum = caiNum;
    }

    public boolean isZanFlag() {
        return zanFlag;
    }

    public void setZanFlag(boolean zanFlag) {
        this.zanFlag = zanFlag;
    }

    public boolean isCaiFlag() {
        return caiFlag;
    }

    public void setCaiFlag(boolean caiFlag) {
        this.caiFlag = caiFlag;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoImgUrl() {
        return videoImgUrl;
    }

    public void setVideoImgUrl(String videoImgUrl) {
        this.videoImgUrl = videoImgUrl;
    }

    public List<String> getPicImgUrls() {
        return picImgUrls;
    }

    public void setPicImgUrls(List<String> picImgUrls) {
        this.picImgUrls = picImgUrls;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public List<Reply> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<Reply> replyList) {
        this.replyList = replyList;
    }
}
