/*
 * Declares a generic type whose only member is a log tag taken from its simple class name.
 */
package com.telvivo.sztw.adapter.base;

public class BaseData<T> {

    private static final String TAG = BaseData.class.getSimpleName();



}
