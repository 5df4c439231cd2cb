/*
 * Value object for one shared-order post. It holds the post's own text, pictures and counters, the
 * poster's name and picture, and the draw and product the post refers to. Each private field has a
 * plain getter and setter with no checks. The like, share and reply counts and good_status are
 * ints, and create_time is a long, so these all start at 0 rather than null.
 */
package com.telvivo.sztw.model;

public class ShareOrderVO extends BaseModel
{
	/**
	 * Fixed version stamp for Java serialization, so changing it breaks reading instances
	 * serialized earlier.
	 */
	private static final long serialVersionUID = -6958237289840445103L;
    //id
	private String id;
    //图片
    private String show_pic;
    //内容
    private String content;
    //点赞数量
    private int like_number;
    //分享数量
    private int share_number;
    //回复数量
    private int reply_number;
    //是否点赞
    private int good_status;
    //图片集合
    private String imgList;
    //创建时间
    private long create_time;
    //用户名
    private String username;
    //用户头像
    private String user_pic;
	//商品期数
	private String number;
	//幸运号码
	private String luck_number;
	//购买次数
	private String user_join_number;
	//揭晓日期
	private String finish_time;
    //商品名
    private String good_name;
    //商品缩略图
    private String thumbnail;
    //商品id
    private String good_id;
    //晒单id
    private String show_id;
    //分组id
    private String group_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShow_pic() {
        return show_pic;
    }

    public void setShow_pic(String show_pic) {
        this.show_pic = show_pic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored count as it is. Nothing in this class adds or removes one, so callers set
     * the new total through setLike_number.
     */
    public int getLike_number() {
        return like_number;
    }

    public void setLike_number(int like_number) {
        this.like_number = like_number;
    }

    public int getShare_number() {
        return share_number;
    }

    public void setShare_number(int share_number) {
        this.share_number = share_number;
    }

    public int getReply_number() {
        return reply_number;
    }

    public void setReply_number(int reply_number) {
        this.reply_number = reply_number;
    }

    /**
     * good_status is a raw int, and this class defines no constants or checks for the values it
     * may take.
     */
    public int getGood_status() {
        return good_status;
    }

    public void setGood_status(int good_status) {
        this.good_status = good_status;
    }

    public String getImgList() {
        return imgList;
    }

    /**
     * Takes the image collection as one String; nothing here splits or parses it into separate
     * images.
     */
    public void setImgList(String imgList) {
        this.imgList = imgList;
    }

    /**
     * create_time is a primitive long, so a time that was never set reads as 0, not null.
     */
    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getLuck_number() {
		return luck_number;
	}

	public void setLuck_number(String luck_number) {
		this.luck_number = luck_number;
	}

	public String getUser_join_number() {
		return user_join_number;
	}

	public void setUser_join_number(String user_join_number) {
		this.user_join_number = user_join_number;
	}

	/**
	 * finish_time is a String here, but PastAnnouncedVO stores its finish_time as a Long, so
	 * moving the value between the two needs a conversion.
	 */
	public String getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(String finish_time) {
		this.finish_time = finish_time;
	}

	public String getGood_name() {
		return good_name;
	}

	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

    /**
     * good_id, show_id and group_id are stored alongside id as separate values, and nothing in
     * this class links or checks any of them against the others.
     */
    public String getGood_id() {
        return good_id;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public String getShow_id() {
        return show_id;
    }

    public void setShow_id(String show_id) {
        this.show_id = show_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }
}
