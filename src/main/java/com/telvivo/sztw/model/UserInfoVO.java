/*
 * Holds a user's profile and lets it be changed one field at a time by name through setFiled.
 * setFiled looks up the declared field by reflection, opens it for writing and stores the value,
 * and it logs rather than throws when the name or the value's type does not fit. Only a few fields
 * have ordinary setters; the rest can be written only through setFiled or other reflection.
 */
package com.telvivo.sztw.model;

import com.telvivo.sztw.util.LogUtil;

import java.lang.reflect.Field;

/**
 * 用户信息（get_user_info / people/{id} 响应中的 data）；以 JSON 存在偏好设置里，也作为 Intent extra 传递
 */
public class UserInfoVO extends BaseModel {
    private static final long serialVersionUID = 4310978265734470521L;
    private static final String TAG = "UserInfoVO";

    /**
     * 用户 id
     */
    private int id;
    /**
     * 昵称
     */
    private String username;
    /**
     * 头像地址
     */
    private String user_pic;
    /**
     * 性别：1 男，2 女
     */
    private int sex;
    /**
     * 个性签名
     */
    private String signature;
    /**
     * 等级，从 1 开始
     */
    private int level;
    /**
     * 手机号
     */
    private String telephone;
    /**
     * 购物车里的商品数
     */
    private int cart_number;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public int getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getLevel() {
        return level;
    }

    public String getTelephone() {
        return telephone;
    }

    public int getCart_number() {
        return cart_number;
    }

    public void setCart_number(int cart_number) {
        this.cart_number = cart_number;
    }

    /**
     * 按字段名写入一项资料（"username"、"sex"、"signature" ...），value 为字段的类型（int 字段给
     * Integer）。未知的名字或类型不符的值只记日志，不改动资料。
     */
    public static void setFiled(UserInfoVO userInfo, String fieldName, Object value) {
        if (userInfo == null || fieldName == null) {
            return;
        }
        try {
            // Searches only fields declared in this class, so inherited BaseModel fields are never
            // found and end in a logged NoSuchFieldException.
            Field field = UserInfoVO.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // An int field accepts a boxed Integer. A String or null throws
            // IllegalArgumentException, which is caught below, so setFiled(u, "sex", 2) works but
            // setFiled(u, "sex", "2") does not.
            field.set(userInfo, value);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            LogUtil.LogE(TAG, "setFiled: " + fieldName + " <- " + value + " failed: " + e);
        }
    }
}
