/*
 * Serializable holder for one message: an int id and three strings, stored and returned as given.
 * It shares its simple name with android.os.Message, so code that needs both must qualify one of
 * them.
 */
package com.android.fanrui.charschool.bean;

import java.io.Serializable;

/**
 * 消息
 */
public class Message implements Serializable {

    private int id;
    private String name;
    private String des;
    private String time;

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
}
