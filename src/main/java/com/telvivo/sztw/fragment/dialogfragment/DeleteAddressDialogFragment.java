/*
 * Address-deletion confirmation built on ConfirmDialogFragment; its two buttons call back into the
 * hosting MyAddressActivity.
 */
package com.telvivo.sztw.fragment.dialogfragment;

import com.telvivo.sztw.activity.MyAddressActivity;

/**
 * 确认删除收货地址的提示框，确定/取消交给宿主 MyAddressActivity 的 doPositiveClick()/doNegativeClick()
 */
public class DeleteAddressDialogFragment extends ConfirmDialogFragment {

    /**
     * Title, message and theme go into the arguments, which are kept when the dialog is recreated.
     */
    public static DeleteAddressDialogFragment newInstance(String title, String message, int style) {
        DeleteAddressDialogFragment fragment = new DeleteAddressDialogFragment();
        fragment.setArguments(createArguments(title, message, style));
        return fragment;
    }

    /**
     * The cast assumes the host is MyAddressActivity; any other host makes either button throw
     * ClassCastException.
     */
    @Override
    protected void onPositiveClick() {
        ((MyAddressActivity) getActivity()).doPositiveClick();
    }

    @Override
    protected void onNegativeClick() {
        ((MyAddressActivity) getActivity()).doNegativeClick();
    }
}
