/*
 * Plain record of an int image, a name and four counts stored as strings, so any arithmetic on the
 * counts needs parsing first.
 */
package com.telvivo.sztw.model;

public class OngoingItem {
    private static final String TAG = "OngoingItem";

    //参与图片
    public int mall_image;
    //参与商品名称
    public String mall_name;
    //我参与的次数
    public String mall_my_participation_person_time;
    //参与人次
    public String participation_person_time;
    //剩余人次
    public String remain_person_time;
    //总需人次
    public String mall_total_need_person_time;

    public OngoingItem() {

    }

}
