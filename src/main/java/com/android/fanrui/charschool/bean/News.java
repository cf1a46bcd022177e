/*
 * Carries one news item. It is Serializable so that FavFragment2 can pass it whole to
 * NewsDetailActivity as the CUR_NEWS extra. Its int id is what FavFragment2 joins into the comma
 * list when it cancels favourites, and check marks the item as selected during multi-select
 * delete.
 */
package com.android.fanrui.charschool.bean;

import java.io.Serializable;

/**
 * 资讯
 */
public class News implements Serializable {

    private int localId;
    private int id;
    private String name;
    private String url;
    private String time;
    /**
     * Kept as the server's int value rather than a boolean.
     */
    private int isCollection;
    private boolean check;

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
