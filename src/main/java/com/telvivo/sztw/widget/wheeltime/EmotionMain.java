package com.telvivo.sztw.widget.wheeltime;

import android.widget.NumberPicker;

import java.util.List;

/**
 * Single-column wheel over a list of texts (DialogFactory.showEmotionAlert).
 */
public class EmotionMain {

    private final NumberPicker mWheel;

    /**
     * Fills the wheel with the items, the first one selected.
     */
    public EmotionMain(NumberPicker wheel, List<String> items) {
        mWheel = wheel;
        String[] values = items.toArray(new String[items.size()]);
        mWheel.setDisplayedValues(null);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(Math.max(values.length - 1, 0));
        if (values.length > 0) {
            mWheel.setDisplayedValues(values);
        }
        mWheel.setValue(0);
        mWheel.setWrapSelectorWheel(false);
        mWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Index of the item the wheel shows.
     */
    public int getCurrentPosition() {
        return mWheel.getValue();
    }
}
