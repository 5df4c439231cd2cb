/*
 * Lets the user edit a circle's intro text and head image, then saves the changes to the server.
 * The circle arrives through newInstance as a serialized argument that onCreate reads back, and
 * initView fills the views and records the starting intro text so uploadData can tell what
 * changed. Tapping the image opens a photo picker whose result flows through onActivityResult,
 * ending with a cropped bitmap shown in the image view and mHeadChanged set. The save menu action
 * sends one or two independent POST requests, and each success callback calls checkStatus, which
 * closes the screen once the needed uploads have reported success.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.NoticeListActivity;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.CircleItem;
import com.telvivo.sztw.util.ImageUtils;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.util.PreferencesUtils;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CircleManageFragment extends BaseFragment {

    private static final String TAG = "CircleManageFragment";

    /**
     * Argument key shared by newInstance, which writes the item, and onCreate, which reads it
     * back.
     */
    private static final String KEY_CIRCLE_ITEM = "circleItem";

    private CircleItem mCircleItem;
    private ImageView iv_head_portrait;
    private EditText et_subject;

    /**
     * Intro text as shown right after initView; uploadData compares the current field text against
     * it to decide whether the intro must be sent.
     */
    private String originalSubject;
    /**
     * Uri of the chosen or captured photo, set by the picker listener in onClick or by the album
     * branch of onActivityResult, then handed to the cropper.
     */
    private Uri mPhotoUri;
    private String header_path;
    /**
     * Set only when a cropped bitmap arrives and never cleared here, so once set every later save
     * resends the image.
     */
    private boolean mHeadChanged;
    /**
     * Written by the response callbacks before they call checkStatus, which reads them to decide
     * whether every needed request has succeeded.
     */
    private boolean upload_info_success;
    private boolean upload_head_success;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the save action never appears.
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // Missing arguments leave mCircleItem null; later code then falls back to empty text, an
        // empty image url and circle id -1.
        mCircleItem = bundle != null ? (CircleItem) bundle.getSerializable(KEY_CIRCLE_ITEM) : null;
    }

    /**
     * Creating the fragment through this factory is what makes the circle available to onCreate
     * via the arguments bundle.
     */
    public static CircleManageFragment newInstance(CircleItem circleItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_CIRCLE_ITEM, circleItem);
        CircleManageFragment fragment = new CircleManageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_circle_manage, container, false);
        // The inflated layout is passed to the base class as its container argument, and whatever
        // the base returns becomes this fragment's view.
        return super.onCreateView(inflater, contentView, savedInstanceState);
    }

    @Override
    protected void initView(View contentView) {
        ViewGroup layout_notice_manage = (ViewGroup) contentView.findViewById(R.id.layout_notice_manage);
        layout_notice_manage.setOnClickListener(this);
        TextView tv_name = (TextView) contentView.findViewById(R.id.tv_name);
        et_subject = (EditText) contentView.findViewById(R.id.et_subject);

        iv_head_portrait = (ImageView) contentView.findViewById(R.id.iv_head_portrait);
        iv_head_portrait.setOnClickListener(this);

        boolean hasItem = mCircleItem != null;
        tv_name.setText(hasItem ? mCircleItem.getName() : "");
        et_subject.setText(hasItem ? mCircleItem.getIntro_content() : "");
        // Read back from the field rather than from the item, so it matches exactly what is shown,
        // including the empty-string fallback.
        originalSubject = et_subject.getText().toString();
        String url = hasItem ? mCircleItem.getIntro_img() : "";
        Communications.setNetImage(url, iv_head_portrait, 1);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                uploadData();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With nothing changed it just closes the activity; otherwise it shows progress and fires the
     * image request and the intro request independently, so their callbacks can arrive in either
     * order, which is why both call checkStatus with the same captured flags.
     */
    private void uploadData() {
        String curSubject = et_subject.getText().toString();
        final boolean subjectChanged = !this.originalSubject.equals(curSubject);
        LogUtil.LogE(TAG, "originalSubject=" + originalSubject + ",curSubject=" + curSubject);
        // Copied into a final local so the anonymous callbacks see the value as it was when this
        // save started.
        final boolean headChanged = this.mHeadChanged;
        LogUtil.LogE(TAG, "headChanged-------------->" + headChanged);

        if (!subjectChanged && !headChanged) {
            getActivity().finish();
        } else {
            showProgress(TAG);
            String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
            // The id is formatted into each request path; -1 is used when no circle was passed in.
            int circleId = mCircleItem != null ? mCircleItem.getId() : -1;
            Map<String, Object> params = new HashMap<>();
            if (headChanged) {
                // The image sent is whatever drawable the view currently shows, normally the
                // cropped bitmap set in onActivityResult, encoded as Base64.
                String imageBase64 = ImageUtils.drawableToBase64String(iv_head_portrait.getDrawable());
                String url = String.format("https://api.example:8989/user/circles/%1$d/imgs", circleId);
                params.put("img", imageBase64);
                Communications.stringRequestData(true, false, token, params, url,
                        Request.Method.POST, TAG, new RequestCallBack() {
                            @Override
                            public void onResponse(JSONObject response) {
                                LogUtil.LogE(TAG, "response1---->" + response.toString());
                                int key = JSONUtil.getInt(response, "key");
                                // Stored before checkStatus runs so the check sees this result.
                                upload_head_success = key == 1;
                                if (key == 1) {//修改头像成功
                                    String netUrl = JSONUtil.getString(response, "data");
                                    // The "data" field of a successful reply is loaded into the
                                    // image view as the new image url.
                                    Communications.setNetImage(netUrl, iv_head_portrait, 0, 0);
                                } else {
                                    dismissProgress();
                                    OtherUtil.showToast(getActivity(), "头像上传失败，请重试");
                                }
                                // Called on failure too; a false upload_head_success keeps
                                // checkStatus from treating the head upload as done.
                                checkStatus(subjectChanged, headChanged);
                            }

                            @Override
                            public void onErrorResponse(String errorMsg) {
                                LogUtil.LogE(TAG, "onErrorResponse1---->" + errorMsg);
                                dismissProgress();
                                OtherUtil.showToast(getActivity(), "头像上传失败，请重试");
                            }

                            @Override
                            public void onUnLogin() {
                                LogUtil.LogE(TAG, "onUnLogin1---->");
                                dismissProgress();
                            }
                        });
            }

            if (subjectChanged) {
                String url = String.format("https://api.example:8989/user/circles/%1$d/detail", circleId);
                // A fresh map keeps the Base64 image from the head request out of the intro
                // request.
                params = new HashMap<>();
                params.put("intro_content", curSubject);
                Communications.stringRequestData(true, false, token, params, url,
                        Request.Method.POST, TAG, new RequestCallBack() {
                            @Override
                            public void onResponse(JSONObject response) {
                                LogUtil.LogE(TAG, "response2---->" + response.toString());
                                int key = JSONUtil.getInt(response, "key");
                                upload_info_success = key == 1;
                                // A failed intro save only dismisses the progress here; the toast
                                // is shown only on a network error.
                                if (key != 1) {
                                    dismissProgress();
                                }
                                checkStatus(subjectChanged, headChanged);
                            }

                            @Override
                            public void onErrorResponse(String errorMsg) {
                                LogUtil.LogE(TAG, "onErrorResponse2---->" + errorMsg);
                                dismissProgress();
                                OtherUtil.showToast(getActivity(), "信息保存失败，请重试");
                            }

                            @Override
                            public void onUnLogin() {
                                LogUtil.LogE(TAG, "onUnLogin2---->");
                                dismissProgress();
                            }
                        });
            }
        }
    }

    /**
     * Example: both changed and the head reply arrives first, so bothChanged is true and
     * upload_info_success still false, and nothing happens; when the intro reply succeeds both
     * flags are true and the screen shows a toast and finishes. With only one change, bothChanged
     * is false and a single true flag is enough.
     */
    private void checkStatus(boolean subjectChanged, boolean headChanged) {
        boolean bothChanged = headChanged && subjectChanged;
        if ((bothChanged && upload_head_success && upload_info_success) ||
                (!bothChanged && (upload_head_success || upload_info_success))) {
            // Replies can arrive after the fragment is detached, when getActivity() is null; then
            // nothing is shown or finished.
            if (getActivity() != null) {
                dismissProgress();
                OtherUtil.showToast(getActivity(), "保存成功");
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_notice_manage:
                Intent intent = new Intent(getActivity(), NoticeListActivity.class);
                // Same -1 fallback as uploadData, passed to the notice list as the "circleId"
                // extra.
                int circleId = mCircleItem != null ? mCircleItem.getId() : -1;
                intent.putExtra("circleId", circleId);
                startActivity(intent);
                break;
            case R.id.iv_head_portrait:
                // The listener only records the Uri; the picture itself comes back later through
                // onActivityResult.
                OtherUtil.showPhotoPop(this, true, new OtherUtil.onTakePictureFinishListener() {
                    @Override
                    public void onTakePictureFinished(Uri photoUri) {
                        mPhotoUri = photoUri;
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    //选择拍摄头像成功
                    //调用系统裁剪图片
                    Cursor cursor = getActivity().getContentResolver().query(mPhotoUri, null, null, null, null);
                    // Queries the Uri recorded by the picker listener; a null cursor takes the
                    // branch below, which shows a toast and returns before any crop.
                    if (cursor != null) {
                        cursor.moveToFirst();
                        // Reads a fixed column of the first row into header_path, which this code
                        // only logs.
                        int columnIndex = 1;
                        header_path = cursor.getString(columnIndex);
                        LogUtil.LogE(TAG, "photoUri2------>" + mPhotoUri.toString());
                        LogUtil.LogE(TAG, "header_path------>" + header_path);
                        cursor.close();
                        ImageUtils.cropImg(this, mPhotoUri, 100, 100);
                    } else {
                        Toast.makeText(getActivity(), "请选择本地资源!", Toast.LENGTH_LONG).show();
                        try {
                            // Thrown and caught at once just to print a stack trace; the return
                            // also skips super.onActivityResult.
                            throw new FileNotFoundException("该图片不是本地图片");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    break;
                case 4:
                    //选择相册头像成功
                    //调用系统裁剪图片
                    List<String> paths = data.getStringArrayListExtra("imgPaths");
                    // Only the first path of the "imgPaths" extra is used.
                    header_path = paths.get(0);
                    // A file Uri is built from the path so the same cropper call as the camera
                    // branch can take it.
                    mPhotoUri = Uri.parse("file://" + header_path);
                    LogUtil.LogE(TAG, "photoUri------>" + mPhotoUri.toString());
                    ImageUtils.cropImg(this, mPhotoUri, 100, 100);
                    break;
                case 6:
                    // 取得裁剪后的图片
                    Bitmap bm = data.getParcelableExtra("data");
                    LogUtil.LogE(TAG, "************bm*********----------------->");
                    // A null bitmap leaves both the image and mHeadChanged untouched, so an empty
                    // crop result does not count as a change.
                    if (bm != null) {
                        iv_head_portrait.setImageBitmap(bm);
                        mHeadChanged = true;
                    }
                    break;
                default:
                    break;
            }
        }
        // Every result is passed on, including non-OK ones, except in the no-cursor branch that
        // returns early.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
