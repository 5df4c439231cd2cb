package com.telvivo.sztw.widget.searchtips;

/**
 * Tap on one tip of a {@link SearchTipsGroupView}.
 */
public interface OnItemClick {
    void onClick(int position);
}
