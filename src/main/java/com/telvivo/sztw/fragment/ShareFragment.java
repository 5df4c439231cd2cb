/*
 * Shows five share buttons and fetches the share content from the server when the fragment loads
 * its data. A successful response is parsed into mshareInfo. Each button's share method reads the
 * title, content and link from that field and passes them to UmengSocialUtil.socialShare, together
 * with a target platform. A click made before that field is filled starts another fetch instead of
 * sharing. The progress dialog and the network request both carry TAG, so onDestroy can cancel the
 * request by that tag.
 */
package com.telvivo.sztw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.ShareInfoVO;
import com.telvivo.sztw.other.umeng.UmengSocialUtil;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 分享好友界面
 */
public class ShareFragment extends BaseFragment{

    /**
     * Serves as both the progress key and the request tag, which ties the request started in
     * getShareInfo to the cancellation in onDestroy.
     */
    private static final String TAG = "ShareFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with attachToRoot false, because the fragment framework attaches the returned
        // view to the container itself.
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    protected void initView(View rootView) {
        setHasOptionsMenu(true);
        // All five buttons route to this fragment's onClick, which chooses the target platform by
        // view id.
        rootView.findViewById(R.id.qq).setOnClickListener(this);
        rootView.findViewById(R.id.wxq).setOnClickListener(this);
        rootView.findViewById(R.id.wx).setOnClickListener(this);
        rootView.findViewById(R.id.qzone).setOnClickListener(this);
        rootView.findViewById(R.id.sina).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        getShareInfo();
    }

    /**
     * 获取分享信息
     */
    private void getShareInfo() {
        // Every request shows a progress dialog; both onResponse and onErrorResponse dismiss it
        // before handling the result.
        getBaseActivity().showProgress(TAG);
        // 创建请求参数
        HashMap<String, Object> params = new HashMap<>();
        // The stored login token and a fixed device_type value of "2" are sent as GET parameters.
        params.put("token", PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
        params.put("device_type", "2");
        String url = "https://api.example:8989/user/invite_user";
        // 请求接口
        Communications.stringGetRequest(false,params, url , TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                getBaseActivity().dismissProgerss();
                // A "key" of 1 marks success; any other value shows the failure toast and leaves
                // mshareInfo as it was.
                int key = JSONUtil.getInt(response, "key");
                if (key == 1) {
                    JSONObject jsonData = JSONUtil.getJSONObject(response, "data");
                    // The "data" object is turned back into a JSON string and then mapped onto
                    // ShareInfoVO, which fills the field every share method reads.
                    mshareInfo = JSONUtil.fromJson(jsonData.toString(), ShareInfoVO.class);
                } else {
                    String message = JSONUtil.getString(response, "message");
                    getBaseActivity().showTost("沒有获取到分享信息，请稍后再试", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                getBaseActivity().dismissProgerss();
                // A transport failure also leaves mshareInfo unchanged, so the next button tap
                // triggers a fresh fetch.
                getBaseActivity().showTost("沒有获取到分享信息，请稍后再试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onUnLogin() {

            }
        });
    }

    /**
     * Stays null until a fetch succeeds. onClick checks it before any share method dereferences
     * its getters.
     */
    private ShareInfoVO mshareInfo;
    @Override
    public void onClick(View v) {
        // For example, if the user taps QQ while the first request is still pending, mshareInfo is
        // null, so a second request starts and nothing is shared. After a successful response, a
        // second tap on QQ performs the share.
        if (mshareInfo ==null){
            getShareInfo();
            return;
        }
        // Reached only when share info is present, so the base class sees clicks only from taps
        // that go on to share.
        super.onClick(v);
        // Each button id selects one SHARE_MEDIA target: qq→QQ, wx→WEIXIN, sina→SINA,
        // wxq→WEIXIN_CIRCLE, qzone→QZONE.
        switch (v.getId()){
            case R.id.qq:
                qqShare();
                break;
            case R.id.wx:
                wxHyShare();
                break;
            case R.id.sina:
                sinaShare();
                break;
            case R.id.wxq:
                wxPyqShare();
                break;
            case R.id.qzone:
                qqZoneShare();
                break;
        }
    }

    /**
     * QQ空间
     */
    private void qqZoneShare(){
        // The five share methods differ only in their SHARE_MEDIA value. Each listener shows a
        // toast on success and does nothing on error or cancel.
        UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.QZONE
                , mshareInfo.getTitle(),mshareInfo.getContent(),mshareInfo.getUrl()
                ,new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        getBaseActivity().showTost("分享成功",Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
    }

    /**
     * QQ好友分享
     */
    private void qqShare(){
        // Sends the same title, content and link as every other target, here to QQ.
        UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.QQ
                , mshareInfo.getTitle(),mshareInfo.getContent(),mshareInfo.getUrl()
                ,new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        getBaseActivity().showTost("分享成功",Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
    }

    /**
     * 微信朋友圈分享
     */
    private void wxPyqShare(){
        // Shares to WEIXIN_CIRCLE using the fetched title, content and link.
        UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE
                , mshareInfo.getTitle(),mshareInfo.getContent(),mshareInfo.getUrl()
                ,new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        getBaseActivity().showTost("分享成功",Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
    }

    /**
     * 微信好友分享
     */
    private void wxHyShare(){
        // Shares to WEIXIN using the fetched title, content and link.
        UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.WEIXIN
                , mshareInfo.getTitle(),mshareInfo.getContent(),mshareInfo.getUrl()
                ,new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        getBaseActivity().showTost("分享成功",Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
    }

    /**
     * 新浪微博分享
     */
    private void sinaShare(){
        // Shares to SINA using the fetched title, content and link.
        UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.SINA
                , mshareInfo.getTitle(),mshareInfo.getContent(),mshareInfo.getUrl()
                ,new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        getBaseActivity().showTost("分享成功",Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under TAG once the fragment is destroyed.
        Communications.cancelRequest(TAG);
    }
}
