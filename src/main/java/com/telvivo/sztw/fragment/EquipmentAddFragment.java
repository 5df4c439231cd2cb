/*
 * Form for adding an equipment entry: a description text plus up to nine images, shown in a
 * horizontal RecyclerView whose last cell is an add button while fewer than nine images are
 * chosen. Images come either from the camera (request COMPRESS_IMGS, with the path read back from
 * a MediaStore row) or from SelectImgActivity (request UPLOAD_SUCCESS, extra "imgPaths"). Each
 * image gets a thumbnail in a cache and is added through addRefreshView. The OK menu action checks
 * the input and compresses the images on a worker thread; the handler message COMPRESS_IMGS then
 * starts a multipart upload, and uploadReceiver handles its outcome. imgPaths and the adapter data
 * must stay in step: the adapter holds imgPaths plus the add-button resource, except when nine
 * images fill every cell.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.SelectImgActivity;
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
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加装备
 */
public class EquipmentAddFragment extends BaseFragment {

    private static final String TAG = "EquipmentAddFragment";

    private EditText contentEdit;
    private String comment;

    /**
     * These two values are request codes for startActivityForResult. COMPRESS_IMGS is also the
     * handler message that is sent once compression has finished.
     */
    public static final int COMPRESS_IMGS = 3;
    public static final int UPLOAD_SUCCESS = 4;

    private MyHandler handler = new MyHandler();
    private BaseAdapter adapter;
    private RecyclerView mRecyclerView;

    private Uri photoUri = null;
    private ArrayList<String> imgPaths = new ArrayList<>();
    /**
     * Entries can vanish from a WeakHashMap, so bind rebuilds a thumbnail whenever its path is not
     * found here.
     */
    private WeakHashMap<String, Bitmap> thumbnailCache = new WeakHashMap<>();
    /**
     * Replaced by the worker thread with the compressed copies; these are the files that
     * addEquipment uploads.
     */
    private ArrayList<String> compressImgs = new ArrayList<>();
    private int addImgBtnRes = R.drawable.add_pic_bg;// 添加图片的资源

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_equipment_add, container, false);
        return super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        contentEdit = (EditText) rootView.findViewById(R.id.order_sun_describe);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // adapter
        ArrayList<Object> datas = new ArrayList<>();
        // The list starts with only the add-button resource, so an empty form shows a single add
        // cell.
        datas.add(addImgBtnRes);
        adapter = new BaseAdapter(getActivity(), datas) {

            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_image_add, parent, false), new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(BaseViewHolder holder, Object data) {
                        int position = holder.getAdapterPosition();
                        ImageView image = holder.getView(R.id.iv_image);
                        ImageView cross = holder.getView(R.id.ib_delete);
                        String path = data.toString();

                        // With nine images there is no add cell, so every cell shows a thumbnail
                        // with a delete cross.
                        if (imgPaths.size() == 9) {
                            if (!thumbnailCache.containsKey(path)) {
                                buildThum(path);
                            }
                            cross.setVisibility(View.VISIBLE);
                            image.setImageBitmap(thumbnailCache.get(path));
                        } else if (position < getItemCount() - 1) {
                            if (!thumbnailCache.containsKey(path)) {
                                buildThum(path);
                            }
                            image.setImageBitmap(thumbnailCache.get(path));
                            image.setOnClickListener(null);
                            cross.setVisibility(View.VISIBLE);
                        } else {
                            cross.setVisibility(View.GONE);
                            image.setImageResource(addImgBtnRes);
                        }
                        // Clicks on the image and on the cross both go to onItemClick, which tells
                        // them apart by view id.
                        holder.setItemChildViewClickListener(R.id.iv_image, R.id.ib_delete);
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        int length = adapter.getItemCount();
                        switch (view.getId()) {
                            case R.id.iv_image:
                                // With nine images there is no add cell: the last cell is an image.
                                if (imgPaths.size() < 9 && (length == 1 || position == length - 1)) {
                                    showPhotoPop();
                                }
                                break;
                            case R.id.ib_delete:
                                // SelectImgAdapter's static selection is indexed by the same
                                // position as imgPaths, so both lists lose the same entry.
                                SelectImgAdapter.mSelectedImage.remove(position);
                                removeRefreshView(position);
                                break;
                        }
                    }
                });
            }
        };

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int position = parent.getChildAdapterPosition(view);
                // Every cell gets left padding and only the last one also gets right padding, so
                // both ends of the row have a margin.
                outRect.set(
                        getResources().getDimensionPixelSize(R.dimen.item_divider_5dp),
                        0,
                        position == parent.getAdapter().getItemCount() - 1 ? getResources().getDimensionPixelSize(R.dimen.item_divider_5dp) : 0,
                        0);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    protected void loadData() {

    }

    /**
     * First pass decodes only the bounds so outHeight is known without loading pixels. The sample
     * size is outHeight / 600, at least 1. A 2400-pixel-high image gives 4, about 600 high once
     * decoded; a 500-pixel one gives 0, raised to 1. The decoder may round the sample size down to
     * a power of two.
     */
    private void buildThum(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        // 缩放到高度约为600的缩略图
        opts.inJustDecodeBounds = false;
        int be = opts.outHeight / 600;
        if (be <= 0) {
            be = 1;
        }
        opts.inSampleSize = be;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);

        thumbnailCache.put(path, bitmap);
    }

    // 更新刷新界面
    private void addRefreshView(String imgPath) {
        List<String> changes = new ArrayList<>();
        // A path that is already chosen is ignored, so the same image picked twice appears once.
        if (!imgPaths.contains(imgPath)) {
            imgPaths.add(imgPath);
            int dataSize = imgPaths.size();
            // Up to eight images, the new one goes just before the add cell. The second image, for
            // example, makes dataSize 2, is inserted at index 1 and pushes the add cell to index
            // 2.
            if (dataSize <= 8) {
                changes.add(imgPath);
                adapter.addData(imgPaths.size() - 1, changes);
            } else if (dataSize == 9) {
                adapter.removeData(8);
                changes.add(imgPath);
                adapter.addItems(changes);
            }
        }
    }

    private void removeRefreshView(int position) {
        // Removing from a full row leaves eight images at 0 to 7, so the add cell comes back at
        // index 8, the end.
        if (imgPaths.size() == 9) {

            imgPaths.remove(position);
            adapter.removeData(position);

            List<Object> add = new ArrayList<>();
            add.add(addImgBtnRes);
            adapter.addData(8, add);
        } else {
            imgPaths.remove(position);
            adapter.removeData(position);
        }
    }

    private void addEquipment() {
        // The upload carries the stored token and the checked description, with each compressed
        // file attached under the field "show_imgs"; uploadReceiver reports the result.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
        params.put("name", comment);
        Communications.uploadMultipart(getActivity(), "https://api.example:8989/user/equipments", params, "show_imgs", compressImgs);
    }

    private void showPhotoPop() {
        DialogFactory.getInstance(getActivity());
        DialogFactory.showDialog(getActivity(), R.layout.pop_take_photo, R.style.WheelDialog, R.style.popwin_anim_style, Gravity.BOTTOM, 0.9f, 0.0f, new DialogFactory.DialogListener() {
            @Override
            public void OnInitViewListener(View v, final Dialog dialog) {
                v.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        ContentValues values = new ContentValues();
                        // The display name is built from the current time in milliseconds.
                        String path = String.valueOf(System.currentTimeMillis()) + ".jpg";
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, path);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        // An empty MediaStore row is inserted, and the camera writes the picture
                        // to its URI through EXTRA_OUTPUT; onActivityResult reads that row back.
                        photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        photoIntent.putExtra("orientation", 0);
                        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(photoIntent, COMPRESS_IMGS);
                        dialog.dismiss();
                    }
                });
                v.findViewById(R.id.choice_photo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent selectIntent = new Intent(getActivity(), SelectImgActivity.class);
                        startActivityForResult(selectIntent, UPLOAD_SUCCESS);
                        dialog.dismiss();
                    }
                });
                v.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so a cancelled camera or picker changes
        // nothing.
        if (resultCode == getActivity().RESULT_OK) {
            String imgPath;
            switch (requestCode) {
                case COMPRESS_IMGS:
                    Cursor cursor = getActivity().getContentResolver().query(photoUri, null, null, null, null);
                    cursor.moveToFirst();
                    // Column 1 of the inserted row is taken as the file path of the captured
                    // image.
                    imgPath = cursor.getString(1);
                    System.out.println(imgPath);
                    buildThum(imgPath);
                    cursor.close();
                    // Camera images also go into SelectImgAdapter's shared selection, so a delete
                    // by position removes them there too.
                    SelectImgAdapter.mSelectedImage.add(imgPath);
                    addRefreshView(imgPath);
                    break;
                case UPLOAD_SUCCESS:
                    // Each returned path gets a thumbnail and is then added; addRefreshView skips
                    // any path already present.
                    ArrayList<String> list = data.getStringArrayListExtra("imgPaths");
                    for (int i = 0; i < list.size(); i++) {
                        buildThum(list.get(i));
                        addRefreshView(list.get(i));
                    }
                    break;
            }
        }
    }

    /**
     * The handler is created together with the fragment and uses that thread's looper, so
     * addEquipment runs there and not on the compression thread.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and -1 only log the response text carried in the message bundle;
            // COMPRESS_IMGS starts the upload.
            switch (msg.what) {
                case 1:
                    String response = (String) msg.getData().get("response");
                    LogUtil.LogD("SUCCESS response:" + response);
                    break;
                case -1:
                    String response1 = (String) msg.getData().get("response");
                    LogUtil.LogD("FALSE response:" + response1);
                    break;
                case COMPRESS_IMGS:
                    addEquipment();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    // 耗时压缩
    private void compressImgsInThread() {

        // The progress indicator stays visible through compression and upload; uploadReceiver
        // hides it on error or on completion.
        getBaseActivity().showProgress(TAG);

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    compressImgs = ImageUtils.compressToFiles(imgPaths, 720, 1280);// 最大高宽别为720*1280
                    // The upload is started through the handler instead of from this worker
                    // thread.
                    handler.sendEmptyMessage(COMPRESS_IMGS);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    private final UploadServiceBroadcastReceiver uploadReceiver =
            new UploadServiceBroadcastReceiver() {

                @Override
                public void onProgress(String uploadId, int progress) {
                    LogUtil.LogI(Constant.TAG, "The progress of the upload with ID "
                            + uploadId + " is: " + progress);
                }

                @Override
                public void onError(String uploadId, Exception exception) {
                    getBaseActivity().dismissProgerss();
                    LogUtil.LogE(Constant.TAG, "Error in upload with ID: " + uploadId + ". "
                            + exception.getLocalizedMessage());
                }

                @Override
                public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
                    getBaseActivity().dismissProgerss();
                    LogUtil.LogI(Constant.TAG, "Upload with ID " + uploadId
                            + " is completed: " + serverResponseCode + ", " + serverResponseMessage);
                    try {
                        JSONObject row = new JSONObject(serverResponseMessage);
                        // A "key" of "1" counts as success: the host activity finishes with
                        // RESULT_OK. Any other value shows the server's "message" text.
                        if (JSONUtil.getString(row, "key").equals("1")) {
                            Intent intent = new Intent();
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();

                        } else {
                            getBaseActivity().showTost(JSONUtil.getString(row, "message"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            };

    @Override
    public void onResume() {
        // Registered here and unregistered in onDestroy, so upload events are also handled while
        // the fragment is paused.
        uploadReceiver.register(getActivity());
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Clears the cached image folder and the static shared selection, so the next screen that
        // uses SelectImgAdapter starts with nothing selected.
        DataCleanManager.deleteFolderFile(Constant.MY_IMAGE_LOADER_PATH, false);
        thumbnailCache = null;
        imgPaths = null;
        photoUri = null;
        SelectImgAdapter.mSelectedImage.clear();
        uploadReceiver.unregister(getActivity());
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ok, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ok:
                comment = contentEdit.getText().toString();
                // Checks run in order: empty text, then a length of 2 to 100 characters, then at
                // least one image. A one-character description such as "a" fails the second check.
                // Each failure shows a toast and stops before compression starts.
                if (Utils.isEmpty(comment)) {
                    getBaseActivity().showTost("写点装备描述吧~", Toast.LENGTH_SHORT);
                    break;
                }
                if (comment.length() < 2 || comment.length() > 100) {
                    getBaseActivity().showTost("字数在2~100字符内", Toast.LENGTH_SHORT);
                    break;
                }
                if (imgPaths.size() == 0) {
                    getBaseActivity().showTost("请上传图片", Toast.LENGTH_SHORT);
                    break;
                }
                compressImgsInThread();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
