/*
 * Base for the app's two-button confirmation dialogs. createArguments packs title, message and
 * theme into a Bundle. onCreateDialog builds an AlertDialog from that Bundle whose 确定 and 取消
 * buttons call the subclass's onPositiveClick and onNegativeClick. Subclasses attach the Bundle in
 * a static factory, because the fragment reads its arguments back every time the dialog is built.
 */
package com.telvivo.sztw.fragment.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * 带“确定”“取消”两个按钮的提示框，按钮的处理由子类决定
 */
abstract class ConfirmDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_STYLE = "style";

    /**
     * @param style AlertDialog 的主题，0 为默认
     */
    static Bundle createArguments(String title, String message, int style) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_STYLE, style);
        return args;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Assumes setArguments was called with createArguments; a subclass instance made without
        // arguments throws NullPointerException here.
        Bundle args = getArguments();
        // The stored style is passed as the theme resource id of the AlertDialog.
        return new AlertDialog.Builder(getActivity(), args.getInt(ARG_STYLE))
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes itself after either button, so the hooks need not
                        // dismiss it.
                        onPositiveClick();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeClick();
                    }
                })
                .create();
    }

    /**
     * 点了“确定”
     */
    protected abstract void onPositiveClick();

    /**
     * 点了“取消”
     */
    protected abstract void onNegativeClick();
}
