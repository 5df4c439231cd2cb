/*
 * Describes one recently drawn round: product name, winner, the winner's count and the draw time,
 * plus a status that separates drawn rounds from rounds still being calculated.
 */
package com.telvivo.sztw.model;

/**
 * 最新揭晓的一期
 */
public class LatestFinishedGroupVO {
    /**
     * 商品名
     */
    private String good_name;
    /**
     * 获得者昵称
     */
    private String username;
    /**
     * 获得者本期参与人次
     */
    private String user_join_number;
    /**
     * 期 id
     */
    private String group_id;
    /**
     * 揭晓时间，可能为空
     */
    private Long finish_time;
    /**
     * 状态，2 为已揭晓，其它为计算中
     */
    private int status;

    public String getGood_name() {
        return good_name;
    }

    public String getUsername() {
        return username;
    }

    public String getUser_join_number() {
        return user_join_number;
    }

    public String getGroup_id() {
        return group_id;
    }

    /**
     * Returns a boxed Long that can be null; unboxing it to long without a null check throws
     * NullPointerException.
     */
    public Long getFinish_time() {
        return finish_time;
    }

    public int getStatus() {
        return status;
    }
}
