package com.telvivo.sztw.fragment.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.sztw.communication.Communications;

/**
 * 请求进行中的加载框。用户按返回键取消时，同时取消以 requestTag 为标签的请求。
 */
public class LoadingDialogFragment extends DialogFragment {
    private static final String ARG_STYLE = "style";
    private static final String ARG_LAYOUT_ID = "layoutId";
    private static final String ARG_REQUEST_TAG = "requestTag";

    /**
     * @param style      DialogFragment 的 STYLE_*
     * @param layoutId   加载框的内容布局
     * @param requestTag 取消时要取消的请求的标签，可为 null
     */
    public static LoadingDialogFragment newInstance(int style, int layoutId, String requestTag) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STYLE, style);
        args.putInt(ARG_LAYOUT_ID, layoutId);
        args.putString(ARG_REQUEST_TAG, requestTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(getArguments().getInt(ARG_STYLE), 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only the back key cancels; a stray touch beside the box does not drop the request.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(ARG_LAYOUT_ID), container, false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Communications.cancelRequest(getArguments().getString(ARG_REQUEST_TAG));
    }

    /**
     * The box is closed from request callbacks, which may arrive after the host saved its state
     * (for example while the camera is open); closing it must not throw then.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
