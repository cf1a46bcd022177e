/*
 * Plain holder with string fields name, num and imgUrl and their getters and setters, with no
 * parsing or checks.
 */
package com.android.fanrui.charschool.bean;

/**
 * 识字表中的字 / 字书中的图片
 */
public class Char {

    private String name;
    /**
     * num is kept as a string, so any numeric use needs parsing by the caller.
     */
    private String num;
    private String imgUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
