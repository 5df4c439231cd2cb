package com.telvivo.sztw.datastructs;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.JsonParseException;
import com.telvivo.sztw.model.UserInfoVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口：网络请求队列与图片加载器，登录用户信息的内存副本
 */
public class MyApplication extends Application {
    /**
     * 当前登录用户的信息（get_user_info 的 data），未登录时为 null
     */
    public static UserInfoVO userInfo;

    /**
     * 用户已同意在移动网络下播放视频
     */
    public static boolean isInMobileConnectPlayVideo;

    /**
     * 用户信息已在本地修改过
     */
    public static boolean needRefreshUserInfo;

    /**
     * 各页面是否需要刷新，键为页面的 TAG
     */
    public static Map<String, Boolean> sRefreshMap = new HashMap<String, Boolean>();

    private static MyApplication sInstance;
    private static RequestQueue sRequestQueue;
    private static ImageLoader sImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // One queue and one image loader for the whole process; a second Application instance in
        // the same process (as under a test runner) keeps using them.
        if (sRequestQueue == null) {
            sRequestQueue = new RequestQueue(new DiskBasedCache(new File(Constant.SZTW_CACHE_PATH)),
                    new BasicNetwork(new HurlStack()));
            sRequestQueue.start();
            sImageLoader = new ImageLoader(sRequestQueue, new BitmapLruCache());
            // Each image is shown as soon as it arrives instead of in timed batches.
            sImageLoader.setBatchedResponseDelay(0);
        }
        UMShareAPI.get(this);
        // State a fresh process starts with (also when a test runner creates the application
        // again in the same process); the user info comes back from the preferences.
        isInMobileConnectPlayVideo = false;
        needRefreshUserInfo = false;
        sRefreshMap.clear();
        userInfo = null;
        getUserInfo(this);
    }

    /**
     * 网络请求队列，Communications 的所有请求都经过它
     */
    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }

    public static ImageLoader getImageLoader() {
        return sImageLoader;
    }

    public static UMShareAPI getUMShareAPI() {
        return UMShareAPI.get(sInstance);
    }

    /**
     * 返回登录用户的信息；内存中没有而本地保存了 token 和用户信息时，从本地读出
     *
     * @return 未登录时为 null
     */
    public static UserInfoVO getUserInfo(Context context) {
        if (userInfo == null) {
            String token = PreferencesUtils.getString(context, PreferencesUtils.KEY_TOKEN);
            String json = PreferencesUtils.getString(context, PreferencesUtils.KEY_USER_INFO);
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(json)) {
                try {
                    userInfo = JSONUtil.fromJson(json, UserInfoVO.class);
                } catch (JsonParseException e) {
                    userInfo = null;
                }
            }
        }
        return userInfo;
    }

    /**
     * 应用缓存目录下的子目录路径（Constant 中的目录由此得到）
     */
    static String getCacheFolder(String name) {
        if (sInstance == null) {
            throw new IllegalStateException("MyApplication has not been created yet");
        }
        return new File(sInstance.getCacheDir(), name).getAbsolutePath();
    }

    /**
     * 内存中的图片缓存，按位图字节数计，上限为可用内存的 1/8
     */
    private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapLruCache() {
            super((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
