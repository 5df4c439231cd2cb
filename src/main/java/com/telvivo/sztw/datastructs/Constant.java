/*
 * Holds the log tag and two cache subdirectory paths, which are resolved through
 * MyApplication.getCacheFolder when this class first loads, so loading it before
 * MyApplication.onCreate fails.
 */
package com.telvivo.sztw.datastructs;

/**
 * 全局常量。两个目录在应用的缓存目录下，在 MyApplication 创建之后第一次读取时确定。
 */
public class Constant {
    /**
     * 日志标签
     */
    public static final String TAG = "sztw";

    /**
     * 上传前压缩图片的存放目录，上传页面退出时清空
     */
    public static final String MY_IMAGE_LOADER_PATH = MyApplication.getCacheFolder("upload_images");

    /**
     * 应用缓存目录（网络图片的磁盘缓存），设置页统计其大小并可清除
     */
    public static final String SZTW_CACHE_PATH = MyApplication.getCacheFolder("sztw");

    private Constant() {
    }
}
