/*
 * Holds bitmaps decoded from file paths in memory; addImage decodes each path and keeps only the
 * successful results in mImages.
 */
package com.telvivo.sztw.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A model object.
 */
public class AddedImage {
    private static final String TAG = "AddedImage";

    private List<Bitmap> mImages;

    private List<Bitmap> mOriginalImages;

    public AddedImage() {
        mImages = new ArrayList<>();
        mOriginalImages = new ArrayList<>();
    }

    public void addImage(String filePath) {
        // decodeFile returns null for a missing or undecodable file, so such a path adds nothing
        // to the list.
        Bitmap image = BitmapFactory.decodeFile(filePath);
        if (image != null) {
            mImages.add(image);
        }
    }

    public void deleteIamge() {

    }
}
