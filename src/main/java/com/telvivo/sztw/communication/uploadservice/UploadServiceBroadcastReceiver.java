/*
 * Base receiver for the upload status broadcasts sent by MultipartUpload. onReceive checks the
 * action and dispatches on the status extra to one of the three abstract callbacks that subclasses
 * implement. The mRegistered flag makes register and unregister safe to call more than once on one
 * instance.
 */
package com.telvivo.sztw.communication.uploadservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 接收 Communications.uploadMultipart 上传的进度与结果。在 onResume 中 register，
 * 在 onDestroy 中 unregister；三个回调都在主线程调用。
 */
public abstract class UploadServiceBroadcastReceiver extends BroadcastReceiver {
    /**
     * Appended to the package name in getAction, so sender and receiver build the same action
     * string.
     */
    static final String ACTION_SUFFIX = ".uploadservice.status";
    static final String EXTRA_UPLOAD_ID = "uploadId";
    static final String EXTRA_STATUS = "status";
    static final String EXTRA_PROGRESS = "progress";
    static final String EXTRA_RESPONSE_CODE = "responseCode";
    static final String EXTRA_RESPONSE_BODY = "responseBody";
    static final String EXTRA_ERROR = "error";

    /**
     * A missing status extra reads as 0, which matches none of these and is ignored.
     */
    static final int STATUS_IN_PROGRESS = 1;
    static final int STATUS_COMPLETED = 2;
    static final int STATUS_ERROR = 3;

    private boolean mRegistered;

    /**
     * 上传状态广播的 action，只在本应用内使用
     */
    static String getAction(Context context) {
        return context.getPackageName() + ACTION_SUFFIX;
    }

    /**
     * 开始接收；已注册时不重复注册
     */
    public void register(Context context) {
        if (mRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(getAction(context));
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts
        // from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        mRegistered = true;
    }

    /**
     * 停止接收；未注册时不做任何事
     */
    public void unregister(Context context) {
        if (!mRegistered) {
            return;
        }
        // The flag is cleared before the call, so register works again even if unregistering
        // throws.
        mRegistered = false;
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // Registered with another context that is already gone; nothing is left to remove.
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked again because the receiver could be registered with a wider filter
        // by a subclass or caller.
        if (intent == null || !getAction(context).equals(intent.getAction())) {
            return;
        }
        String uploadId = intent.getStringExtra(EXTRA_UPLOAD_ID);
        switch (intent.getIntExtra(EXTRA_STATUS, 0)) {
            case STATUS_IN_PROGRESS:
                onProgress(uploadId, intent.getIntExtra(EXTRA_PROGRESS, 0));
                break;
            case STATUS_COMPLETED:
                // A missing response code reads as 0 and a missing body as null.
                onCompleted(uploadId, intent.getIntExtra(EXTRA_RESPONSE_CODE, 0),
                        intent.getStringExtra(EXTRA_RESPONSE_BODY));
                break;
            case STATUS_ERROR:
                // A missing or non-Exception extra is replaced by a generic Exception, so onError
                // never receives null.
                Exception exception = (Exception) intent.getSerializableExtra(EXTRA_ERROR);
                onError(uploadId, exception != null ? exception : new Exception("upload failed"));
                break;
            default:
                break;
        }
    }

    /**
     * @param progress 已发送的百分比，0-100
     */
    public abstract void onProgress(String uploadId, int progress);

    public abstract void onError(String uploadId, Exception exception);

    /**
     * @param serverResponseCode    HTTP 状态码
     * @param serverResponseMessage 服务器返回的内容
     */
    public abstract void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage);
}
