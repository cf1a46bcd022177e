/*
 * Mutable holder for one VIP product: id, name, day count, isSale flag, price and start and end
 * times, with plain getters and setters and no checks.
 */
package com.android.fanrui.charschool.bean;

/**
 * VIP 商品
 */
public class Charge {

    private int id;
    private String name;
    private int day;
    /**
     * The flag is a plain int whose values are not interpreted here.
     */
    private int isSale;
    /**
     * A double, so a value like 0.1 cannot be stored exactly; displaying it needs formatting by
     * the caller.
     */
    private double price;
    /**
     * Start and end times are kept as strings, and nothing here parses or compares them.
     */
    private String startTime;
    private String endTime;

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

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getIsSale() {
        return isSale;
    }

    public void setIsSale(int isSale) {
        this.isSale = isSale;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
