/*
 * Lets the user pick device images from a three-column grid and returns their file paths to the
 * calling activity. onCreate reads the choice mode, initView builds the adapter and the done bar,
 * and loadData queries MediaStore on a worker thread and posts the paths back through a
 * main-thread Handler. SelectImgAdapter reports taps through the listener methods here, and both
 * the done button and a single-choice tap end in returnImages, which sets the result and finishes
 * the activity.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.SelectImgAdapter;
import com.telvivo.sztw.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机胶卷: the device's images (MediaStore) in a grid. Multi-choice by default, up to
 * {@link SelectImgAdapter#MAX_SELECT_COUNT} images counting those the caller already holds in
 * {@link SelectImgAdapter#mSelectedImage}; "完成" returns the new picks. With the boolean extra
 * {@link #EXTRA_SINGLE_CHOICE} on the activity's intent, a tap returns that one image.
 * The result is RESULT_OK with the ArrayList&lt;String&gt; extra {@link #EXTRA_IMG_PATHS} of local
 * file paths.
 */
public class SelectImgFragment extends BaseFragment implements SelectImgAdapter.OnImageClickListener {
    private static final String TAG = "SelectImgFragment";

    /**
     * Boolean intent extra of SelectImgActivity: true picks exactly one image.
     */
    public static final String EXTRA_SINGLE_CHOICE = "single_choice";
    /**
     * Result extra: ArrayList&lt;String&gt; of absolute file paths.
     */
    public static final String EXTRA_IMG_PATHS = "imgPaths";

    private boolean mSingleChoice;
    private SelectImgAdapter mAdapter;
    private Button mDoneButton;
    /**
     * Bound to the main looper so the background query can update views safely; onDestroy clears
     * its pending posts.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // Without an intent, or without the extra, the screen stays in multi-choice mode.
        mSingleChoice = intent != null && intent.getBooleanExtra(EXTRA_SINGLE_CHOICE, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_select_img, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mAdapter = new SelectImgAdapter(getActivity(), mSingleChoice, this);
        recyclerView.setAdapter(mAdapter);

        mDoneButton = (Button) rootView.findViewById(R.id.btn_select_done);
        // The done bar exists only for multi-choice; in single-choice mode a tap returns the image
        // directly.
        rootView.findViewById(R.id.layout_select_bottom).setVisibility(mSingleChoice ? View.GONE : View.VISIBLE);
        // The button label starts from the adapter's current count, which may already include
        // images passed in before the grid loads.
        showSelectedCount(mAdapter.getSelectedCount());
    }

    @Override
    protected void setListener() {
        // The done button routes to this fragment's onClick, which checks for btn_select_done.
        mDoneButton.setOnClickListener(this);
    }

    /**
     * Reads the image paths off the main thread, newest first.
     */
    @Override
    protected void loadData() {
        visibleLoading();
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> paths = queryImages(activity);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The query can finish after the fragment has left its activity; in that
                        // case the result is dropped rather than touching detached views.
                        if (!isAdded()) {
                            return;
                        }
                        inVisibleLoading();
                        mAdapter.setImages(paths);
                        if (paths.isEmpty()) {
                            visibleNoData();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the DATA column (a file path) of every external image, newest modification first, and
     * skips rows without a path. A SecurityException yields an empty list, and the cursor is
     * closed on every path.
     */
    private static List<String> queryImages(Activity activity) {
        List<String> paths = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        paths.add(path);
                    }
                }
            }
        } catch (SecurityException e) {
            // Without permission to read the images the grid stays empty.
            LogUtil.LogE(TAG, "queryImages: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    private void showSelectedCount(int count) {
        // The label shows the chosen count over the limit, for example two chosen gives 完成(2/
        // followed by MAX_SELECT_COUNT and a closing bracket.
        mDoneButton.setText("完成(" + count + "/" + SelectImgAdapter.MAX_SELECT_COUNT + ")");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_select_done) {
            // commitSelection supplies the list of new picks that is returned.
            returnImages(mAdapter.commitSelection());
        }
    }

    @Override
    public void onImageChosen(String path) {
        // In single-choice mode the tapped path is wrapped as a one-element list, so callers read
        // both modes from the same extra.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        returnImages(paths);
    }

    @Override
    public void onSelectionChanged(int count) {
        showSelectedCount(count);
    }

    @Override
    public void onSelectionFull() {
        // Shown when the adapter refuses a pick because the limit is reached.
        getBaseActivity().showTost("最多选择" + SelectImgAdapter.MAX_SELECT_COUNT + "张图片", Toast.LENGTH_SHORT);
    }

    private void returnImages(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_IMG_PATHS, paths);
        // RESULT_OK is set before finish so the caller receives the paths in its result callback.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Drops a pending result post so it cannot run after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
