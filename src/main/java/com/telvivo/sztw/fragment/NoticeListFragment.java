/*
 * Shows a circle's notices in a swipeable list and lets the user add, edit and delete them through
 * server calls and a separate editing screen. The circle id comes from the fragment arguments and
 * is put into the list URL in loadData, whose callback fills the adapter that initView installed
 * empty. Swipe-delete asks for confirmation in a dialog, then posts the id and removes the row
 * only when the server answers with key 1. Add and edit both start NoticeOperationActivity with
 * REQUEST_NOTICE. onActivityResult then puts the returned notice into the adapter, using
 * edit_position saved when the edit was chosen.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.NoticeOperationActivity;
import com.telvivo.sztw.adapter.base.CommonAdapter;
import com.telvivo.sztw.adapter.base.ViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.model.Notice;
import com.telvivo.sztw.model.NoticeVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.DialogFactory;
import com.telvivo.sztw.widget.swipemenulistview.SwipeMenu;
import com.telvivo.sztw.widget.swipemenulistview.SwipeMenuCreator;
import com.telvivo.sztw.widget.swipemenulistview.SwipeMenuItem;
import com.telvivo.sztw.widget.swipemenulistview.SwipeMenuListView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NoticeListFragment extends BaseFragment {

    /**
     * Labels every log line and is also passed to Communications as the request tag for both
     * requests.
     */
    private String TAG = NoticeListFragment.class.getSimpleName();
    public final static String KEY_CIRCLE_ID = "circle_id";
    /**
     * Shared marker meaning "none": the circle id before any arguments arrive, the edit row before
     * an edit starts, and the default for the returned action extra.
     */
    public final static int NO_ID = -1;
    /**
     * One request code serves both add and edit, so onActivityResult tells them apart by the
     * "action_notion" extra in the result rather than by this code.
     */
    private final static int REQUEST_NOTICE = 1;
    public final static String NOTICE_ID = "notice_id";
    public final static String RESULT_NOTICE = "result_notice";

    /**
     * Set only from arguments in onCreate; without arguments it stays -1 and is formatted into the
     * list URL as -1.
     */
    private int mCircleId = NO_ID;
    /**
     * Row index chosen for editing, written in onContextItemSelected and read in onActivityResult
     * when the result's action is 1.
     */
    private int edit_position = NO_ID;

    private SwipeMenuListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the add item from onCreateOptionsMenu appears in the host's options menu.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the bundle exists but lacks the key, Bundle.getInt yields 0, not NO_ID.
            mCircleId = bundle.getInt(KEY_CIRCLE_ID);
        }
    }

    /**
     * Storing the id in the arguments bundle lets onCreate read it back even when the system
     * recreates the fragment.
     */
    public static NoticeListFragment newInstance(int circle_id) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CIRCLE_ID, circle_id);
        NoticeListFragment fragment = new NoticeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment_view = inflater.inflate(R.layout.fragment_notice_list, container, false);
        // The inflated layout is handed to the base class as its container argument, and whatever
        // the base class returns becomes this fragment's view.
        return super.onCreateView(inflater, (ViewGroup) fragment_view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading state stays on screen until a loadData callback switches to the content,
        // no-data or no-network state.
        visibleLoading();

    }

    @Override
    protected void initView(View view) {
        listView = (SwipeMenuListView) view.findViewById(R.id.listview);
        listView.setFooterDividersEnabled(false);
        listView.setFastScrollEnabled(false);
        //creating an adapter
        CommonAdapter<NoticeVO> commAdapter = new CommonAdapter<NoticeVO>(getActivity(), Collections.EMPTY_LIST, R.layout.item_notice) {
            @Override
            public void convert(ViewHolder helper, final NoticeVO item) {
                helper.setText(R.id.title, item.getTitle());
                helper.setText(R.id.content, item.getContent());
            }
        };
        listView.setAdapter(commAdapter);
        // A long press on a row opens the edit context menu built in onCreateContextMenu.
        registerForContextMenu(listView);
    }

    @Override
    protected void loadData() {
        String token = OtherUtil.getToken(getActivity());
        // The %1$d slot takes the circle id, so id 12 gives ".../user/circles/12/detail/list".
        String url = String.format("https://api.example:8989/user/circles/%1$d/detail/list", mCircleId);

        LogUtil.LogE(TAG, "url----------?" + url);
        Communications.stringRequestGet(true, false, token, url, TAG,
                new RequestCallBack() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.LogE(TAG, "response2---->" + response.toString());
                        // A "key" of 1 means success. Any other value shows the no-data state and
                        // leaves the adapter empty.
                        int code = JSONUtil.getInt(response, "key");
                        if (code == 1) {
                            // The whole response is parsed into Notice, and its list replaces the
                            // adapter contents before the loading view is hidden.
                            Notice notice = JSONUtil.getGson().fromJson(response.toString(), Notice.class);
                            CommonAdapter adapter = (CommonAdapter) listView.getAdapter();
                            adapter.onDateChange(notice.getList());
                            inVisibleLoading();
                        } else {
                            visibleNoData();
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        LogUtil.LogE(TAG, "onErrorResponse2---->" + error);
                        // A transport failure shows the no-network state instead of the list.
                        visibleNoNetWork();
                    }

                    @Override
                    public void onUnLogin() {
                        // Only logged, so the loading state set in onActivityCreated stays
                        // visible.
                        LogUtil.LogE(TAG, "onUnLogin2---->");
                    }
                }

        );
    }

    @Override
    protected void setListener() {

        // Every row gets one swipe item, a red delete button 90 dp wide, so 0 is the only index
        // the click listener can receive.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delete = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                delete.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                delete.setWidth(Utils.dp2px(getActivity().getApplicationContext(), 90));
                delete.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(delete);
            }
        };

        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Deletion waits for the dialog's OK button; cancel just dismisses the
                        // dialog.
                        DialogFactory.showDialog(getActivity(), R.layout.dialog_good_delete, R.style.CustomDialog, 0, Gravity.CENTER, 0.8f, 0.5f, new DialogFactory.DialogListener() {
                            @Override
                            public void OnInitViewListener(View view, final Dialog dialog) {
                                //取消按钮的点击事件
                                view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                //确定按钮的点击事件
                                view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The item is looked up by the swiped position when OK is
                                        // pressed. A null item skips the request but still closes
                                        // the dialog.
                                        CommonAdapter adapter = (CommonAdapter) listView.getAdapter();
                                        NoticeVO noticeVO = (NoticeVO) adapter.getItem(position);
                                        if (noticeVO != null) {
                                            deleteNotice(noticeVO);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Posts the notice id as a string under "announce_id", so id 7 is sent as "7". On key 1 the
     * same object is removed from the adapter, and a success or failure toast is shown either way.
     */
    private void deleteNotice(final NoticeVO noticeVO) {
        String token = OtherUtil.getToken(getActivity());
        int noticeId = noticeVO.getId();

        Map<String, Object> map = new HashMap<>();
        map.put("announce_id", noticeId + "");

        Communications.stringRequestData(true, false, token, map, "https://api.example:8989/user/announce/", Request.Method.POST, TAG,
                new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.LogE(TAG, "response2---->" + response.toString());
                        int code = JSONUtil.getInt(response, "key");
                        if (code == 1) {
                            CommonAdapter<NoticeVO> adapter = (CommonAdapter<NoticeVO>) listView.getAdapter();
                            // Removes the notice object captured at confirmation rather than a
                            // position.
                            adapter.removeData(Collections.singletonList(noticeVO));
                        }
                        OtherUtil.showToast(getActivity(), code == 1 ? "删除成功" : "删除失败,请重试");
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        LogUtil.LogE(TAG, "onErrorResponse2---->" + error);
                        // A transport error leaves the list unchanged and only shows the failure
                        // toast.
                        OtherUtil.showToast(getActivity(), "删除失败,请重试");
                    }

                    @Override
                    public void onUnLogin() {
                        LogUtil.LogE(TAG, "onUnLogin2---->");
                    }
                }
        );

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Caps the list at three notices. With three or more rows, any options item only shows the
        // limit toast, and no screen is started.
        if (listView.getCount() >= 3) {
            OtherUtil.showToast(getActivity(), "最多添加3个");
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case R.id.action_add:

                Intent intent = new Intent(getActivity(), NoticeOperationActivity.class);
                // Action 0 asks the editing screen to create a new notice in this circle. The same
                // value comes back in the result and selects insertion.
                intent.putExtra("action_notion", 0);
                intent.putExtra("circleId", mCircleId);

                startActivityForResult(intent, REQUEST_NOTICE);
                break;
        }
        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.edit, menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                // The long-pressed row's position is kept in edit_position so the result can
                // replace that exact row.
                AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                int position = menuInfo.position;
                edit_position = position;
                CommonAdapter adapter = (CommonAdapter) listView.getAdapter();
                NoticeVO noticeVO = (NoticeVO) adapter.getItem(position);
                int noticeid = noticeVO.getId();

                Intent intent = new Intent(getActivity(), NoticeOperationActivity.class);
                // Action 1 marks an edit. The notice id and the current notice are passed so the
                // editing screen can fill its fields.
                intent.putExtra("action_notion", 1);
                intent.putExtra(NOTICE_ID, noticeid);
                intent.putExtra("circleId", mCircleId);
                intent.putExtra("notice", noticeVO);


                startActivityForResult(intent, REQUEST_NOTICE);
                break;
        }
        return super.onContextItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled add or edit leaves the list as it was. super
        // is also called only in this branch.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_NOTICE:
                    NoticeVO noticeVO = (NoticeVO) data.getSerializableExtra("notice");
                    CommonAdapter adapter = (CommonAdapter) listView.getAdapter();
                    // A missing action extra yields NO_ID, which matches neither branch and
                    // changes nothing.
                    int action = data.getIntExtra("action_notion", NO_ID);
                    if (action == 0) {
                        // A new notice goes to the top of the list instead of being added at the
                        // end.
                        adapter.addDataFirst(Collections.singletonList(noticeVO));//可以用这个，时间排序比较靠前
                    } else if (action == 1) {
                        if (edit_position != NO_ID) {
                            // edit_position is not reset here, so it keeps the last edited index
                            // until the next edit sets it.
                            adapter.setData(edit_position, noticeVO);
                        }
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
