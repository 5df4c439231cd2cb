/*
 * Loads the circle types once and builds one tab per type, with a TabLayout linked to a ViewPager.
 * Until the types arrive the loading view is shown. An empty or unusable answer switches to the
 * no-data view, and a failed request switches to the no-network view. Subclasses change two hooks:
 * which fragment each page shows, and whether the options menu is offered. The create-circle menu
 * item hands the loaded type names to the create screen. The types request is tagged with TAG so
 * it can be cancelled when the view is destroyed.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.CreateCircleActivity;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.CircleTab;
import com.telvivo.sztw.model.CircleTabItem;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;

import org.json.JSONObject;

/**
 * 全部圈子：每个圈子类型一个标签页，菜单可进入创建圈子
 */
public class CircleAllFragment extends BaseFragment {
    private static final String TAG = "CircleAllFragment";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    // 圈子类型，加载成功前为null
    private CircleTabItem[] mTypes;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hook decides this in onCreate, before any view exists, so a subclass that returns
        // false gets no options menu at all.
        setHasOptionsMenu(hasCreateEntry());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_circle_types, container, false);
        return super.onCreateView(inflater, root, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        visibleLoading();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        mTabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
    }

    /**
     * The circle list of one type shown in its tab.
     */
    protected Fragment newTypeFragment(int typeId) {
        // Lists every circle of the given type; the subclass overrides this to list only the
        // user's own circles.
        return CircleItemFragment.newInstance(CircleItemFragment.TYPE_ALL, typeId, -1);
    }

    /**
     * Whether the menu offers 创建圈子.
     */
    protected boolean hasCreateEntry() {
        return true;
    }

    @Override
    protected void loadData() {
        Communications.stringRequestGet(false, false, null, "https://sztw.example:8989/circles/types", TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.LogE(TAG, "response---->" + response.toString());
                int key = JSONUtil.getInt(response, "key");
                // Only key 1 is parsed into a CircleTab; any other key gives null and falls
                // through to the no-data view.
                CircleTab circleTab = key == 1 ? JSONUtil.getGson().fromJson(response.toString(), CircleTab.class) : null;
                // An empty type list also counts as no data, so mTypes is only ever set to a
                // non-empty array, and the adapter's getCount and getItem rely on that.
                if (circleTab != null && circleTab.getList() != null && circleTab.getList().length > 0) {
                    mTypes = circleTab.getList();
                    // The adapter is created only after mTypes is set, because every adapter
                    // method reads mTypes.
                    mViewPager.setAdapter(new TypePagerAdapter());
                    // setupWithViewPager takes the tab titles from getPageTitle, so each tab shows
                    // its type's name.
                    mTabLayout.setupWithViewPager(mViewPager);
                    inVisibleLoading();
                } else {
                    visibleNoData();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                LogUtil.LogE(TAG, "onErrorResponse---->" + error);
                visibleNoNetWork();
            }

            @Override
            public void onUnLogin() {
                LogUtil.LogE(TAG, "onUnLogin---->");
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.circle_all, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create_circle) {
            // Stays null when the types have not loaded yet, so the create screen then receives a
            // null "types" extra.
            String[] types = null;
            if (mTypes != null) {
                types = new String[mTypes.length];
                for (int i = 0; i < mTypes.length; i++) {
                    types[i] = mTypes[i].getName();
                }
            }
            Intent intent = new Intent(getActivity(), CreateCircleActivity.class);
            intent.putExtra("types", types);
            startActivity(intent);
        }
        // The base result is returned even after handling the create item, so the item is not
        // reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the tagged types request so a late answer cannot reach the ViewPager and
        // TabLayout of a destroyed view.
        Communications.cancelRequest(TAG);
    }

    /**
     * One page per circle type, titled with the type's name.
     */
    private class TypePagerAdapter extends FragmentPagerAdapter {

        public TypePagerAdapter() {
            // Uses the child fragment manager because the pages are fragments nested inside this
            // fragment.
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // The page position indexes mTypes directly; for example, position 2 shows the circles
            // of the third type's id.
            return newTypeFragment(mTypes[position].getId());
        }

        @Override
        public int getCount() {
            return mTypes.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTypes[position].getName();
        }
    }
}
