/*
 * Plain holder whose only state is the public int imgResId.
 */
package com.telvivo.sztw.model;

public class AddedImageItem {
    private static final String TAG = "AddedImageItem";
    public int imgResId;


    public AddedImageItem() {
    }
}
