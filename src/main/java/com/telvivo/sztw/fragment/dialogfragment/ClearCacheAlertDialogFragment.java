/*
 * Clear-cache confirmation built on ConfirmDialogFragment; its two buttons call back into the
 * hosting SettingsActivity.
 */
package com.telvivo.sztw.fragment.dialogfragment;

import com.telvivo.sztw.activity.SettingsActivity;

/**
 * 确认清除缓存的提示框，确定/取消交给宿主 SettingsActivity 的 doPositiveClick()/doNegativeClick()
 */
public class ClearCacheAlertDialogFragment extends ConfirmDialogFragment {

    public static ClearCacheAlertDialogFragment newInstance(String title, String message, int style) {
        ClearCacheAlertDialogFragment fragment = new ClearCacheAlertDialogFragment();
        fragment.setArguments(createArguments(title, message, style));
        return fragment;
    }

    /**
     * The cast assumes the dialog is shown from SettingsActivity; any other host makes either
     * button throw ClassCastException.
     */
    @Override
    protected void onPositiveClick() {
        ((SettingsActivity) getActivity()).doPositiveClick();
    }

    @Override
    protected void onNegativeClick() {
        ((SettingsActivity) getActivity()).doNegativeClick();
    }
}
