/*
 * Serializable record of public fields, one int image and six strings, all filled and read
 * directly with no accessors.
 */
package com.telvivo.sztw.model;

public class AnnouncedItem extends BaseModel {

    private static final String TAG = "AnnouncedItem";
    public int mall_image;
    public String mall_name;
    public String mall_participation_person_time;
    public String mall_lucky_number;
    public String mall_gainer;
    public String mall_announced_date;
    public String mall_purchase_count;
}
