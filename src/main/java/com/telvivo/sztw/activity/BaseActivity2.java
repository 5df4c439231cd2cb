/*
 * Adds a back arrow to the toolbar that calls onBackPressed. onCreate runs init2 only while
 * setContentView is true, so subclasses that clear the flag must call init2 themselves after
 * setting their layout and calling init.
 */
package com.telvivo.sztw.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.telvivo.sztw.R;

/**
 * 在 {@link BaseActivity} 的基础上为toolbar设置一个返回键，
 * 让需要返回键的子类继承
 */
public abstract class BaseActivity2 extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (setContentView) {
            init2();
        }
    }

    protected void init2(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.fh);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
