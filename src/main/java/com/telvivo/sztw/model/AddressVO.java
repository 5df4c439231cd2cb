/*
 * Shipping address whose fields are read through getters only; callers cannot change it.
 */
package com.telvivo.sztw.model;

/**
 * 收货地址；作为 Intent extra 传递
 */
public class AddressVO extends BaseModel {
    /**
     * Keeps the serialized form's identity fixed, so a copy put in an Intent reads back as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 6726768363697627926L;

    /**
     * 地址 id
     */
    private String id;
    /**
     * 收货人
     */
    private String username;
    /**
     * 收货人电话
     */
    private String telephone;
    /**
     * 详细地址
     */
    private String detail;
    /**
     * 是否默认地址，"1" 为默认
     */
    private String is_default;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * This is a String, so compare it with "1", not with a number or boolean.
     */
    public String getIs_default() {
        return is_default;
    }
}
