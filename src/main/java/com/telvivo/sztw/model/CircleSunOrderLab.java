/*
 * Singleton whose constructor keeps the application context, creates the CircleSunOrderItem list
 * and then calls addTestData.
 */
package com.telvivo.sztw.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CircleSunOrderLab {
    private static final String TAG = "CircleSunOrderLab";
    private Context mAppContext;
    private static CircleSunOrderLab sCircleSunOrderLab;

    private List<CircleSunOrderItem> mCircleSunOrderItems;

    public CircleSunOrderLab(Context context) {
        mAppContext = context.getApplicationContext();
        mCircleSunOrderItems = new ArrayList<>();

        // 添加测试数据
        addTestData();
    }

    private void addTestData() {

    }

    public static CircleSunOrderLab getInstance(Context context) {
        // The first call builds the instance; later calls return that same instance and ignore
        // their context argument.
        if (sCircleSunOrderLab == null) {
            sCircleSunOrderLab = new CircleSunOrderLab(context);
        }
        return sCircleSunOrderLab;
    }

}
