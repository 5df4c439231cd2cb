/*
 * Asks, before a video plays over a mobile network, whether to go on, and reports the answer
 * through Callbacks. The answer is true for 继续播放, and false for 取消 or for cancelling with back or
 * an outside touch. It extends the platform DialogFragment, so it is shown with the platform
 * fragment manager.
 */
package com.telvivo.sztw.fragment.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 移动网络下播放视频前的提醒：继续播放或取消，结果交给 Callbacks
 */
public class MobileNetworkWarnningFragment extends DialogFragment {

    public interface Callbacks {
        /**
         * @param isOk 用户选择继续播放时为 true，取消时为 false
         */
        void onSelectionFinished(boolean isOk);
    }

    private Callbacks mCallbacks;

    /**
     * Must be set before the user answers; a recreated dialog starts with no callbacks and reports
     * nothing.
     */
    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("当前为移动网络，继续播放将消耗流量，是否继续？")
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish(false);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        finish(false);
    }

    private void finish(boolean isOk) {
        // Without callbacks the choice is dropped and the dialog just closes.
        if (mCallbacks != null) {
            mCallbacks.onSelectionFinished(isOk);
        }
    }
}
