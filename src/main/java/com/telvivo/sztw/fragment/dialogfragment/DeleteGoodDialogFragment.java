/*
 * Cart-item deletion confirmation built on ConfirmDialogFragment; its two buttons call back into
 * the hosting ShoppingCartActivity.
 */
package com.telvivo.sztw.fragment.dialogfragment;

import com.telvivo.sztw.activity.ShoppingCartActivity;

/**
 * 确认从购物车删除商品的提示框，确定/取消交给宿主 ShoppingCartActivity 的 doPositiveClick()/doNegativeClick()
 */
public class DeleteGoodDialogFragment extends ConfirmDialogFragment {

    /**
     * Title, message and theme go into the arguments, which are kept when the dialog is recreated.
     */
    public static DeleteGoodDialogFragment newInstance(String title, String message, int style) {
        DeleteGoodDialogFragment fragment = new DeleteGoodDialogFragment();
        fragment.setArguments(createArguments(title, message, style));
        return fragment;
    }

    /**
     * The cast assumes the host is ShoppingCartActivity; any other host makes either button throw
     * ClassCastException.
     */
    @Override
    protected void onPositiveClick() {
        ((ShoppingCartActivity) getActivity()).doPositiveClick();
    }

    @Override
    protected void onNegativeClick() {
        ((ShoppingCartActivity) getActivity()).doNegativeClick();
    }
}
