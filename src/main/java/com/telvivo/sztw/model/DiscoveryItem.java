/*
 * Plain holder of an int imgResId, a title string and a describe string.
 */
package com.telvivo.sztw.model;

public class DiscoveryItem {
    private static final String TAG = "DiscoveryItem";

    public int imgResId;
    public String title;
    public String describe;

    public DiscoveryItem() {

    }
}
