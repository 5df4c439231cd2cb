/*
 * Sign-in summary that extends BaseItem. It holds the rank, the purchase chances gained, the total
 * and consecutive day counts, and a url, each as a private String with a plain getter and setter.
 */
package com.telvivo.sztw.model;

public class SignInfo extends BaseItem
{
    private static final String TAG = "SignInfo";

    /**
     * 签到排名
     */
    private String rank;

    /**
     * 签到获得的抢购次数
     */
    private String sign_number;

    /**
     * 累计签到天数
     */
    private String all_day;

    /**
     * 连续签到天数
     */
    private String sign_day;

    /**
     * 下载地址
     */
    private String url;

    public String getRank()
    {
        return rank;
    }

    public void setRank(String rank)
    {
        this.rank = rank;
    }

    public String getSign_number()
    {
        return sign_number;
    }

    public void setSign_number(String sign_number)
    {
        this.sign_number = sign_number;
    }

    /**
     * The day counts and other numbers are stored as Strings, so any text is accepted, and callers
     * must parse them before doing arithmetic.
     */
    public String getAll_day()
    {
        return all_day;
    }

    public void setAll_day(String all_day)
    {
        this.all_day = all_day;
    }

    public String getSign_day()
    {
        return sign_day;
    }

    public void setSign_day(String sign_day)
    {
        this.sign_day = sign_day;
    }

    public String getUrl()
    {
        return url;
    }

    /**
     * Stores the url as given, without checking its format or whether it is null.
     */
    public void setUrl(String url)
    {
        this.url = url;
    }
}
