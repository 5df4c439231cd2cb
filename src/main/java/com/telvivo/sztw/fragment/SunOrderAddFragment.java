/*
 * Builds a post about a finished order: it shows the order's product summary, collects a comment
 * of 8 to 140 characters and up to nine photos, then uploads them together. Photos come from the
 * camera or the picker activity through onActivityResult. Each is thumbnailed into thumbnailCache
 * and added to imgPaths and to the horizontal list, whose last cell is the add button until nine
 * photos fill it. Publishing compresses the photos on a worker thread, then MyHandler calls
 * showOrder on the main thread to start a multipart upload. uploadReceiver, registered in
 * onResume, finishes the activity with the position when the server accepts. onDestroy clears the
 * shared selection, deletes the loader's image files and unregisters the receiver.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.SelectImgActivity;
import com.telvivo.sztw.adapter.SelectImgAdapter;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.uploadservice.UploadServiceBroadcastReceiver;
import com.telvivo.sztw.datastructs.Constant;
import com.telvivo.sztw.model.ShareOrderVO;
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
 * 创建晒单
 */
public class SunOrderAddFragment extends BaseFragment {
    /**
     * Serves both as the camera request code and as the handler message sent after compression.
     */
    public static final int COMPRESS_IMGS = 3;
    /**
     * Request code for the image picker activity.
     */
    public static final int UPLOAD_SUCCESS = 4;
    private static final String TAG = "SunOrderAddFragment";
    private EditText contentEdit;

    /**
     * Created by a field initializer while the fragment is built on the main thread, so its
     * messages are handled there.
     */
    private MyHandler handler = new MyHandler();

    private Uri photoUri = null;
    private RecyclerView mRv_addedImage;
    /**
     * Paths of the added photos in display order; they match the adapter's photo cells, which come
     * before the add button while fewer than nine are present.
     */
    private ArrayList<String> imgPaths = new ArrayList<>();
    /**
     * Keys are held weakly, so an entry can disappear once its path string is no longer
     * referenced; bind rebuilds a missing thumbnail before drawing it.
     */
    private WeakHashMap<String, Bitmap> thumbnailCache = new WeakHashMap<>();

    private BaseAdapter adapter;
    /**
     * Replaced by the worker thread with the compressed files and read by showOrder after the
     * handler message.
     */
    private ArrayList<String> compressImgs = new ArrayList<>();
    /**
     * This drawable id is stored as the adapter's last item; bind tells it apart by position, not
     * by type.
     */
    private int addImgBtnRes = R.drawable.add_pic_bg;

    private ShareOrderVO bean;
    /**
     * Returned to the caller in the result intent once the upload is accepted.
     */
    private String position;

    private ImageView mall_image;
    private TextView mall_name;
    private TextView luck_number;
    private TextView join_num;
    private TextView finish_time;


    /**
     * Callbacks for the multipart upload's broadcasts; they are active from onResume until
     * onDestroy unregisters them.
     */
    private final UploadServiceBroadcastReceiver uploadReceiver = new UploadServiceBroadcastReceiver() {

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
                JSONObject jsonObject = new JSONObject(serverResponseMessage);
                // Only key "1" counts as accepted and closes the screen with the position; any
                // other key shows a toast and keeps the screen open.
                if (JSONUtil.getString(jsonObject, "key").equals("1")) {
                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else
                    getBaseActivity().showTost("已晒过单...", Toast.LENGTH_SHORT);
            } catch (JSONException e) {
                // A reply that is not JSON is only logged; the progress was already dismissed
                // above.
                e.printStackTrace();
            }

        }

    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_sun_order_add, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void getIntentData() {
        position = getActivity().getIntent().getStringExtra("position");
        // The starting intent must carry extras, with the order stored as a Serializable under
        // "ShareOrderVO".
        bean = (ShareOrderVO) getActivity().getIntent().getExtras().getSerializable("ShareOrderVO");
    }

    @Override
    protected void initView(View rootView) {


        mall_image = (ImageView) rootView.findViewById(R.id.mall_image);
        mall_name = (TextView) rootView.findViewById(R.id.mall_name);
        luck_number = (TextView) rootView.findViewById(R.id.luck_number);
        join_num = (TextView) rootView.findViewById(R.id.join_num);
        finish_time = (TextView) rootView.findViewById(R.id.finish_time);
        // Without an order the summary views keep their layout defaults.
        if (bean != null) {
            Communications.setNetImage(bean.getThumbnail(), mall_image, 3);
            mall_name.setText(String.format(getString(R.string.mall_name), bean.getNumber(), bean.getGood_name()));
            luck_number.setText(bean.getLuck_number());
            join_num.setText(bean.getUser_join_number() + "人次");
            finish_time.setText(Utils.hSec2Date(bean.getFinish_time(), "yyyy-MM-dd HH:mm:ss"));
        }

        contentEdit = (EditText) rootView.findViewById(R.id.contentEdit);

        mRv_addedImage = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // The list starts with only the add button, so an item count of 1 means no photos yet.
        ArrayList<Object> datas = new ArrayList<>();
        datas.add(addImgBtnRes);
        adapter = new BaseAdapter(getActivity(), datas) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder vh = new BaseViewHolder(LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_image_add, parent, false),
                        new BaseViewHolder.Callbacks() {
                            @Override
                            public void bind(BaseViewHolder holder, Object data) {
                                final int position = holder.getAdapterPosition();
                                ImageView image = (ImageView) holder.getView(R.id.iv_image);
                                ImageView cross = (ImageView) holder.getView(R.id.ib_delete);
                                String path = data.toString();
                                // With nine photos every cell is a photo, so each one shows its
                                // thumbnail and the delete cross.
                                if (imgPaths.size() == 9) {//数据有九个的情况下没有添加按钮
                                    if (!thumbnailCache.containsKey(path))
                                        buildThum(path);
                                    cross.setVisibility(View.VISIBLE);
                                    image.setImageBitmap(thumbnailCache.get(path));

                                } else {//九张以内
                                    // Below nine photos every cell but the last is a photo and the
                                    // last is the add button: with 3 photos the count is 4,
                                    // positions 0 to 2 show thumbnails and position 3 shows the
                                    // button.
                                    if (position < getItemCount() - 1) {
                                        if (!thumbnailCache.containsKey(path))
                                            buildThum(path);
                                        image.setImageBitmap(thumbnailCache.get(path));
                                        image.setOnClickListener(null);
                                        cross.setVisibility(View.VISIBLE);
                                    } else {

                                        cross.setVisibility(View.GONE);
                                        image.setImageResource(addImgBtnRes);
                                    }
                                }
                                holder.setItemChildViewClickListener(R.id.iv_image, R.id.ib_delete);
                            }

                            @Override
                            public void onItemClick(View v, int position) {
                                int length = adapter.getItemCount();
                                switch (v.getId()) {
                                    case R.id.iv_image:
                                        // Only the add cell opens the photo dialog: either the
                                        // list holds just the button, or the tap is on the last
                                        // cell while fewer than nine photos exist.
                                        if (imgPaths.size() < 9 && (length == 1 || position == length - 1)) {//九张时最后一格是图片，不是添加按钮
                                            showPhotoPop();
                                        }
                                        break;
                                    case R.id.ib_delete:
                                        // The cell index is also used as the index into the
                                        // picker's shared selection list, which this removes from
                                        // before the cell itself.
                                        SelectImgAdapter.mSelectedImage.remove(position);
                                        removeRefreshView(position);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                return vh;
            }
        };
        mRv_addedImage.setAdapter(adapter);
        // Every cell gets a left gap of item_divider_5dp, and the last cell also gets a right gap
        // of the same size, so the row ends with spacing.
        mRv_addedImage.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                outRect.set(
                        getResources().getDimensionPixelSize(R.dimen.item_divider_5dp),
                        0,
                        pos == parent.getAdapter().getItemCount() - 1 ?
                                getResources().getDimensionPixelSize(R.dimen.item_divider_5dp) : 0,
                        0);
            }
        });
        mRv_addedImage.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        getView().findViewById(R.id.btn_publish).setOnClickListener(this);
    }


    private void buildThum(String Path) {
        // The first decode reads only the bounds without allocating pixels; the second decodes
        // sampled down by height: a 2400-pixel-tall image gives sample size 4, and anything under
        // 600 tall gives 1, full size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Path, options);
        options.inJustDecodeBounds = false;
        int be = options.outHeight / 600;  //600 是设置的缩略图高度
        if (be <= 0) be = 1;
        options.inSampleSize = be;
        Bitmap bitmap = BitmapFactory.decodeFile(Path, options);
        thumbnailCache.put(Path, bitmap);
    }

    /**
     * Duplicate paths are ignored. Up to eight photos, the new path is inserted just before the
     * add button; the ninth replaces the button at index 8, so the list ends with nine photos and
     * no button.
     */
    private void addRefreshView(String imgPath) {
        List<String> changes = new ArrayList<>();
        if (!imgPaths.contains(imgPath)) {
            imgPaths.add(imgPath);

            int dataSize = imgPaths.size();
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

    /**
     * Removing from a full list of nine puts the add button back at index 8 once the photo is
     * gone; below nine the button is already last, so only the photo cell goes.
     */
    private void removeRefreshView(int position) {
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

    /**
     * Sends the compressed files, not the originals, under the multipart field "files" together
     * with the comment; the outcome comes back through uploadReceiver. The group id in the path
     * comes from the order passed in.
     */
    private void showOrder() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
        params.put("comment", comment);

        String url = "https://api.example:8989/user/groups/" + bean.getGroup_id() + "/show";
        Communications.uploadMultipart(getActivity(), url, params, "files", compressImgs);
    }


    private void showPhotoPop() {
        DialogFactory.getInstance(getActivity());
        DialogFactory.showDialog(getActivity(), R.layout.pop_take_photo, R.style.WheelDialog, R.style.popwin_anim_style, Gravity.BOTTOM,
                0.9f, 0, new DialogFactory.DialogListener() {
                    @Override
                    public void OnInitViewListener(View v, final Dialog dialog) {
                        v.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The camera writes into a new MediaStore entry named after the
                                // current time in milliseconds; photoUri keeps that entry so
                                // onActivityResult can look it up.
                                Intent photoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                                ContentValues values = new ContentValues();
                                String path = String.valueOf(System.currentTimeMillis())
                                        + ".jpg";
                                values.put(MediaStore.Images.Media.DISPLAY_NAME, path);
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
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
                                // Picker results come back under this request code with the chosen
                                // paths under "imgPaths".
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
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case COMPRESS_IMGS:
                    // Queries the entry created before the camera started and takes column index 1
                    // of its first row as the photo's file path.
                    Cursor cursor = getActivity().getContentResolver().query(photoUri, null, null,
                            null, null);
                    cursor.moveToFirst();
                    String imgPath = cursor.getString(1);
                    System.out.println(imgPath);
                    buildThum(imgPath);
                    cursor.close();
                    // Camera shots are also added to the picker's shared selection, which the
                    // delete handler removes from by cell index.
                    SelectImgAdapter.mSelectedImage.add(imgPath);
                    addRefreshView(imgPath);
                    break;
                case UPLOAD_SUCCESS:
                    ArrayList<String> list = data.getStringArrayListExtra("imgPaths");
                    // Each picked path is thumbnailed and then added; addRefreshView skips paths
                    // already present.
                    for (int i = 0; i < list.size(); i++) {
                        buildThum(list.get(i));
                        addRefreshView(list.get(i));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void compressImgsInThread() {
        getBaseActivity().showProgress(TAG);
        // Compression runs off the main thread, and on success the handler message brings the
        // upload back to the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Each photo in imgPaths is compressed against the 480 and 800 limits; the
                    // result replaces compressImgs as a whole.
                    compressImgs = ImageUtils.compressToFiles(imgPaths, 480, 800);
                    handler.sendEmptyMessage(COMPRESS_IMGS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void loadData() {

    }

    /**
     * Set on publish after validation and read by showOrder when the upload starts.
     */
    private String comment;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_publish:

                comment = contentEdit.getText().toString();
                // Empty text gets its own toast; otherwise the length must be 8 to 140 inclusive,
                // so 7 characters are rejected and 8 accepted.
                if (Utils.isEmpty(comment)) {
                    getBaseActivity().showTost("说点什么吧~", Toast.LENGTH_SHORT);
                    return;
                }
                if (comment.length() < 8 || comment.length() > 140) {
                    getBaseActivity().showTost("字数在8~140字符内", Toast.LENGTH_SHORT);
                    return;
                }

                compressImgsInThread();
                break;
        }
    }


    @Override
    public void onResume() {
        // Registered here and unregistered in onDestroy; upload broadcasts are handled only in
        // between.
        uploadReceiver.register(getActivity());
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Removes the files under the loader's image path and empties the shared selection, so the
        // next picker starts with nothing selected.
        DataCleanManager.deleteFolderFile(Constant.MY_IMAGE_LOADER_PATH, false);
        thumbnailCache = null;
        imgPaths = null;
        photoUri = null;
        SelectImgAdapter.mSelectedImage.clear();
        uploadReceiver.unregister(getActivity());
        super.onDestroy();
    }

    /**
     * Runs on the main thread: COMPRESS_IMGS starts the upload, and what values 1 and -1 only log
     * the "response" string from the message data.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMPRESS_IMGS:
                    showOrder();
                    break;
                case 1:
                    String response = (String) msg.getData().get("response");
                    LogUtil.LogD("SUCCESS response:" + response);
                    break;

                case -1:
                    String msg2 = (String) msg.getData().get("response");
                    LogUtil.LogD("FALSE response:" + msg2);

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }
}
