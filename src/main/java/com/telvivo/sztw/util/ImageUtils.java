/*
 * Helpers for a fragment's picture flow. takePhoto, selectPicture and cropImg each launch an
 * activity for result with its own request code, so the fragment's onActivityResult can tell the
 * results apart; the first two also dismiss the chooser dialog passed in. compressToFiles shrinks
 * chosen files to JPEGs in a shared folder, the Base64 methods encode a Bitmap or Drawable as
 * text, and getImageTypeUrl appends a size level to an image address.
 */
package com.telvivo.sztw.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.widget.Toast;

import com.telvivo.sztw.activity.SelectImgActivity;
import com.telvivo.sztw.datastructs.Constant;
import com.telvivo.sztw.fragment.SelectImgFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片工具：拍照、从相册选图、裁剪，上传前压缩与 Base64 编码
 */
public class ImageUtils {
    /**
     * 拍照的 requestCode
     */
    private static final int REQUEST_TAKE_PHOTO = 3;
    /**
     * 从相册选图的 requestCode
     */
    private static final int REQUEST_SELECT_PICTURE = 4;
    /**
     * 裁剪的 requestCode
     */
    private static final int REQUEST_CROP = 6;

    /**
     * JPEG quality for compressToFiles; bitmapToBase64String2 uses 100 instead.
     */
    private static final int JPEG_QUALITY = 85;

    private ImageUtils() {
    }

    /**
     * 调用相机拍照（结果回到 fragment 的 onActivityResult，requestCode 3），照片写入媒体库中新建的条目
     *
     * @return 照片的媒体库 Uri
     */
    public static Uri takePhoto(Fragment fragment, Dialog dialog) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri photoUri = fragment.getActivity().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the picture to this Uri rather than into the result
        // intent, so the caller must keep the returned Uri to read the photo.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        fragment.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        if (dialog != null) {
            dialog.dismiss();
        }
        return photoUri;
    }

    /**
     * 打开相册选图（结果回到 fragment 的 onActivityResult，requestCode 4，extra "imgPaths"）
     *
     * @param singleChoice 为 true 时只选一张
     */
    public static void selectPicture(Fragment fragment, Dialog dialog, boolean singleChoice) {
        Intent intent = new Intent(fragment.getActivity(), SelectImgActivity.class);
        intent.putExtra(SelectImgFragment.EXTRA_SINGLE_CHOICE, singleChoice);
        fragment.startActivityForResult(intent, REQUEST_SELECT_PICTURE);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 调用系统裁剪（结果回到 fragment 的 onActivityResult，requestCode 6，extra "data" 为 Bitmap）
     *
     * @param outputX 输出宽度
     * @param outputY 输出高度
     */
    public static void cropImg(Fragment fragment, Uri uri, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The read grant lets the crop app open a content Uri that belongs to this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // The aspect ratio equals the output size, so the crop frame has the same proportions as
        // the result. return-data asks for the bitmap in the result intent rather than in a file.
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        // If no app handles the crop action, startActivityForResult throws
        // ActivityNotFoundException, and a toast is shown instead.
        try {
            fragment.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(), "没有可用的图片裁剪程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 把图片缩小到不超过 maxWidth x maxHeight（横图按 maxHeight x maxWidth），存为 JPEG 到
     * Constant.MY_IMAGE_LOADER_PATH
     *
     * @return 压缩后文件的路径，与 paths 一一对应
     * @throws IOException 图片无法读取或写入失败
     */
    public static ArrayList<String> compressToFiles(List<String> paths, int maxWidth, int maxHeight) throws IOException {
        File folder = new File(Constant.MY_IMAGE_LOADER_PATH);
        // The output folder is created here if it is missing. If it cannot be created, nothing is
        // written.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        ArrayList<String> results = new ArrayList<String>();
        // One timestamp per call plus the index gives names like stamp_0.jpg and stamp_1.jpg,
        // keeping the results in the same order as paths.
        long stamp = System.currentTimeMillis();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the size. A file that does not decode as an image leaves a
            // non-positive width or height and is rejected.
            options.inJustDecodeBounds = true;
            decode(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("not an image: " + path);
            }
            // Portrait limits for portrait images, swapped for landscape ones.
            boolean landscape = options.outWidth > options.outHeight;
            // The longer limit goes to the image's longer side: limits of 720 x 1280 for a 4000 x
            // 3000 photo become 1280 wide by 720 high.
            int limitWidth = landscape ? Math.max(maxWidth, maxHeight) : Math.min(maxWidth, maxHeight);
            int limitHeight = landscape ? Math.min(maxWidth, maxHeight) : Math.max(maxWidth, maxHeight);

            int sampleSize = 1;
            // Doubles the sample size while halving once more still covers both limits. For 4000 x
            // 3000 against 1280 x 720, sample 2 passes, but sample 4 gives a width of 1000, which
            // is below 1280, so the sample size stays 2.
            while (options.outWidth / (sampleSize * 2) >= limitWidth
                    && options.outHeight / (sampleSize * 2) >= limitHeight) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = decode(path, options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + path);
            }
            // Fits both limits exactly and never scales up. In the same example, sampling gives
            // 2000 x 1500, the scale is min(0.64, 0.48) = 0.48, and the result is 960 x 720.
            float scale = Math.min(1f, Math.min((float) limitWidth / bitmap.getWidth(),
                    (float) limitHeight / bitmap.getHeight()));
            if (scale < 1f) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                // createScaledBitmap can return the same object, which must not be recycled while
                // it is still in use.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            File out = new File(folder, stamp + "_" + i + ".jpg");
            OutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
            } finally {
                stream.close();
                bitmap.recycle();
            }
            results.add(out.getAbsolutePath());
        }
        return results;
    }

    /**
     * Both decoding passes use this method, and the stream is closed even when decoding fails.
     */
    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * 图片的 JPEG 数据，Base64 编码（不换行）
     */
    public static String bitmapToBase64String2(Bitmap bitmap) {
        // A null bitmap gives an empty string rather than an exception.
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Drawable 画成图片后按 bitmapToBase64String2 编码
     */
    public static String drawableToBase64String(Drawable drawable) {
        if (drawable == null) {
            return "";
        }
        // A BitmapDrawable is encoded from its own bitmap. Any other drawable is drawn onto a new
        // ARGB bitmap at its intrinsic size, at least 1 x 1 because drawables without an intrinsic
        // size report -1. That temporary bitmap is recycled after encoding.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return bitmapToBase64String2(((BitmapDrawable) drawable).getBitmap());
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        String result = bitmapToBase64String2(bitmap);
        bitmap.recycle();
        return result;
    }

    /**
     * 图片某一尺寸级别的地址（如 "level_zhong" 中图）：级别作为查询参数 type 附在地址后
     */
    public static String getImageTypeUrl(String level, String url) {
        if (Utils.isEmpty(level) || Utils.isEmpty(url)) {
            return url;
        }
        // Uses "?" when the address has no query yet and "&" otherwise: "a.jpg" becomes
        // "a.jpg?type=level_zhong", and "a.jpg?x=1" becomes "a.jpg?x=1&type=level_zhong". An empty
        // level or url returns url unchanged.
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "type=" + level;
    }
}
