/*
 * Two-string holder for a reply's author name and its content, with plain accessors and no checks;
 * both fields start as null.
 */
package com.android.fanrui.charschool.bean;

/**
 * 评论的回复
 */
public class Reply {

    private String name;
    private String content;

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
}
