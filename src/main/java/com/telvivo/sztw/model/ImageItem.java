/*
 * Describes one image through a thumbnail string, an uncompressed image string, a compressed image
 * string and a float scale, and extends BaseItem.
 */
package com.telvivo.sztw.model;

public class ImageItem extends BaseItem {
    private static final String TAG = "ImageItem";

    /**
     * 缩略图的url
     */
    private String thumbnail_img;
    /**
     * 未压缩的原图
     */
    private String img;
    /**
     * 文件的尺寸比例
     */
    private float scale;
    /**
     * 压缩后的文件
     */
    private String compress_img;


    public String getThumbnail_img() {
        return thumbnail_img;
    }

    public void setThumbnail_img(String thumbnail_img) {
        this.thumbnail_img = thumbnail_img;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * scale is 0.0 until set; the field comment gives it as the image's size ratio.
     */
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public String getCompress_img() {
        return compress_img;
    }

    public void setCompress_img(String compress_img) {
        this.compress_img = compress_img;
    }

    @Override
    public String toString() {
        // Builds a one-line text of all four fields with the strings in quotes; a null field
        // prints as null.
        return "ImageItem{" +
                "thumbnail_img='" + thumbnail_img + '\'' +
                ", img='" + img + '\'' +
                ", scale=" + scale +
                ", compress_img='" + compress_img + '\'' +
                '}';
    }
}
