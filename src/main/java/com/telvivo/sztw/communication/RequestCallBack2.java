package com.telvivo.sztw.communication;

import org.json.JSONObject;

/**
 * BaseFragment.dataGetRequest/dataPostRequest 的回调：请求前后各一次，结果分成功与失败
 */
public interface RequestCallBack2 {
    /**
     * 请求发出之前
     */
    void requestBefore();

    /**
     * key 为 1
     */
    void onSuccess(JSONObject root);

    /**
     * key 不为 1，或网络错误（key 为 -100）
     */
    void onFail(int key, String message);

    /**
     * 收到结果之后（先于 onSuccess/onFail）
     */
    void requestAfter();
}
