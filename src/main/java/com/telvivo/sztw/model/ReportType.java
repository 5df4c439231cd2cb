/*
 * Wraps an array of ReportTypeItem. getList returns the stored array itself, which is null until
 * setList is called.
 */
package com.telvivo.sztw.model;

/**
 * 举报类型
 */
public class ReportType {

    private static final String TAG = "ReportType";

    private ReportTypeItem[] list;

    public ReportTypeItem[] getList() {
        return list;
    }
    public void setList(ReportTypeItem[] list) {
        this.list = list;
    }
}
