/*
 * Plain holder of a public int imgResId and a subject string.
 */
package com.telvivo.sztw.model;

public class DiscoveryDetailItem {
    private static final String TAG = "DiscoveryDetailItem";

    public int imgResId;
    public String subject;

    public DiscoveryDetailItem() {

    }
}
