/*
 * A form for posting to a circle: a title, a content text and up to nine images. Picked or
 * photographed image paths collect in imgPaths, and the horizontal image strip is rebuilt from
 * that list each time it changes, with an add tile at the end. publish checks the text and the
 * login, then compresses the images on a worker thread. mHandler brings the result back to the
 * main thread, where uploadCard starts a multipart upload. The upload outcome arrives later
 * through uploadReceiver, which finishes the activity with RESULT_OK when the server's key is "1".
 * imgPaths is kept in step with the static SelectImgAdapter.mSelectedImage, which onDestroy clears
 * along with the compressed files.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.SelectImgAdapter;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.uploadservice.UploadServiceBroadcastReceiver;
import com.telvivo.sztw.datastructs.Constant;
import com.telvivo.sztw.util.DataCleanManager;
import com.telvivo.sztw.util.ImageUtils;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖子：标题、内容和最多9张图片，发布到圈子
 */
public class CardPostFragment2 extends BaseFragment {
    private static final String TAG = "CardPostFragment2";
    private static final String KEY_CIRCLE_ID = "circle_id";
    /**
     * onActivityResult handles only these two request codes; any other code just rebuilds the
     * strip.
     */
    private static final int REQUEST_TAKE_PHOTO = 3;
    private static final int REQUEST_SELECT_PICTURE = 4;
    /**
     * Message kinds the compression thread posts to mHandler.
     */
    private static final int MSG_COMPRESSED = 1;
    private static final int MSG_COMPRESS_FAILED = 2;
    /**
     * The cap is enforced both by addImage and by buildImageItems.
     */
    private static final int MAX_IMAGE_COUNT = 9;

    private int mCircleId = -1;
    private EditText et_title;
    private EditText et_content;
    private RecyclerView mRv_images;
    private BaseAdapter mImageAdapter;

    /**
     * Set by the photo popup's callback; it is queried when the camera result comes back.
     */
    private Uri mPhotoUri;
    // 已添加的图片路径
    private ArrayList<String> imgPaths = new ArrayList<>();
    /**
     * A WeakHashMap entry lives only while its path String is still referenced elsewhere, e.g.
     * from imgPaths; once it is dropped, getThumbnail decodes the file again.
     */
    private WeakHashMap<String, Bitmap> thumbnailCache = new WeakHashMap<>();
    /**
     * Trimmed title and content captured in publish and read later by uploadCard, which may run
     * after a compression round-trip.
     */
    private String mTitle;
    private String mContent;

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so messages
     * from the compression thread are handled on the main thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the fragment is detached are dropped.
            if (getActivity() == null)
                return;
            if (msg.what == MSG_COMPRESSED) {
                @SuppressWarnings("unchecked")
                ArrayList<String> compressImgs = (ArrayList<String>) msg.obj;
                // msg.obj carries the paths of the compressed copies, not the originals.
                uploadCard(compressImgs);
            } else if (msg.what == MSG_COMPRESS_FAILED) {
                dismissProgress();
                OtherUtil.showToast(getActivity(), "图片处理失败，请重试");
            }
        }
    };

    private final UploadServiceBroadcastReceiver uploadReceiver = new UploadServiceBroadcastReceiver() {
        @Override
        public void onProgress(String uploadId, int progress) {
            LogUtil.LogI(Constant.TAG, "The progress of the upload with ID " + uploadId + " is: " + progress);
        }

        @Override
        public void onError(String uploadId, Exception exception) {
            // Clears the progress shown by publish before the failure toast.
            dismissProgress();
            LogUtil.LogE(Constant.TAG, "Error in upload with ID: " + uploadId + ". " + exception.getLocalizedMessage());
            OtherUtil.showToast(getActivity(), "发布失败，请重试");
        }

        @Override
        public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
            dismissProgress();
            LogUtil.LogI(Constant.TAG, "Upload with ID " + uploadId + " is completed: " + serverResponseCode + ", "
                    + serverResponseMessage);
            boolean success = false;
            try {
                // Success only when the reply's "key" equals "1"; a body that is not JSON leaves
                // success false.
                success = JSONUtil.getString(new JSONObject(serverResponseMessage), "key").equals("1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // RESULT_OK lets the caller know that a post was made.
            if (success && getActivity() != null) {
                OtherUtil.showToast(getActivity(), "发布成功");
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                OtherUtil.showToast(getActivity(), "发布失败，请重试");
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCircleId = bundle.getInt(KEY_CIRCLE_ID, -1);
        }
        // Registered once, so one finished upload is reported once.
        uploadReceiver.register(getActivity());
    }

    public static CardPostFragment2 newInstance(int circleId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CIRCLE_ID, circleId);
        CardPostFragment2 fragment = new CardPostFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_card_post, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        et_title = (EditText) rootView.findViewById(R.id.et_card_title);
        et_content = (EditText) rootView.findViewById(R.id.et_card_content);
        rootView.findViewById(R.id.btn_publish).setOnClickListener(this);

        mRv_images = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The first rows come from buildImageItems, which yields just the add tile while imgPaths
        // is empty.
        mImageAdapter = new BaseAdapter(getActivity(), buildImageItems()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_image_add, parent, false), new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(BaseViewHolder holder, Object data) {
                        ImageView image = holder.getView(R.id.iv_image);
                        View cross = holder.getView(R.id.ib_delete);
                        // String rows are picked images; the add tile is the drawable id that
                        // buildImageItems appends.
                        if (data instanceof String) {
                            image.setImageBitmap(getThumbnail((String) data));
                            cross.setVisibility(View.VISIBLE);
                        } else {
                            // 最后一项是添加按钮
                            image.setImageResource(R.drawable.add_pic_bg);
                            cross.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        Object item = getData(position);
                        // The path is removed from both the shared selection and imgPaths before
                        // the strip is rebuilt, so the two stay in step.
                        if (view.getId() == R.id.ib_delete && item instanceof String) {
                            SelectImgAdapter.mSelectedImage.remove(item);
                            imgPaths.remove(item);
                            mImageAdapter.setData(buildImageItems());
                        } else if (view.getId() == R.id.iv_image && !(item instanceof String)) {
                            OtherUtil.showPhotoPop(CardPostFragment2.this, false, new OtherUtil.onTakePictureFinishListener() {
                                @Override
                                public void onTakePictureFinished(Uri photoUri) {
                                    mPhotoUri = photoUri;
                                }
                            });
                        }
                    }
                });
                // Both child views send their clicks to onItemClick, which tells them apart by id.
                holder.setItemChildViewClickListener(R.id.iv_image, R.id.ib_delete);
                return holder;
            }
        };
        mRv_images.setAdapter(mImageAdapter);
        mRv_images.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * 图片路径，后面跟一个添加按钮（不满9张时）
     */
    private List<Object> buildImageItems() {
        // A copy, so the adapter never holds imgPaths itself. Three paths give four rows, while
        // nine give nine rows and no add tile.
        List<Object> items = new ArrayList<Object>(imgPaths);
        if (imgPaths.size() < MAX_IMAGE_COUNT) {
            items.add(R.drawable.add_pic_bg);
        }
        return items;
    }

    /**
     * Decodes in two passes: first the bounds only, then with inSampleSize set to height/600. A
     * 2400-pixel-tall image gets 4; one under 600 pixels tall gets 0, which is raised to 1.
     */
    private Bitmap getThumbnail(String path) {
        Bitmap bitmap = thumbnailCache.get(path);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            int be = options.outHeight / 600;  //600 是缩略图高度
            options.inSampleSize = be <= 0 ? 1 : be;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                thumbnailCache.put(path, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Null paths, duplicates and anything past nine are ignored without a message.
     */
    private void addImage(String path) {
        if (path != null && !imgPaths.contains(path) && imgPaths.size() < MAX_IMAGE_COUNT) {
            imgPaths.add(path);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:
                    // The camera result is read back by querying the stored Uri, and the first
                    // row's column 1 is used as the file path.
                    Cursor cursor = mPhotoUri != null ? getActivity().getContentResolver().query(mPhotoUri, null, null, null, null) : null;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String path = cursor.getString(1);
                            // The photo is also recorded in the shared selection, which delete and
                            // onDestroy update too.
                            SelectImgAdapter.mSelectedImage.add(path);
                            addImage(path);
                        }
                        cursor.close();
                    }
                    break;
                case REQUEST_SELECT_PICTURE:
                    // The picker's list comes under "imgPaths"; each path goes through addImage,
                    // so any beyond nine are dropped.
                    ArrayList<String> paths = data != null ? data.getStringArrayListExtra("imgPaths") : null;
                    if (paths != null) {
                        for (String path : paths) {
                            addImage(path);
                        }
                    }
                    break;
                default:
                    break;
            }
            // The strip is rebuilt after any OK result, whatever the request code.
            mImageAdapter.setData(buildImageItems());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Nothing is fetched for this form.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_publish) {
            publish();
        }
    }

    /**
     * 检查标题和内容，压缩图片后上传
     */
    private void publish() {
        // Both fields are trimmed first, so whitespace-only text counts as empty.
        mTitle = et_title.getText().toString().trim();
        mContent = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(mTitle)) {
            getBaseActivity().showTost("标题不能为空", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(mContent)) {
            getBaseActivity().showTost("内容不能为空", Toast.LENGTH_SHORT);
            return;
        }
        // Stops here when checkLogin reports that the user is not logged in.
        if (!OtherUtil.checkLogin(this)) {
            return;
        }
        // The progress is dismissed later by the upload receiver or by a compression failure.
        showProgress(TAG);
        // With no images the upload starts at once with an empty file list, and no worker thread
        // is used.
        if (imgPaths.isEmpty()) {
            uploadCard(new ArrayList<String>());
            return;
        }
        // A snapshot, so changes to imgPaths on the main thread cannot reach the worker.
        final ArrayList<String> paths = new ArrayList<>(imgPaths);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception during compression is reported as MSG_COMPRESS_FAILED rather
                    // than escaping the thread.
                    ArrayList<String> compressImgs = ImageUtils.compressToFiles(paths, 480, 800);
                    mHandler.obtainMessage(MSG_COMPRESSED, compressImgs).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_COMPRESS_FAILED);
                }
            }
        }).start();
    }

    /**
     * Sends the token, title and content as form fields and the files under "files". The result
     * does not come back here but through uploadReceiver.
     */
    private void uploadCard(ArrayList<String> files) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", OtherUtil.getToken(getActivity()));
        params.put("title", mTitle);
        params.put("content", mContent);
        String url = String.format("https://api.forum.example:8989/user/circles/%1$d/posts", mCircleId);
        Communications.uploadMultipart(getActivity(), url, params, "files", files);
    }

    @Override
    public void onDestroy() {
        // Drops any compression result still queued, so uploadCard cannot start after the fragment
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        // Deletes the compressed copies made for this upload.
        DataCleanManager.deleteFolderFile(Constant.MY_IMAGE_LOADER_PATH, false);
        // The static selection is cleared so the next post starts with no images chosen.
        SelectImgAdapter.mSelectedImage.clear();
        // Pairs with the register call in onCreate.
        uploadReceiver.unregister(getActivity());
        super.onDestroy();
    }
}
