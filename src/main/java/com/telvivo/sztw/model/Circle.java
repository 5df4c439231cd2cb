/*
 * Data for the circles view: the joined circles in my_circles, the recommended ones in
 * reco_circles, a string show_n and a joined flag, all exposed through getters and setters.
 */
package com.telvivo.sztw.model;

/**
 * 圈子
 */
public class Circle {
    private static final String TAG = "Circle";

    /**
     * 显示未加入的圈子几个
     */
    private String show_n;
    /**
     * 这是已加入的圈子
     */
    private CircleItem[] my_circles;
    /**
     * 这是推荐圈子
     */
    private CircleItem[] reco_circles;
    /**
     * 是否已加入，默认为false
     */
    private boolean joined;

    public CircleItem[] getMy_circles() {
        return my_circles;
    }

    public void setMy_circles(CircleItem[] my_circles) {
        this.my_circles = my_circles;
    }

    public CircleItem[] getReco_circles() {
        return reco_circles;
    }

    public void setReco_circles(CircleItem[] reco_circles) {
        this.reco_circles = reco_circles;
    }

    public String getShow_n() {
        return show_n;
    }

    public void setShow_n(String show_n) {
        this.show_n = show_n;
    }

    /**
     * joined is false until setJoined is called, and it is kept apart from each CircleItem's own
     * status code.
     */
    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }
}
