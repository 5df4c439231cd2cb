/*
 * Makes a one-line text field whose soft keyboard shows a search action key. Every constructor
 * calls init after the superclass has read the XML attributes, so these two settings replace
 * whatever the layout asked for.
 */
package com.telvivo.sztw.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

/**
 * One-line search box whose keyboard action is "search".
 */
public class SearchEditText extends AppCompatEditText {

    public SearchEditText(Context context) {
        super(context);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Text shown while the box is empty.
     */
    public void setTextHint(String hint) {
        // Only the hint changes; any text already typed stays.
        setHint(hint);
    }
}
