/*
 * Carries one lesson between screens; it is Serializable so a fragment can pass it whole as an
 * Intent extra, as HistoryFragment1 does when it opens the player. Its two identifiers have
 * different roles: the int localId names a history record and is what history deletion sends,
 * while the string id is the lesson id sent to GET_VIDEO_DETAILS. The check flag is per-item
 * selection state that list screens set during multi-select delete.
 */
package com.android.fanrui.charschool.bean;

import java.io.Serializable;

/**
 * 课程
 */
public class Lesson implements Serializable {

    private int localId;
    private String id;
    private String name;
    private String episodes;
    private String url;
    private String time;
    private String CCVideoId;
    private int playNum;
    private int favNum;
    /**
     * Kept as the server's int value, unlike needVip, which callers turn into a boolean.
     */
    private int isCollection;
    /**
     * HistoryFragment1 sets this to true for any nonzero IsVip.
     */
    private boolean needVip;
    private boolean check;

    public Lesson() {
    }

    /**
     * Sets only the name; every other field keeps its default of null, 0 or false.
     */
    public Lesson(String name) {
        this.name = name;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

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

    public String getEpisodes() {
        return episodes;
    }

    public void setEpisodes(String episodes) {
        this.episodes = episodes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCCVideoId() {
        return CCVideoId;
    }

    public void setCCVideoId(String CCVideoId) {
        this.CCVideoId = CCVideoId;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public int getFavNum() {
        return favNum;
    }

    public void setFavNum(int favNum) {
        this.favNum = favNum;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    public boolean isNeedVip() {
        return needVip;
    }

    public void setNeedVip(boolean needVip) {
        this.needVip = needVip;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
