/*
 * Runs the login screen, which signs in either with phone and password or through QQ, WeChat or
 * Sina authorization via the Umeng SDK. Password login goes onClick → login, and social login goes
 * onClick → doAuth → thirdLogin. Both post to the server and, on a success key, pass the returned
 * token to getPersonalInfo, which fetches the profile, stores it with saveUserCache and finishes
 * the hosting activity. The progress dialog opened before each login request stays up across the
 * chained profile request. It is dismissed on every failure branch or once the profile response
 * arrives.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.ForgetPwdActivity;
import com.telvivo.sztw.activity.RegisterActivity;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.model.UserInfoVO;
import com.telvivo.sztw.other.umeng.UmengSocialUtil;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment {
    private static final String TAG = "LoginFragment";
    /**
     * Read as a phone number by login; together with mPwd it is bound in initView and read only
     * when the login button is clicked.
     */
    private EditText mAccount;
    private EditText mPwd;

    /**
     * No intent extras are read; the login screen needs no arguments.
     */
    @Override
    protected void getIntentData() {

    }

    /**
     * Routes the login, register and forgot-password widgets to this fragment's onClick and keeps
     * the two input fields for login to read later.
     */
    @Override
    protected void initView(View rootView) {
        Button btn_login = (Button) rootView.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        TextView tv_register = (TextView) rootView.findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);
        TextView tv_forgetPwd = (TextView) rootView.findViewById(R.id.tv_forgetPwd);
        tv_forgetPwd.setOnClickListener(this);
        mAccount = (EditText) rootView.findViewById(R.id.et_account);
        mPwd = (EditText) rootView.findViewById(R.id.et_pwd);

    }

    @Override
    protected void loadData() {

    }

    /**
     * Uses getView(), so it only works once the fragment's view exists; the three social icons
     * feed doAuth through onClick.
     */
    @Override
    protected void setListener() {

        getView().findViewById(R.id.qq).setOnClickListener(this);
        getView().findViewById(R.id.wx).setOnClickListener(this);
        getView().findViewById(R.id.sina).setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is handed to the base class in place of the container, and the view
        // shown is whatever BaseFragment.onCreateView returns.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_login, container, false);
        return super.onCreateView(inflater, view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then the click is dispatched by view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.qq:

                doAuth(com.umeng.socialize.bean.SHARE_MEDIA.QQ);
                break;
            case R.id.wx:

                doAuth(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN);
                break;
            case R.id.sina:

                doAuth(SHARE_MEDIA.SINA);
                break;
            case R.id.btn_login:
                // Field text is read at click time and validated inside login, so empty input
                // reaches login and is rejected there.
                login(mAccount.getText().toString(),mPwd.getText().toString());
                break;
            case R.id.tv_forgetPwd:
                Intent intent = new Intent(getActivity(), ForgetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_register:
                Intent intent1 = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the Umeng share API so it receives the outcome of the
        // authorization screen launched from doAuth.
        MyApplication.getUMShareAPI().onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Works in two steps: authorize with the platform and keep its access_token, then request the
     * user's profile. After both, thirdLogin is called with the avatar URL and screen name; any
     * platform other than QQ or WeChat is sent as type "3".
     */
    private void doAuth(com.umeng.socialize.bean.SHARE_MEDIA platform) {
        UmengSocialUtil.doAuth(getActivity(), platform, new UMAuthListener() {
            @Override
            public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA share_media, int i, Map<String, String> map) {

                LogUtil.LogD(map.keySet().toString());
                getBaseActivity().showTost("授权完成", Toast.LENGTH_SHORT);
                // Declared final because the nested profile callback uses it after this callback
                // returns.
                final String access_token = map.get("access_token");
                UmengSocialUtil.getPlatformInfo(getActivity(), share_media, new UMAuthListener() {
                    @Override
                    public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA share_media, int i, Map<String, String> map) {

                        LogUtil.LogD(map.toString());
                        // Calling toString on the map values means a profile missing either key
                        // ends this callback with an exception, and thirdLogin is not called.
                        String head_img = map.get("profile_image_url").toString();
                        String nickname = map.get("screen_name").toString();
                        // Platform type: 1 QQ, 2 WeChat, 3 Weibo.
                        thirdLogin(share_media == SHARE_MEDIA.QQ ? "1" : share_media == SHARE_MEDIA.WEIXIN ? "2" : "3", access_token, head_img, nickname);
                    }

                    @Override
                    public void onError(com.umeng.socialize.bean.SHARE_MEDIA share_media, int i, Throwable throwable) {

                        getBaseActivity().showTost("获取信息失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA share_media, int i) {

                        getBaseActivity().showTost("获取信息取消", Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void onError(com.umeng.socialize.bean.SHARE_MEDIA share_media, int i, Throwable throwable) {

                getBaseActivity().showTost("授权失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA share_media, int i) {

                getBaseActivity().showTost("授权取消", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Posts the platform token as third_id along with the platform type, avatar, name and device
     * id; device_type is fixed at "2". The response key is compared as a string: "1" or "1010"
     * continues to getPersonalInfo with the returned token, and any other key closes the dialog
     * and shows a message.
     */
    private void thirdLogin(String type, String access_token, String head_pic, String userName){
        getBaseActivity().showProgress(TAG);
        HashMap<String,Object> params = new HashMap<>();
        params.put("third_id",access_token);
        params.put("type",type);
        params.put("head_pic",head_pic);
        params.put("userName",userName);
        params.put("device_id",Utils.getDeviceId(getActivity()));
        params.put("device_type","2");
        Communications.stringRequestData(params, "https://shop.example:8989/third_login", Request.Method.POST, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                String key = JSONUtil.getString(response,"key");
                if (!key .equals("1") && !key .equals("1010") ){
                    getBaseActivity().dismissProgerss();
                    // The string key is read again as an int to look up the message. For example,
                    // key 1009 gives the user-not-found text, and an unmapped key shows an empty
                    // toast.
                    OtherUtil.showToast(getActivity(), getLoginStatus(JSONUtil.getInt(response, "key")));
                }else{
                    String token = JSONUtil.getString(response, "token");
                    // The progress dialog is left open here; getPersonalInfo closes it when its
                    // own request ends.
                    getPersonalInfo(token);
                }

            }

            @Override
            public void onErrorResponse(String errorInfo) {
                getBaseActivity().dismissProgerss();
                // A network error always closes the dialog, but a toast appears only when the
                // error text is non-empty.
                if (!Utils.isEmpty(errorInfo))
                getBaseActivity().showTost(errorInfo,Toast.LENGTH_SHORT);
            }

            @Override
            public void onUnLogin() {

            }
        });
    }

    /**
     * Checks that the phone number is non-empty and passes Utils.isMobileNO, and that the password
     * passes Utils.isPasswordCorrect, before posting. Here the success keys are the ints 999 and
     * 1010, not the "1" used by thirdLogin. Any other key, for example 1011, shows its mapped
     * message (wrong password) and closes the dialog.
     */
    private void login(String phone,String pwd){
        boolean isPhoneCorrect = !TextUtils.isEmpty(phone) && Utils.isMobileNO(phone);
        boolean isPwdCorrect = !TextUtils.isEmpty(phone) && Utils.isPasswordCorrect(pwd);

        if (isPhoneCorrect && isPwdCorrect) {
            Map<String, Object> params = new HashMap<>();
            params.put("mobile", phone);
            params.put("password", pwd);
            params.put("device_id",Utils.getDeviceId(getActivity()));
            params.put("device_type","2");
            getBaseActivity().showProgress(TAG);
            Communications.stringRequestData(false, false, null, params, "https://shop.example:8989/app_login", Request.Method.POST, TAG,
                    new RequestCallBack() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtil.LogE(TAG, "response key-->" + JSONUtil.getInt(response, "key"));
                            int key = JSONUtil.getInt(response, "key");
                            // Only 999 and 1010 lead on to the profile request; every other key
                            // ends the login attempt here.
                            if (key != 999 && key != 1010){
                                OtherUtil.showToast(getActivity(), getLoginStatus(JSONUtil.getInt(response, "key")));
                                LogUtil.LogE(TAG,"error-------->"+ getLoginStatus(JSONUtil.getInt(response, "key")));
                                getBaseActivity().dismissProgerss();

                            }else{
                                String token = JSONUtil.getString(response, "token");
                                getPersonalInfo(token);
                            }

                        }

                        @Override
                        public void onErrorResponse(String errorInfo) {
                            OtherUtil.showToast(getActivity(), errorInfo);
                            getBaseActivity().dismissProgerss();
                        }

                        @Override
                        public void onUnLogin() {

                        }
                    });

        } else {
            // The phone check decides which message shows, so when both inputs are bad only the
            // phone-number message appears.
            if (isPhoneCorrect)
                OtherUtil.showToast(getActivity(), "密码格式不正确");
            else
                OtherUtil.showToast(getActivity(), "手机号码不正确");
        }
    }

    /**
     * Fetches the user profile with the token. A key of 1 caches the token and profile and
     * finishes the hosting activity; any other key shows the server's message. The dialog is
     * dismissed after either branch and on network error.
     */
    private void getPersonalInfo(final String token) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        Communications.stringGetRequest(true, params, "https://shop.example:8989/user/get_user_info", TAG,
                new RequestCallBack() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.LogE(TAG, "response2-->" + response.toString());
                        if (JSONUtil.getInt(response, "key") == 1) {
                            LogUtil.LogD(TAG, response.toString());
                            JSONObject data = JSONUtil.getJSONObject(response, "data");
                            saveUserCache(token, data);
                            // Closes the hosting activity only after the cache is written, so
                            // screens resumed next can read MyApplication.userInfo and the saved
                            // token.
                            getActivity().finish();
                        } else {

                            getBaseActivity().showTost(JSONUtil.getString(response, "message"), Toast.LENGTH_SHORT);
                        }
                        getBaseActivity().dismissProgerss();

                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
                        getBaseActivity().dismissProgerss();

                    }

                    @Override
                    public void onUnLogin() {

                    }
                });
    }

    /**
     * Parses the profile into the shared static MyApplication.userInfo and saves the token and raw
     * profile JSON in preferences. MallFragment reads both: the token gates the cart button, and
     * userInfo supplies the cart badge count.
     */
    private void saveUserCache(String token, JSONObject data) {
        MyApplication.userInfo = JSONUtil.fromJson(data.toString(), UserInfoVO.class);
        PreferencesUtils.putString(getActivity(), PreferencesUtils.KEY_TOKEN, token);
        PreferencesUtils.putString(getActivity(), PreferencesUtils.KEY_USER_INFO, data.toString());
    }

    /**
     * Maps server codes to user-facing text: 1002 wrong phone number, 1009 user not found, 1011
     * wrong password. Every other code returns an empty string.
     */
    private String getLoginStatus(int code) {
        String status = "";
        switch (code) {
            case 1002:
                status = "手机号错误";
                break;
            case 1009:
                status = "用户不存在";
                break;
            case 1011:
                status = "密码不正确";
                break;
        }
        return status;
    }
}
