/*
 * Fetches the list of discovery types from the server, picks the entry at the index passed in the
 * hosting activity's intent extra "position", shows its name as the toolbar title and puts one
 * page for that type's id into a ViewPager. Child pages that implement Callbacks or Callback2 are
 * collected when the pager creates or restores them. A tab selection sends a channel change to
 * every collected Callbacks, and each activity result is passed to every collected Callback2
 * before the base handling runs. The success callback uses mViewPager, so initView must have run
 * before the type list arrives.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.BaseActivity;
import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.communication.RequestCallBack2;
import com.telvivo.sztw.model.DisType;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiscoverySingleFragment extends BaseFragment implements MainActivity.Callbacks {

    private ViewPager mViewPager;

    private static final String TAG = "DiscoveryFragment";

    private DisType mDisType;

    private int mposition;

    private ArrayList<Callbacks> mCallbacks = new ArrayList<>();

    private List<Callback2> mCallback2 = new ArrayList<>(2);

    public interface Callback2 {
        void onActivityResultReturn(int requestCode, int resultCode, Intent data);
    }

    public interface Callbacks {

        void onChannelChanged(boolean isVideoChannel, Callbacks channel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment creation; it defaults to 0, which is the first type in the list,
        // and is later used to index mDisType's list.
        mposition = getActivity().getIntent().getIntExtra("position", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discovery_single, container, false);
        return super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);
    }

    private void notifyOnChannelChanged(boolean isVideoChannel, int selectedPos) {
        // Any index outside the collected list, including the -1 sent by onTabSelected, gives null
        // as the selected channel. With one page collected, index 0 passes that page and index 1
        // passes null.
        Callbacks selectedChannel = (selectedPos == -1 || selectedPos < 0 || selectedPos >= mCallbacks.size()) ? null : mCallbacks.get(selectedPos);
        for (int i = 0; i < mCallbacks.size(); i++) {

            Callbacks callbacks = mCallbacks.get(i);
            Log.e(TAG, "selectedCallbacks===>" + selectedChannel);
            // Every collected page gets the same call, the selected one included, so each page can
            // compare itself with selectedChannel.
            callbacks.onChannelChanged(isVideoChannel, selectedChannel);
        }
    }

    @Override
    protected void initView(View rootView) {
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
    }

    @Override
    protected void loadData() {
        visibleLoading();
        dataGetRequest(false, null, "https://api.example:8989/find_types", TAG, new RequestCallBack2() {
            @Override
            public void requestBefore() {
                visibleLoading();
            }

            @Override
            public void onSuccess(JSONObject rootJsonObject) {
                inVisibleLoading();
                // The parsed model is kept in a field because the pager adapter reads it later,
                // after setAdapter.
                mDisType = JSONUtil.fromJson(rootJsonObject.toString(), DisType.class);

                // An index past the end of the list shows nothing. For example, with three types
                // and mposition 3, 3 <= 2 is false, so no title and no adapter are set.
                if (mposition <= mDisType.getList().size() - 1) {
                    ((BaseActivity) getActivity()).setToolBarTitle(mDisType.getList().get(mposition).getName());
                    mViewPager.setAdapter(new ContentPageAdapter(getChildFragmentManager()));
                }
            }

            @Override
            public void onFail(int key, String message) {
                // -100: no network
                if (key == -100) {
                    visibleNoNetWork();
                } else {
                    visibleNoData();
                }
            }

            @Override
            public void requestAfter() {
                inVisibleLoading();
            }
        });
    }

    private class ContentPageAdapter extends FragmentPagerAdapter {

        public ContentPageAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager position is ignored: the single page is always built from the type at
            // mposition.
            DisType.TypeItem typeItem = mDisType.getList().get(mposition);
            int typeId = typeItem.getId();
            Fragment fragment = DisFragment.newInstance(typeId);
            // This registers a newly created page. Pages the fragment manager restores are
            // registered in instantiateItem instead.
            if (fragment instanceof Callbacks) {
                mCallbacks.add((Callbacks) fragment);
            }
            if (fragment instanceof Callback2) {
                mCallback2.add((Callback2) fragment);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page the fragment manager restored (rotation, process restore) comes back without
            // getItem, so it is added to the callbacks here.
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof Callbacks && !mCallbacks.contains(fragment)) {
                mCallbacks.add((Callbacks) fragment);
            }
            if (fragment instanceof Callback2 && !mCallback2.contains(fragment)) {
                mCallback2.add((Callback2) fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // There is exactly one page, the type picked by mposition.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mDisType.getList().get(mposition).getName();
        }
    }

    @Override
    public void onTabSelected(int position, View view) {
        // -1 is out of range, so every listener is told that no channel is selected.
        notifyOnChannelChanged(false, -1);
    }

    /**
     * Keeps the TabLayout in step with paging and also reports the newly selected page index to
     * every collected page.
     */
    private class MyPageChangeListener extends TabLayout.TabLayoutOnPageChangeListener {
        public MyPageChangeListener(TabLayout tabLayout) {
            super(tabLayout);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            notifyOnChannelChanged(false, position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.LogE(TAG, "onActivityResult********************");
        // Each page registered as Callback2 receives the result, whatever its requestCode is.
        for (int i = 0; i < mCallback2.size(); i++) {

            LogUtil.LogE(TAG, "onActivityResult***********onActivityResultReturn*********" + String.valueOf(mCallback2.get(i)));


            mCallback2.get(i).onActivityResultReturn(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }
}
