/*
 * Sends every HTTP request of the app through the Volley queue from MyApplication, loads network
 * images through its ImageLoader, and hands multipart uploads to MultipartUpload. The request
 * methods differ only in how the token and parameters arrive. Each runs a token check, flattens
 * the parameters into an ordered string map and calls send, which chooses between query string and
 * form body by method. send then turns the raw answer into a JSONObject before calling back. Image
 * loads remember their pending ImageContainer on the ImageView and, per type, in sImageLoads, so a
 * recycled view or cancelRequest can drop them.
 */
package com.telvivo.sztw.communication;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.telvivo.sztw.R;
import com.telvivo.sztw.communication.uploadservice.MultipartUpload;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求（Volley）：所有接口请求、网络图片和文件上传都从这里发出。
 * <p>
 * 规则：GET 的参数按原样（String.valueOf，不再做 URL 编码）拼到地址后；POST 以表单
 * （application/x-www-form-urlencoded）发送；值为 null 的参数不发送。token 作为参数 token
 * 发送。需要 token 而 token 为空时不发请求，回调 onUnLogin。返回内容能解析成 JSON 对象就交给
 * onResponse（是否成功由调用者读 key 判断），网络错误、超时或内容不是 JSON 对象时回调
 * onErrorResponse。回调都在主线程。
 */
public class Communications {
    private static final String TAG = "Communications";
    /**
     * Per-attempt timeout for the retry policy set in send; since that policy allows no retry,
     * this is the whole wait before onErrorResponse.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * 头像
     */
    private static final int IMAGE_TYPE_HEAD = 1;

    /**
     * Pending image loads by their type (1 head portrait, 2 banner, 3 picture), so that
     * cancelRequest(type) drops them. Touched on the main thread only.
     */
    private static final Map<Object, Set<ImageLoader.ImageContainer>> sImageLoads =
            new HashMap<Object, Set<ImageLoader.ImageContainer>>();

    /**
     * Only static methods are used; no instance is ever made.
     */
    private Communications() {
    }

    /**
     * GET 请求，token 由调用者放在 params 中
     *
     * @param requestToken 为 true 时 params 中必须有非空的 token，否则回调 onUnLogin
     * @param params       查询参数，可为 null
     */
    public static void stringGetRequest(boolean requestToken, Map<String, ?> params, String url, String tag,
                                        RequestCallBack callBack) {
        // The token must already be inside params. A null token, or one whose toString is empty,
        // posts onUnLogin and sends nothing; a non-string token counts as present when its text is
        // non-empty.
        if (requestToken && (params == null || isEmpty(params.get("token")))) {
            postUnLogin(callBack);
            return;
        }
        // The token stays in params and is sent like any other parameter: in the query for GET.
        send(Request.Method.GET, url, toStringMap(params), tag, callBack);
    }

    /**
     * POST 表单请求，token 由调用者放在 params 中
     *
     * @param requestToken 为 true 时 params 中必须有非空的 token，否则回调 onUnLogin
     */
    public static void stringPostRequest(boolean requestToken, Map<String, ?> params, String url, String tag,
                                         RequestCallBack callBack) {
        // Same check as the GET variant; here the token ends up in the form body.
        if (requestToken && (params == null || isEmpty(params.get("token")))) {
            postUnLogin(callBack);
            return;
        }
        send(Request.Method.POST, url, toStringMap(params), tag, callBack);
    }

    /**
     * GET 请求，参数以名、值交替给出
     *
     * @param needToken      为 true 时把 token 作为参数 token 发送；token 为空时回调 onUnLogin
     * @param flag2          不影响请求（调用处的含义无从得知）
     * @param nameValuePairs 名1, 值1, 名2, 值2 ...
     */
    public static void stringRequestGet(boolean needToken, boolean flag2, String token, String url, String tag,
                                        RequestCallBack callBack, String... nameValuePairs) {
        if (needToken && TextUtils.isEmpty(token)) {
            postUnLogin(callBack);
            return;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (nameValuePairs != null) {
            // Stepping by two with i + 1 < length drops a trailing unpaired name, so ("page", "1",
            // "size") sends only page=1. Pairs with a null name or value are skipped, and a
            // repeated name keeps its last value.
            for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
                if (nameValuePairs[i] != null && nameValuePairs[i + 1] != null) {
                    params.put(nameValuePairs[i], nameValuePairs[i + 1]);
                }
            }
        }
        // Put last, but if a pair already used the name token, LinkedHashMap.put replaces that
        // value and keeps its original position in the query.
        if (needToken) {
            params.put("token", token);
        }
        send(Request.Method.GET, url, params, tag, callBack);
    }

    /**
     * 请求，token 单独给出
     *
     * @param needToken 为 true 时把 token 作为参数 token 发送；token 为空时回调 onUnLogin
     * @param flag2     不影响请求（调用处的含义无从得知）
     * @param method    Volley 的 Request.Method：POST/PUT/PATCH 以表单发送，其余拼到地址后
     */
    public static void stringRequestData(boolean needToken, boolean flag2, String token, Map<String, ?> params,
                                         String url, int method, String tag, RequestCallBack callBack) {
        if (needToken && TextUtils.isEmpty(token)) {
            postUnLogin(callBack);
            return;
        }
        // toStringMap always builds a new map, so adding the token here leaves the caller's map
        // unchanged; a token entry already in params is overwritten.
        Map<String, String> requestParams = toStringMap(params);
        if (needToken) {
            requestParams.put("token", token);
        }
        send(method, url, requestParams, tag, callBack);
    }

    /**
     * 不带 token 的请求
     *
     * @param method Volley 的 Request.Method
     */
    public static void stringRequestData(Map<String, ?> params, String url, int method, String tag,
                                         RequestCallBack callBack) {
        // needToken is false, so the empty-token branch cannot run and onUnLogin is never called
        // from this path.
        stringRequestData(false, false, null, params, url, method, tag, callBack);
    }

    /**
     * 后台以 multipart/form-data 上传：每个参数一个文本部分，每个文件一个名为 fileField 的文件部分。
     * 进度与结果通过 UploadServiceBroadcastReceiver 收到。
     */
    public static void uploadMultipart(Context context, String url, Map<String, ?> params, String fileField,
                                       List<String> filePaths) {
        // The returned id is only logged here; receivers see the same id in every broadcast for
        // this upload.
        String uploadId = new MultipartUpload(context, url, params, fileField, filePaths).start();
        LogUtil.LogI(TAG, "upload " + uploadId + " -> " + url);
    }

    /**
     * 加载网络图片，加载中和失败时显示该类型的默认图；url 为空时只显示默认图
     *
     * @param type 1 头像，2 横幅，3 图片；cancelRequest(type) 取消该类型未完成的加载
     */
    public static void setNetImage(String url, ImageView imageView, int type) {
        // Every type other than 1, including unknown values, gets the picture placeholder, used
        // both while loading and on failure. The boxed type becomes the key in sImageLoads.
        int placeholder = type == IMAGE_TYPE_HEAD ? R.mipmap.img_head_def : R.mipmap.img_image_def;
        loadImage(url, imageView, placeholder, placeholder, Integer.valueOf(type));
    }

    /**
     * 加载网络图片
     *
     * @param defaultImageResId 加载中显示的图，0 为保持当前图
     * @param errorImageResId   失败时显示的图，0 为保持当前图
     */
    public static void setNetImage(String url, ImageView imageView, int defaultImageResId, int errorImageResId) {
        // With no type tag the load is not recorded in sImageLoads, so cancelRequest cannot stop
        // it; only the view's next load cancels it.
        loadImage(url, imageView, defaultImageResId, errorImageResId, null);
    }

    /**
     * 取消带有 tag 的请求；tag 为图片类型（1、2、3）时也取消该类型未完成的图片加载。tag 为 null 时不做任何事
     * tag 按 equals 比较：请求常以 getClass().getSimpleName() 为 tag，取消时用的是常量字符串
     */
    public static void cancelRequest(final Object tag) {
        if (tag == null) {
            return;
        }
        RequestQueue queue = MyApplication.getRequestQueue();
        if (queue != null) {
            // Volley requests are matched by equals on their tag, so a tag must equal the one
            // passed to send, not merely look like it.
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return tag.equals(request.getTag());
                }
            });
        }
        // sImageLoads is keyed by the boxed Integer from setNetImage, so cancelRequest(1) matches
        // type 1 while a String "1" does not. The whole set is removed after its loads are
        // cancelled.
        Set<ImageLoader.ImageContainer> loads = sImageLoads.remove(tag);
        if (loads != null) {
            for (ImageLoader.ImageContainer container : loads) {
                container.cancelRequest();
            }
        }
    }

    private static void send(int method, String url, final Map<String, String> params, Object tag,
                             final RequestCallBack callBack) {
        // Only these three methods carry a form body; GET, DELETE, HEAD and the rest put
        // parameters into the URL.
        final boolean inBody = method == Request.Method.POST || method == Request.Method.PUT
                || method == Request.Method.PATCH;
        String requestUrl = inBody ? url : appendQuery(url, params);
        LogUtil.LogI(TAG, "request " + method + " " + requestUrl + (inBody ? " " + params : ""));

        // For query methods the body map is null, so FormRequest sends no body.
        FormRequest request = new FormRequest(method, requestUrl, inBody ? params : null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        // A body that is not a JSON object, such as an array, HTML or an empty
                        // string, is reported through onErrorResponse with the parse-error
                        // message.
                        JSONObject json = parseObject(body);
                        if (json != null) {
                            callBack.onResponse(json);
                        } else {
                            callBack.onErrorResponse("数据解析错误");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A server answer that is still a JSON object (an error status with a body) goes
                // to onResponse: the caller reads its key.
                NetworkResponse response = error.networkResponse;
                // decode uses the charset from the error response's headers, as for a normal
                // answer.
                JSONObject json = response != null && response.data != null
                        ? parseObject(decode(response)) : null;
                if (json != null) {
                    callBack.onResponse(json);
                } else {
                    callBack.onErrorResponse(describe(error));
                }
            }
        });
        request.setTag(tag);
        // Volley's cache is skipped, so each call reaches the server.
        request.setShouldCache(false);
        // No retry: a repeated POST could, for example, order twice.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        MyApplication.getRequestQueue().add(request);
    }

    private static void postUnLogin(final RequestCallBack callBack) {
        // Asynchronous like every other answer, so a loading dialog shown just before is already
        // added when the callback dismisses it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onUnLogin();
            }
        });
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().length() == 0;
    }

    private static Map<String, String> toStringMap(Map<String, ?> params) {
        // LinkedHashMap keeps the caller's iteration order, which becomes the query order;
        // String.valueOf turns numbers and other objects into text.
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    result.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return result;
    }

    /**
     * Query values go in as given: callers that send free text encode it themselves.
     */
    private static String appendQuery(String url, Map<String, String> params) {
        // With no parameters the URL is returned unchanged, without adding a question mark.
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first separator depends on the URL. For example, list with a=1 and b=2 gives
            // list?a=1&b=2, list?x=0 gives list?x=0&a=1&b=2, and list? gives list?a=1&b=2.
            if (!first) {
                builder.append('&');
            } else if (url.indexOf('?') < 0) {
                builder.append('?');
            } else if (!url.endsWith("?") && !url.endsWith("&")) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
            first = false;
        }
        return builder.toString();
    }

    private static JSONObject parseObject(String body) {
        if (body == null) {
            return null;
        }
        try {
            // Surrounding whitespace is trimmed first. Anything that does not parse as an object,
            // a JSON array included, yields null.
            return new JSONObject(body.trim());
        } catch (JSONException e) {
            return null;
        }
    }

    private static String decode(NetworkResponse response) {
        try {
            // parseCharset reads the charset from Content-Type, with UTF-8 as the default; an
            // unknown charset name falls back to the platform default.
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }

    private static String describe(VolleyError error) {
        // The order of tests matters: in Volley, NoConnectionError is a subclass of NetworkError,
        // so it is tested first to get its own message. A ServerError with a response includes its
        // status, for example 500.
        if (error instanceof TimeoutError) {
            return "网络请求超时，请稍后再试";
        } else if (error instanceof NoConnectionError) {
            return "网络连接失败，请检查网络";
        } else if (error instanceof AuthFailureError) {
            return "身份验证失败";
        } else if (error instanceof ServerError) {
            return error.networkResponse != null
                    ? "服务器错误（" + error.networkResponse.statusCode + "）" : "服务器错误";
        } else if (error instanceof NetworkError) {
            return "网络错误，请稍后再试";
        } else if (error instanceof ParseError) {
            return "数据解析错误";
        }
        return "请求失败，请稍后再试";
    }

    private static void loadImage(String url, final ImageView imageView, final int defaultImageResId,
                                  final int errorImageResId, final Object typeTag) {
        if (imageView == null) {
            return;
        }
        // A recycled view drops the load it was waiting for, so an old answer cannot land on it.
        Object previous = imageView.getTag(R.id.net_image_container);
        if (previous instanceof ImageLoader.ImageContainer) {
            ImageLoader.ImageContainer container = (ImageLoader.ImageContainer) previous;
            container.cancelRequest();
            forget(container);
        }
        // The tag is cleared at once, so the empty-url path and a cache hit leave no stale
        // container on the view.
        imageView.setTag(R.id.net_image_container, null);

        if (TextUtils.isEmpty(url)) {
            if (defaultImageResId != 0) {
                imageView.setImageResource(defaultImageResId);
            }
            return;
        }

        // A one-slot array lets the listener, created before get returns, reach the container that
        // is assigned afterwards.
        final ImageLoader.ImageContainer[] pending = new ImageLoader.ImageContainer[1];
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader calls onResponse once from inside get, with a null bitmap
                // while the image is still loading, and again when the bitmap arrives. The null
                // case shows the default image.
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    finished(imageView, response);
                } else if (defaultImageResId != 0) {
                    imageView.setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    imageView.setImageResource(errorImageResId);
                }
                if (pending[0] != null) {
                    finished(imageView, pending[0]);
                }
            }
        };
        // Screen width and height are passed as the maximum size, so a large image is decoded
        // scaled down to fit the screen.
        DisplayMetrics metrics = imageView.getResources().getDisplayMetrics();
        ImageLoader.ImageContainer container = MyApplication.getImageLoader().get(url, listener,
                metrics.widthPixels, metrics.heightPixels);
        // On a cache hit the listener has already set the bitmap, so there is nothing to track.
        if (container.getBitmap() == null) {
            // Still loading: remember it for cancelRequest(type) and for the view's next load.
            pending[0] = container;
            imageView.setTag(R.id.net_image_container, container);
            if (typeTag != null) {
                Set<ImageLoader.ImageContainer> loads = sImageLoads.get(typeTag);
                if (loads == null) {
                    loads = new HashSet<ImageLoader.ImageContainer>();
                    sImageLoads.put(typeTag, loads);
                }
                loads.add(container);
            }
        }
    }

    private static void finished(ImageView imageView, ImageLoader.ImageContainer container) {
        // The tag is compared by identity. If the view has started another load since, its tag
        // points to the newer container and is kept.
        if (imageView.getTag(R.id.net_image_container) == container) {
            imageView.setTag(R.id.net_image_container, null);
        }
        forget(container);
    }

    private static void forget(ImageLoader.ImageContainer container) {
        // A container could sit under any type key, so every set is scanned; sets left empty stay
        // in the map.
        for (Set<ImageLoader.ImageContainer> loads : sImageLoads.values()) {
            loads.remove(container);
        }
    }

    /**
     * 表单请求：POST 的参数放在请求体中；返回内容按响应头的字符集（默认 UTF-8）解码
     */
    private static class FormRequest extends StringRequest {
        /**
         * Null for query methods; set only when send puts parameters in the body.
         */
        private final Map<String, String> mBodyParams;

        FormRequest(int method, String url, Map<String, String> bodyParams, Response.Listener<String> listener,
                    Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            mBodyParams = bodyParams;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Volley form-encodes this map as the request body; a null map means no body.
            return mBodyParams;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The body is decoded with the response's charset, default UTF-8; cache headers are
            // still parsed even though send disables caching.
            return Response.success(decode(response), HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
