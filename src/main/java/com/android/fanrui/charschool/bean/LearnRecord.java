/*
 * Plain holder for one learning-record entry: six strings for identity, text and links, and three
 * int counters. Setters store values exactly as given and getters return them unchanged, with no
 * validation and no state derived from other fields. The strings start as null and the counters as
 * 0 until a caller sets them.
 */
package com.android.fanrui.charschool.bean;

/**
 * 学习历程：用户发布的视频评论
 */
public class LearnRecord {

    private String id;
    private String url;
    private String name;
    private String content;
    private String time;
    /**
     * A record built without setting them keeps all three counters at 0.
     */
    private int pickNum;
    private int unPickNum;
    private int recordNum;
    /**
     * Held apart from url, so a record can carry a video link and its image link alongside url.
     */
    private String videoUrl;
    private String videoImgUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public int getPickNum() {
        return pickNum;
    }

    public void setPickNum(int pickNum) {
        this.pickNum = pickNum;
    }

    public int getUnPickNum() {
        return unPickNum;
    }

    public void setUnPickNum(int unPickNum) {
        this.unPickNum = unPickNum;
    }

    public int getRecordNum() {
        return recordNum;
    }

    public void setRecordNum(int recordNum) {
        this.recordNum = recordNum;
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
}
