/*
 * Plain holder with a getter and setter for each field except the child list, which is only set
 * and is read back through getChildItemList. The card flag decides which fields matter: title
 * belongs to the post, while id and the two reply flags describe a comment, and postId ties a
 * comment to its post.
 */
package com.telvivo.sztw.model;

import com.telvivo.sztw.widget.expandablerecyclerview.model.ParentListItem;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子详情列表的父层：帖子本身（子项为图片）或一条评论（子项为回复）。
 * 在客户端拼装，不从 JSON 解析；打开评论的回复列表时放进 Bundle。
 */
public class CardDetailParentItem extends ParentListItem implements Serializable {
    /**
     * Keeps the serialized form's identity fixed, so an item put in a Bundle reads back as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 5206417935827461390L;

    /**
     * true 为帖子本身，false 为一条评论
     */
    private boolean card;
    /**
     * 评论的回复比内联的多
     */
    private boolean hasMoreChildComment;
    /**
     * 评论带有回复
     */
    private boolean hasChildComment;
    /**
     * 头像地址
     */
    private String headUrl;
    /**
     * 昵称
     */
    private String name;
    /**
     * 时间，毫秒
     */
    private long time;
    /**
     * 帖子标题（评论没有）
     */
    private String title;
    /**
     * 帖子或评论的内容
     */
    private String content;
    /**
     * 评论 id
     */
    private int id;
    /**
     * 发帖人或评论人的 id
     */
    private int user_id;
    /**
     * 帖子 id
     */
    private int postId;
    /**
     * 子项：帖子的图片或评论的回复；没有子项时为 null
     */
    private List<CardDetailChildItem> cardDetailChildItems;

    public boolean isCard() {
        return card;
    }

    /**
     * The default is false, so a new item counts as a comment until setCard(true) is called.
     */
    public void setCard(boolean card) {
        this.card = card;
    }

    public boolean isHasMoreChildComment() {
        return hasMoreChildComment;
    }

    /**
     * Set independently of hasChildComment; nothing here keeps the two flags consistent, so
     * whoever builds the item sets both.
     */
    public void setHasMoreChildComment(boolean hasMoreChildComment) {
        this.hasMoreChildComment = hasMoreChildComment;
    }

    public boolean isHasChildComment() {
        return hasChildComment;
    }

    public void setHasChildComment(boolean hasChildComment) {
        this.hasChildComment = hasChildComment;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    /**
     * Stores the given list itself, so later changes to that list show up in the item.
     */
    public void setCardDetailChildItems(List<CardDetailChildItem> cardDetailChildItems) {
        this.cardDetailChildItems = cardDetailChildItems;
    }

    /**
     * The children are the images of the card or the replies of the comment; null when there
     * are none.
     */
    @Override
    public List<CardDetailChildItem> getChildItemList(int parentPosition) {
        // parentPosition is ignored; the same stored list comes back on every call, and a caller's
        // edits to it change this item.
        return cardDetailChildItems;
    }

    /**
     * Images and inlined replies show without a tap.
     */
    @Override
    public boolean isInitiallyExpanded() {
        // Applies to posts and comments alike, whether or not they have children.
        return true;
    }
}
