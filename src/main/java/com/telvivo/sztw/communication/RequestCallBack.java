package com.telvivo.sztw.communication;

import org.json.JSONObject;

/**
 * Communications 请求的回调，三个方法都在主线程调用
 */
public interface RequestCallBack {
    /**
     * 服务器返回了一个JSON对象（是否成功由调用者读取其中的key判断）
     */
    void onResponse(JSONObject response);

    /**
     * 网络错误、超时或返回内容不是JSON对象
     *
     * @param errorInfo 可直接提示给用户的错误说明
     */
    void onErrorResponse(String errorInfo);

    /**
     * 请求需要token但token为空，请求没有发出
     */
    void onUnLogin();
}
