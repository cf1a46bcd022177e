/*
 * Holds one comment's four strings (name, des, time, url) with plain getters and setters; nothing
 * is checked or derived, and every field stays null until set.
 */
package com.android.fanrui.charschool.bean;

/**
 * 资讯评论
 */
public class InfoComment {

    private String name;
    private String des;
    private String time;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
