/*
 * Serializable record of one followed goods entry, holding a follow id, goods id, name, thumbnail,
 * integer price and status code, read and written through getters and setters.
 */
package com.telvivo.sztw.model;

public class CollectionGroupVO extends BaseModel {
    private int follow_id;
    private String good_id;
    private String good_name;
    private String thumbnail;
    private int good_price;
    //状态0: 未参与，1：已参与
    private int good_status;

    public String getGood_name() {
        return good_name;
    }

    public void setGood_name(String good_name) {
        this.good_name = good_name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * The price is an int, so no fractional part can be held.
     */
    public int getGood_price() {
        return good_price;
    }

    public void setGood_price(int good_price) {
        this.good_price = good_price;
    }

    /**
     * Per the field comment, 0 means not participated and 1 means participated; any other int is
     * stored as given.
     */
    public int getGood_status() {
        return good_status;
    }

    public void setGood_status(int good_status) {
        this.good_status = good_status;
    }

    public int getFollow_id() {
        return follow_id;
    }

    public void setFollow_id(int follow_id) {
        this.follow_id = follow_id;
    }

    public String getGood_id() {
        return good_id;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }
}
