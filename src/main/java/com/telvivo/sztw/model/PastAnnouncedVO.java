/*
 * Value object for one past announced draw. Each private field has a plain getter and setter with
 * no checks or logic, and the class extends BaseModel.
 */
package com.telvivo.sztw.model;

public class PastAnnouncedVO extends BaseModel
{
    /**
     * Fixed version stamp for Java serialization, so changing it makes instances serialized
     * earlier incompatible.
     */
    private static final long serialVersionUID = -7417448577765044790L;
    private String luck_number;
    private String username;
    private String number;
    private String user_join_number;
    /**
     * A boxed Long, so it is null until set and getFinish_time can return null; unboxing that null
     * to a long throws a NullPointerException.
     */
    private Long finish_time;
    private String user_image;

    public String getLuck_number()
    {
        return luck_number;
    }

    public void setLuck_number(String luck_number)
    {
        this.luck_number = luck_number;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getUser_join_number()
    {
        return user_join_number;
    }

    public void setUser_join_number(String user_join_number)
    {
        this.user_join_number = user_join_number;
    }

    public Long getFinish_time()
    {
        return finish_time;
    }

    public void setFinish_time(Long finish_time)
    {
        this.finish_time = finish_time;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getUser_image()
    {
        return user_image;
    }

    public void setUser_image(String user_image)
    {
        this.user_image = user_image;
    }
}
