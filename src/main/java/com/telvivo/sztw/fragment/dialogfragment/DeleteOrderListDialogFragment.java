/*
 * Order-deletion confirmation that reports its buttons to a listener handed to newInstance, rather
 * than to the hosting activity, so any screen can show it.
 */
package com.telvivo.sztw.fragment.dialogfragment;

/**
 * 确认删除订单的提示框，确定/取消交给 newInstance 传入的监听器
 */
public class DeleteOrderListDialogFragment extends ConfirmDialogFragment {

    /**
     * 提示框按钮的处理
     */
    public interface OnDeleteOrderListListener {
        void doPositiveClick();

        void doNegativeClick();
    }

    /**
     * Kept in memory only: a dialog the system recreates has none and closes without acting.
     */
    private OnDeleteOrderListListener mListener;

    /**
     * The listener may be null; title, message and style go through createArguments like the other
     * confirmation dialogs.
     */
    public static DeleteOrderListDialogFragment newInstance(String title, String message, int style,
                                                            OnDeleteOrderListListener listener) {
        DeleteOrderListDialogFragment fragment = new DeleteOrderListDialogFragment();
        fragment.setArguments(createArguments(title, message, style));
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    protected void onPositiveClick() {
        // With a null listener, including one passed as null to newInstance, either button only
        // closes the dialog.
        if (mListener != null) {
            mListener.doPositiveClick();
        }
    }

    @Override
    protected void onNegativeClick() {
        if (mListener != null) {
            mListener.doNegativeClick();
        }
    }
}
