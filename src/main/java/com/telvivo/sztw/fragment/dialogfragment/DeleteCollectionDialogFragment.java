/*
 * Collection-deletion confirmation built on ConfirmDialogFragment; its two buttons call back into
 * the hosting MyCollectionActivity.
 */
package com.telvivo.sztw.fragment.dialogfragment;

import com.telvivo.sztw.activity.MyCollectionActivity;

/**
 * 确认删除收藏的提示框，确定/取消交给宿主 MyCollectionActivity 的 doPositiveClick()/doNegativeClick()
 */
public class DeleteCollectionDialogFragment extends ConfirmDialogFragment {

    /**
     * Title, message and theme go into the arguments, which are kept when the dialog is recreated.
     */
    public static DeleteCollectionDialogFragment newInstance(String title, String message, int style) {
        DeleteCollectionDialogFragment fragment = new DeleteCollectionDialogFragment();
        fragment.setArguments(createArguments(title, message, style));
        return fragment;
    }

    /**
     * The cast assumes the host is MyCollectionActivity; any other host makes either button throw
     * ClassCastException.
     */
    @Override
    protected void onPositiveClick() {
        ((MyCollectionActivity) getActivity()).doPositiveClick();
    }

    @Override
    protected void onNegativeClick() {
        ((MyCollectionActivity) getActivity()).doNegativeClick();
    }
}
