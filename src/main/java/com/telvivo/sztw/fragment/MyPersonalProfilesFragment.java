/*
 * Shows the signed-in user's profile (avatar, name, masked phone, gender, signature and level)
 * from the shared MyApplication.userInfo and lets the user change it. Clicks on the profile rows
 * open a photo picker, an editor activity or a gender wheel. Their results come back through
 * onActivityResult, which either crops and uploads an avatar via changeHead or sends one text
 * field via updateProfile. On success both requests patch MyApplication.userInfo, serialize it
 * with Gson and write it to preferences so the cached copy matches the server. Requests carry TAG
 * so that onDestroy can cancel them.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.ForgetPwdActivity;
import com.telvivo.sztw.activity.LoginActivity;
import com.telvivo.sztw.activity.SignatureActivity;
import com.telvivo.sztw.activity.UserNameActivity;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.model.UserInfoVO;
import com.telvivo.sztw.util.ImageUtils;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.DialogFactory;
import com.telvivo.sztw.widget.wheeltime.CityMain;
import com.telvivo.sztw.widget.wheeltime.EmotionMain;
import com.telvivo.sztw.widget.wheeltime.OnOkSelectorListener;
import com.telvivo.sztw.widget.wheeltime.WheelMain;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyPersonalProfilesFragment extends BaseFragment {
    private static final String TAG = "MyPersonalProfilesFragment";
    private ImageView mImageView; //头像
    private TextView mUserName; //用户名
    private TextView phone; //手机
    private TextView mGender; //性别
    private TextView mSign; //签名
    private TextView level;

    /**
     * Local file path of the most recently picked image; it is assigned in cases 4 and 3 of
     * onActivityResult and read nowhere else in this class.
     */
    private String header_path;
    private static final int REQUEST_NEW_USER_NAME = 1;
    private static final int REQUEST_NEW_SIGNATURE = 2;
    /**
     * URI of the image to crop, set by the photo-pop callback in onClick or built from the picked
     * path in case 4; case 3 queries it through the content resolver.
     */
    private Uri mPhotoUri = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //将根布局转换为ViewGroup
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_personal_profiles, container, false);
        // The layout is inflated with attachToRoot false and handed to the base class as its
        // container argument; the view returned is whatever the base class returns.
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void initView(View view) {
        mImageView = (ImageView) view.findViewById(R.id.iv_head_portrait);
        mUserName = (TextView) view.findViewById(R.id.name);
        phone = (TextView) view.findViewById(R.id.phone);
        mGender = (TextView) view.findViewById(R.id.gender);
        mSign = (TextView) view.findViewById(R.id.sign);
        level = (TextView) view.findViewById(R.id.level);
        // Fields are filled only when the shared user info is present; otherwise the views keep
        // their layout defaults.
        UserInfoVO userInfo = MyApplication.userInfo;
        if (null != userInfo) {
            String user_pic = userInfo.getUser_pic();
            Communications.setNetImage(user_pic, mImageView, 1);
            mUserName.setText(userInfo.getUsername());
            String telephone = userInfo.getTelephone();
            // The phone number is shown only in masked form, through
            // Utils.replacePhoneWithAsterisk.
            phone.setText(Utils.replacePhoneWithAsterisk(telephone));
            int sex = userInfo.getSex();
            // Sex 1 shows as male; any other value, including 2, shows as female.
            mGender.setText(sex == 1 ? "男" : "女");
            mSign.setText(userInfo.getSignature());
            String[] levels = getResources().getStringArray(R.array.level);
            // Level is 1-based: level 1 selects the first entry of R.array.level, and level 3
            // selects the third.
            level.setText(levels[userInfo.getLevel() - 1]);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setListener() {
        // getView() must already return the fragment's view here; each profile row routes its
        // clicks to onClick.
        getView().findViewById(R.id.user_header).setOnClickListener(this);
        getView().findViewById(R.id.user_name).setOnClickListener(this);
        getView().findViewById(R.id.user_gender).setOnClickListener(this);
        getView().findViewById(R.id.user_sign).setOnClickListener(this);
        getView().findViewById(R.id.user_pwd).setOnClickListener(this);

    }


    /**
     * 修改头像
     *
     * @param base64String
     */
    private void changeHead(String base64String) {
        // Each of the three callbacks below dismisses this progress, so every outcome removes it.
        getBaseActivity().showProgress(TAG);
        Map<String, Object> params = new HashMap<>();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);

        // The cropped bitmap is sent as a Base64 string under "file", and the stored login token
        // is passed to the request helper.
        params.put("file", base64String);
        String url = "https://api.example:8989/user/head";
        Communications.stringRequestData(true, false, token, params, url, Request.Method.POST, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                String key = JSONUtil.getString(response, "key");
                // Here the response "key" is compared as a string: "1" means success, "0" means
                // the user does not exist, and anything else shows the server's "message".
                if (key.equals("1")) {//修改成功
                    getBaseActivity().showTost("头像修改成功", Toast.LENGTH_SHORT);
                    // The server returns a relative path in "data". It is prefixed with the host
                    // to form the full avatar URL, which is used both for the cached user info and
                    // for reloading the image.
                    String headerUrl = JSONUtil.getString(response, "data");

                    //把新的用户信息写回SP
                    MyApplication.userInfo.setUser_pic("https://api.example:8989" + headerUrl);
                    String json = JSONUtil.getGson().toJson(MyApplication.userInfo);
                    PreferencesUtils.putString(getActivity(), PreferencesUtils.KEY_USER_INFO, json);
                    // Marks the shared user info as changed so other code that checks this flag
                    // can refresh.
                    MyApplication.needRefreshUserInfo = true;
                    //加载新头像
                    String user_pic_url = "https://api.example:8989" + headerUrl;
                    Communications.setNetImage(user_pic_url, mImageView, 1);
                } else if (key.equals("0")) {//用户不存在
                    getBaseActivity().showTost("用户不存在", Toast.LENGTH_SHORT);
                } else {
                    String msg = JSONUtil.getString(response, "message");
                    getBaseActivity().showTost(msg, Toast.LENGTH_SHORT);
                }
                getBaseActivity().dismissProgerss();
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                getBaseActivity().dismissProgerss();
                // Empty error text only dismisses the progress; no toast is shown.
                if (!Utils.isEmpty(errorInfo)) {
                    getBaseActivity().showTost(errorInfo, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onUnLogin() {
                getBaseActivity().dismissProgerss();
                // On a login failure the user is prompted with a snackbar rather than sent to the
                // login screen.
                getBaseActivity().showLoginSnackbar();
            }
        });
    }

    //type {1:个性签名 ; 2:性别 ; 3:用户名}
    public void updateProfile(final String type, final String newProfile) {
        // Sends one profile field change. For type "2", newProfile is the sex code "1" or "2"; for
        // names and signatures it is the display text itself.
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        String url = "https://api.example:8989/user/update_user_info";
        Map<String, Object> params = new HashMap<>();
        params.put("param", newProfile);
        params.put("type", type);
        Communications.stringRequestData(true, false, token, params, url, Request.Method.POST, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.LogE(TAG, "json text---->" + response.toString());
                // Unlike changeHead, key is read as an int here, and only 1 counts as success.
                int key = JSONUtil.getInt(response, "key");
                if (key == 1) {
                    OtherUtil.showToast(getActivity(), "保存成功");
                    // filed names the UserInfoVO field to patch; it stays null for an unknown
                    // type, which skips the write-back.
                    String filed = null;
                    if (type.equals("3")) {
                        mUserName.setText(newProfile);
                        filed = "username";
                    } else if (type.equals("2")) {
                        mGender.setText(newProfile.equals("1") ? "男" : "女");
                        filed = "sex";
                    } else if (type.equals("1")) {
                        mSign.setText(newProfile);
                        filed = "signature";
                    }
                    if (!TextUtils.isEmpty(filed)) {
                        Object object = newProfile;
                        try {
                            // The sex field is stored as an Integer, so "2" becomes 2; if parsing
                            // fails, the raw string is kept and the error is logged. The other
                            // fields stay strings.
                            object = filed.equals("sex") ? Integer.parseInt(newProfile) : newProfile;
                        } catch (NumberFormatException e) {
                            LogUtil.LogE(TAG, "转换 String 为 Integer 失败");
                            e.printStackTrace();
                        }
                        //把新的用户信息写回SP
                        UserInfoVO.setFiled(MyApplication.userInfo, filed, object);
                        LogUtil.LogE(TAG, "newnewProfile-->" + MyApplication.userInfo.getUsername());
                        String json = JSONUtil.getGson().toJson(MyApplication.userInfo);
                        LogUtil.LogE(TAG, "new json-->" + json);
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.KEY_USER_INFO, json);
                    }
                } else {
                    OtherUtil.showToast(getActivity(), "请重新保存");
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                LogUtil.LogE(TAG, "onErrorResponse---->" + errorInfo);
                OtherUtil.showToast(getActivity(), errorInfo);
            }

            @Override
            public void onUnLogin() {
                LogUtil.LogE(TAG, "updateProfile" + "--onUnLogin");
                // Unlike changeHead, a login failure here opens the login activity directly.
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; cancelled or failed results go straight to the base
        // class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4: //相册选取之后
                    // Case 4 takes the first path from the "imgPaths" list extra and wraps it as a
                    // file URI before cropping to 100 by 100.
                    header_path = data.getStringArrayListExtra("imgPaths").get(0);
                    mPhotoUri = Uri.parse("file://" + header_path);
                    LogUtil.LogE(TAG, "photoUri------>" + mPhotoUri.toString());
                    ImageUtils.cropImg(this, mPhotoUri, 100, 100);
                    break;

                case REQUEST_NEW_USER_NAME:
                    String newUserName = data.getStringExtra("newUserName");
                    // A new name from UserNameActivity is sent as type "3"; the label changes only
                    // after the server confirms it.
                    updateProfile("3", newUserName);
                    break;

                case REQUEST_NEW_SIGNATURE: //修改签名
                    // No request is sent for the signature here. The label is refreshed from the
                    // shared user info, so that object must already hold the new text when this
                    // result arrives.
                    mSign.setText(MyApplication.userInfo.getSignature());
                    break;
                case 6: //裁剪之后
                    // Case 6 expects the cropped Bitmap under the "data" extra, encodes it as
                    // Base64 and uploads it.
                    Bitmap bmap = data.getParcelableExtra("data");
                    String stringBase64 = ImageUtils.bitmapToBase64String2(bmap);
                    changeHead(stringBase64);
                    break;
                case 3: //图库选取返回时执行这里
                    // Case 3 queries the URI saved by the photo-pop callback. The second column of
                    // the first row is kept as the file path before cropping.
                    Cursor cursor = getActivity().getContentResolver().query(mPhotoUri, null, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst(); //游标移到首位
                        header_path = cursor.getString(1);
                        LogUtil.LogE(TAG, "photoUri2------>" + mPhotoUri.toString());
                        LogUtil.LogE(TAG, "header_path------>" + header_path);
                        //关闭游标
                        cursor.close();
                        ImageUtils.cropImg(this, mPhotoUri, 100, 100);
                    } else {
                        // A null cursor means the URI could not be resolved locally. The user is
                        // told to pick a local image, and the method returns early, skipping the
                        // super call below.
                        Toast.makeText(getActivity(), "请选择本地资源!", Toast.LENGTH_LONG).show();
                        try {
                            throw new FileNotFoundException("该图片不是本地图片");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    break;
            }
        }
        // Reached for every result except the null-cursor branch above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_header://点击修改头像
                // The photo popup reports the chosen photo URI through this callback, and it is
                // stored for the later result handled in case 3.
                OtherUtil.showPhotoPop(this, true, new OtherUtil.onTakePictureFinishListener() {
                    @Override
                    public void onTakePictureFinished(Uri photoUri) {
                        mPhotoUri = photoUri;
                    }
                });
                break;
            case R.id.user_name: //修改昵称
                Intent intent = new Intent(getActivity(), UserNameActivity.class);
                // The current name is passed to the editor; its reply comes back under
                // REQUEST_NEW_USER_NAME.
                intent.putExtra("oldUserName", mUserName.getText().toString());
                startActivityForResult(intent, REQUEST_NEW_USER_NAME);
                break;
            case R.id.user_pwd: //修改密码
                Intent forget = new Intent(getActivity(), ForgetPwdActivity.class);
                startActivity(forget);
                break;
            case R.id.user_gender: //修改性别
                final String[] gender = {"男", "女"};
                // Only the EmotionMain overload acts; the WheelMain and CityMain overloads do
                // nothing.
                DialogFactory.showEmotionAlert(getActivity(), Arrays.asList(gender), new OnOkSelectorListener() {
                    @Override
                    public void onOkSelector(WheelMain wheelMain) {

                    }

                    @Override
                    public void onOkSelector(CityMain wheelMain) {

                    }

                    @Override
                    public void onOkSelector(EmotionMain wheelMain) {
                        LogUtil.LogE(TAG, "EmotionMain=" + gender[wheelMain.getCurrentPosition()]);
                        String selectedGender = gender[wheelMain.getCurrentPosition()];
                        if (!TextUtils.isEmpty(selectedGender)) {
                            // Male maps to code "1" and female to "2", the same codes that
                            // initView and updateProfile turn back into labels.
                            updateProfile("2", selectedGender.equals("男") ? "1" : "2");
                        }

                    }
                });
                break;
            case R.id.user_sign://修改个性签名
                Intent signature = new Intent(getActivity(), SignatureActivity.class);
                startActivityForResult(signature, REQUEST_NEW_SIGNATURE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the requests this fragment tagged with TAG before the fragment is torn down.
        Communications.cancelRequest(TAG);
        super.onDestroy();
    }
}
