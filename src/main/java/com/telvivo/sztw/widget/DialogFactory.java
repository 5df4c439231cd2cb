package com.telvivo.sztw.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.telvivo.sztw.R;
import com.telvivo.sztw.util.ScreenHelper;
import com.telvivo.sztw.widget.wheeltime.EmotionMain;
import com.telvivo.sztw.widget.wheeltime.OnOkSelectorListener;

import java.util.List;

/**
 * Builds the app's pop-up dialogs from a layout: size as a fraction of the screen, position by
 * gravity, and an optional window animation.
 */
public class DialogFactory {

    private static DialogFactory sDialogFactory;

    private final ScreenHelper mScreenHelper;

    private DialogFactory(Context context) {
        mScreenHelper = ScreenHelper.getInstance(context.getApplicationContext());
    }

    public static DialogFactory getInstance(Context context) {
        if (sDialogFactory == null) {
            sDialogFactory = new DialogFactory(context);
        }
        return sDialogFactory;
    }

    /**
     * Lets the caller wire the views of a dialog before it shows.
     */
    public interface DialogListener {
        void OnInitViewListener(View root, Dialog dialog);
    }

    /**
     * Shows layoutId in a dialog of themeStyle.
     *
     * @param animStyle      window animation style, 0 for none
     * @param gravity        position of the dialog on the screen
     * @param widthFraction  width as a fraction of the screen width, 0 to wrap the content
     * @param heightFraction height as a fraction of the screen height, 0 to wrap the content
     * @param listener       called with the inflated layout and the dialog before it shows
     */
    public static void showDialog(Context context, int layoutId, int themeStyle, int animStyle, int gravity,
                                  float widthFraction, float heightFraction, DialogListener listener) {
        ScreenHelper screen = getInstance(context).mScreenHelper;
        Dialog dialog = new AppCompatDialog(context, themeStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(dialog.getContext()).inflate(layoutId, null, false);
        dialog.setContentView(root);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(gravity);
            if (animStyle != 0) {
                window.setWindowAnimations(animStyle);
            }
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = widthFraction > 0
                    ? (int) (screen.getScreenWidth() * widthFraction) : WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = heightFraction > 0
                    ? (int) (screen.getScreenHeight() * heightFraction) : WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        if (listener != null) {
            listener.OnInitViewListener(root, dialog);
        }
        dialog.show();
    }

    /**
     * Bottom dialog with a wheel of the given items; 确定 passes the chosen one to
     * listener.onOkSelector(EmotionMain).
     */
    public static void showEmotionAlert(Context context, final List<String> items, final OnOkSelectorListener listener) {
        showDialog(context, R.layout.dialog_emotion_wheel, R.style.WheelDialog, R.style.popwin_anim_style,
                Gravity.BOTTOM, 1f, 0, new DialogListener() {
                    @Override
                    public void OnInitViewListener(View root, final Dialog dialog) {
                        final EmotionMain emotionMain = new EmotionMain(
                                (NumberPicker) root.findViewById(R.id.wheel_emotion), items);
                        root.findViewById(R.id.btn_wheel_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        root.findViewById(R.id.btn_wheel_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (listener != null) {
                                    listener.onOkSelector(emotionMain);
                                }
                            }
                        });
                    }
                });
    }
}
