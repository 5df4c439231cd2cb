/*
 * Hosts ShoppingCartFragment under the shopping_cart title. A positive confirmation deletes goods
 * through the fragment, and both choices are logged.
 */
package com.telvivo.sztw.activity;

import android.support.v4.app.Fragment;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.ShoppingCartFragment;
import com.telvivo.sztw.util.LogUtil;

public class ShoppingCartActivity extends BaseActivity2 {

    private static final String TAG = "ShoppingCartActivity";

    @Override
    protected Fragment getFragment() {
        return new ShoppingCartFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.shopping_cart);
    }

    public void doPositiveClick() {
        LogUtil.LogI("FragmentAlertDialog", "Positive click!");
        // The first fragment in the manager is cast to ShoppingCartFragment before deleteGood, so
        // any other fragment in that slot fails the cast.
        ShoppingCartFragment fragment = (ShoppingCartFragment) getSupportFragmentManager().getFragments().get(0);
        fragment.deleteGood();
    }

    public void doNegativeClick() {
        LogUtil.LogI("FragmentAlertDialog", "Negative click!");
    }
}
