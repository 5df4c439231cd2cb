/*
 * Collects a logo, a name, an intro and a type for a new circle, then posts them with the user's
 * token. The spinner first shows the type names passed in the arguments. It is then refilled from
 * the server, because only the server answer carries the type ids the create request needs, and
 * the previous choice is kept by name. The logo comes back through activity results: requests 3
 * (camera) and 4 (gallery) start a 100x100 crop, and request 6 delivers the cropped bitmap, which
 * becomes the logo and sets mLogoChosen. On success the hosting activity finishes with RESULT_OK.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.CircleTab;
import com.telvivo.sztw.model.CircleTabItem;
import com.telvivo.sztw.util.ImageUtils;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 创建圈子：logo、名称、简介和圈子类型
 */
public class CreateCircleFragment extends BaseFragment {
    private static final String TAG = "CreateCircleFragment";
    private static final String KEY_TYPES = "types";

    // 上个页面传来的圈子类型名称，可能为null
    private String[] mTypeNames;
    // 服务器上的圈子类型（id和名称），加载成功前为null
    private CircleTabItem[] mTypes;

    private ImageView iv_logo;
    private EditText et_name;
    private EditText et_intro;
    private Spinner sp_type;
    /**
     * Source image for the crop step: the uri from the photo popup's callback, or a file uri built
     * from the first gallery path.
     */
    private Uri mPhotoUri;
    /**
     * Set only when a cropped bitmap arrives under request 6; createCircle refuses to submit until
     * then.
     */
    private boolean mLogoChosen;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTypeNames = bundle.getStringArray(KEY_TYPES);
        }
    }

    /**
     * types may be null; it is stored in the arguments as given and read back in onCreate.
     */
    public static CreateCircleFragment newInstance(String[] types) {
        Bundle bundle = new Bundle();
        bundle.putStringArray(KEY_TYPES, types);
        CreateCircleFragment fragment = new CreateCircleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_create_circle, container, false);
        return super.onCreateView(inflater, root, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        iv_logo = (ImageView) rootView.findViewById(R.id.iv_circle_logo);
        et_name = (EditText) rootView.findViewById(R.id.et_circle_name);
        et_intro = (EditText) rootView.findViewById(R.id.et_circle_intro);
        sp_type = (Spinner) rootView.findViewById(R.id.sp_circle_type);
        // The argument names fill the spinner at once, so the user can choose before the server
        // answers; null becomes an empty list.
        showTypeNames(mTypeNames != null ? Arrays.asList(mTypeNames) : new ArrayList<String>());
    }

    @Override
    protected void setListener() {
        iv_logo.setOnClickListener(this);
        getView().findViewById(R.id.btn_create).setOnClickListener(this);
    }

    private void showTypeNames(List<String> names) {
        // A new adapter is built on every call; replacing the adapter resets the selection to the
        // first item, which is why loadData restores the earlier choice.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_type.setAdapter(adapter);
    }

    /**
     * 加载圈子类型，得到各类型的id
     */
    @Override
    protected void loadData() {
        Communications.stringRequestGet(false, false, null, "https://sztw.example:8989/circles/types", TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.LogE(TAG, "response---->" + response.toString());
                // Only key 1 fills mTypes; errors and other keys leave it null, and createCircle
                // detects that later and retries.
                if (JSONUtil.getInt(response, "key") == 1) {
                    CircleTab circleTab = JSONUtil.getGson().fromJson(response.toString(), CircleTab.class);
                    if (circleTab.getList() != null) {
                        // The choice is read before showTypeNames replaces the adapter, because
                        // the replacement resets the selection.
                        String selected = (String) sp_type.getSelectedItem();
                        mTypes = circleTab.getList();
                        List<String> names = new ArrayList<>();
                        for (CircleTabItem type : mTypes) {
                            names.add(type.getName());
                        }
                        showTypeNames(names);
                        // Example: the arguments give A, B, C and the user picks C; if the server
                        // returns C, A, then C is found at index 0 and the selection moves to 0. A
                        // name the server does not return leaves the first item selected.
                        if (selected != null && names.contains(selected)) {
                            sp_type.setSelection(names.indexOf(selected));
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(String error) {
                LogUtil.LogE(TAG, "onErrorResponse---->" + error);
            }

            @Override
            public void onUnLogin() {
                LogUtil.LogE(TAG, "onUnLogin---->");
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_circle_logo:
                // The uri handed to the callback is kept for the crop step in onActivityResult.
                OtherUtil.showPhotoPop(this, true, new OtherUtil.onTakePictureFinishListener() {
                    @Override
                    public void onTakePictureFinished(Uri photoUri) {
                        mPhotoUri = photoUri;
                    }
                });
                break;
            case R.id.btn_create:
                createCircle();
                break;
        }
    }

    private void createCircle() {
        // The checks run in order (logo, name, intro, type, login); the first one that fails shows
        // a toast or returns, and nothing is posted.
        String name = et_name.getText().toString().trim();
        String intro = et_intro.getText().toString().trim();
        if (!mLogoChosen) {
            getBaseActivity().showTost("请选择圈子logo", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(name)) {
            getBaseActivity().showTost("圈子名称不能为空", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(intro)) {
            getBaseActivity().showTost("圈子简介不能为空", Toast.LENGTH_SHORT);
            return;
        }
        int position = sp_type.getSelectedItemPosition();
        // Covers both types that never loaded and an empty spinner (position -1); a reload is
        // started so the next tap can succeed.
        if (mTypes == null || position < 0 || position >= mTypes.length) {
            getBaseActivity().showTost("圈子类型加载失败，请重试", Toast.LENGTH_SHORT);
            loadData();
            return;
        }
        if (!OtherUtil.checkLogin(this)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("intro_content", intro);
        // The id comes from the server's types at the spinner's position, which is why the spinner
        // must hold the server list and not the argument names; the id is sent as a string.
        params.put("type_id", "" + mTypes[position].getId());
        // The logo is read back from the ImageView's drawable, which holds the cropped bitmap, and
        // sent as a Base64 string.
        params.put("img", ImageUtils.drawableToBase64String(iv_logo.getDrawable()));
        showProgress(TAG);
        Communications.stringRequestData(true, false, OtherUtil.getToken(getActivity()), params,
                "https://sztw.example:8989/user/circles", Request.Method.POST, TAG, new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.LogE(TAG, "response---->" + response.toString());
                        // Every callback path dismisses the progress opened by showProgress(TAG)
                        // before it does anything else.
                        dismissProgress();
                        if (JSONUtil.getInt(response, "key") == 1) {
                            OtherUtil.showToast(getActivity(), "创建成功");
                            // RESULT_OK lets the launching screen know that a circle was created.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            OtherUtil.showToast(getActivity(), "创建失败，请重试");
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        LogUtil.LogE(TAG, "onErrorResponse---->" + error);
                        dismissProgress();
                        OtherUtil.showToast(getActivity(), "创建失败，请重试");
                    }

                    @Override
                    public void onUnLogin() {
                        LogUtil.LogE(TAG, "onUnLogin---->");
                        dismissProgress();
                        showUnloginSnackbar();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    //拍照成功，裁剪
                    Cursor cursor = mPhotoUri != null ? getActivity().getContentResolver().query(mPhotoUri, null, null, null, null) : null;
                    if (cursor != null) {
                        cursor.close();
                        ImageUtils.cropImg(this, mPhotoUri, 100, 100);
                    } else {
                        OtherUtil.showToast(getActivity(), "请选择本地资源!");
                    }
                    break;
                case 4:
                    //从相册选择成功，裁剪
                    List<String> paths = data.getStringArrayListExtra("imgPaths");
                    if (paths != null && paths.size() > 0) {
                        mPhotoUri = Uri.parse("file://" + paths.get(0));
                        ImageUtils.cropImg(this, mPhotoUri, 100, 100);
                    }
                    break;
                case 6:
                    // 裁剪后的图片
                    Bitmap bm = data.getParcelableExtra("data");
                    if (bm != null) {
                        iv_logo.setImageBitmap(bm);
                        mLogoChosen = true;
                    }
                    break;
                default:
                    break;
            }
        }
        // super is called for every request code, after the codes handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels both the types and the create requests by TAG when the view is destroyed.
        Communications.cancelRequest(TAG);
    }
}
