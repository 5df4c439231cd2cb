/*
 * Groups references to Android views for one post row: a head image, nickname, date, subject,
 * like, comment and share buttons with their counts, and three picture views; callers assign the
 * public fields directly.
 */
package com.telvivo.sztw.model;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class CircleSunOrderItem {
    private static final String TAG = "CircleSunOrderItem";

    // 发帖人的头像
    public ImageView iv_head_portrait;
    // 发帖人的昵称
    public TextView tv_nickname;
    // 发帖的日期
    public TextView tv_date;
    // 帖子的主题
    public TextView tv_subject;
    // 点赞图标
    public ImageButton ib_good;
    // 点赞个数
    public TextView tv_good_count;
    // 评论图标
    public ImageButton ib_comment;
    // 评论个数
    public TextView tv_comment_count;
    // 分享按钮
    public ImageButton ib_share;
    // 分享个数
    public TextView tv_share_count;

    // 第一张图
    public ImageView iv_pic_first;
    // 第二张图
    public ImageView iv_pic_second;
    // 第三张图
    public ImageView iv_pic_third;

}
