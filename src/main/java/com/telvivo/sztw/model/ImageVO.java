/*
 * Serializable counterpart of ImageItem's three image strings (thumbnail, original and
 * compressed), without the scale field, extending BaseModel rather than BaseItem.
 */
package com.telvivo.sztw.model;

public class ImageVO extends BaseModel {
    private String thumbnail_img;
    private String img;
    private String compress_img;

    public String getThumbnail_img() {
        return thumbnail_img;
    }

    public void setThumbnail_img(String thumbnail_img) {
        this.thumbnail_img = thumbnail_img;
    }

    public String getCompress_img() {
        return compress_img;
    }

    public void setCompress_img(String compress_img) {
        this.compress_img = compress_img;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
