/*
 * Holds one comment on a post plus a few of its replies; every field is private with only a
 * getter, so other code can read a comment but cannot change it through this class.
 */
package com.telvivo.sztw.model;

import java.util.List;

/**
 * 帖子的一条评论，带内联的几条回复
 */
public class CommentItem {
    /**
     * 评论 id
     */
    private int id;
    /**
     * 评论人 id
     */
    private int user_id;
    /**
     * 评论人头像
     */
    private String user_head;
    /**
     * 评论人昵称
     */
    private String username;
    /**
     * 评论时间，毫秒
     */
    private long create_time;
    /**
     * 评论内容
     */
    private String content;
    /**
     * 1 表示回复比内联的多
     */
    private int is_more;
    /**
     * 内联的回复
     */
    private List<ReplyItem> comment_list;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_head() {
        return user_head;
    }

    public String getUsername() {
        return username;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getContent() {
        return content;
    }

    /**
     * Compare with 1 rather than treating any nonzero value as true, since only 1 is documented as
     * meaning more replies exist beyond those in comment_list.
     */
    public int getIs_more() {
        return is_more;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this comment.
     */
    public List<ReplyItem> getComment_list() {
        return comment_list;
    }
}
