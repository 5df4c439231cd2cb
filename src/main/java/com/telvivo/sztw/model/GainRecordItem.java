/*
 * Plain record of public fields, one int image and six strings, with the same field names as
 * AnnouncedItem but no base class.
 */
package com.telvivo.sztw.model;

public class GainRecordItem {
    private static final String TAG = "GainRecordItem";

    public int mall_image;
    public String mall_name;
    public String mall_participation_person_time;
    public String mall_lucky_number;
    public String mall_gainer;
    public String mall_announced_date;
    public String mall_purchase_count;
    public GainRecordItem() {

    }

}
