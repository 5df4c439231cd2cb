/*
 * Shows a paged list of discovery items of one type in a RecyclerView inside a pull-to-refresh
 * layout. loadData resets the request time and page to 1 and replaces the list; onLoadMore raises
 * pageNum and appends the next page. Each answer returns the time to use for the following pages
 * and the total page count, and pull-up loading stays enabled only while pageNum < allPageNumber.
 * A failed load-more steps pageNum back so the same page is requested again. Tapping a row opens a
 * video detail or an image-text detail, depending on whether the item has a video url.
 */
package com.telvivo.sztw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.DisItDetailActivity;
import com.telvivo.sztw.activity.DisVideoDetailActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack2;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现列表: the items of one discovery type (GET find_list), paged. A row with a video opens
 * DisVideoDetailActivity, any other row DisItDetailActivity.
 */
public class DisFragment extends BaseFragment implements LSwipeRefreshLayout.SwipeRefreshListener {
    private static final String TAG = "DisFragment";
    private static final String KEY_TYPE_ID = "type_id";

    /**
     * Stays -1 when no argument is given, and is still sent as type_id.
     */
    private int mTypeId = -1;
    private LSwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private BaseAdapter mAdapter;
    private long time; // 请求时间, 第一页为当前时间, 之后用服务器返回的时间
    /**
     * The page last requested: raised before each load-more and lowered again if that request
     * fails.
     */
    private int pageNum = 1;
    /**
     * The total page count from the last answer, compared with pageNum to decide whether load-more
     * is enabled.
     */
    private int allPageNumber = 1;

    /**
     * One discovery item of find_list.
     */
    public static class DisItem {
        private int id;
        private String title;
        private String describe;
        private String img_url;
        private String video_url;
        private String video_time;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescribe() {
            return describe;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getVideo_url() {
            return video_url;
        }

        public String getVideo_time() {
            return video_time;
        }

        /**
         * An image-and-text item has an empty video_url.
         */
        public boolean isVideo() {
            return !Utils.isEmpty(video_url);
        }
    }

    public static DisFragment newInstance(int typeId) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE_ID, typeId);
        DisFragment fragment = new DisFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mTypeId = args.getInt(KEY_TYPE_ID, -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recyclerview_swiperefresh, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        mSwipeLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeLayout.setSwipeRefreshListener(this);
        // Starts with pull-to-refresh only; load-more is enabled after the first answer, if more
        // pages exist.
        mSwipeLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_START);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_dis, parent, false),
                        new BaseViewHolder.Callbacks() {
                            @Override
                            public void bind(BaseViewHolder holder, Object data) {
                                DisItem item = (DisItem) data;
                                holder.setNetImage(R.id.iv_content_pic, item.getImg_url(), 3);
                                holder.setText(R.id.tv_content_title, item.getTitle());
                                holder.setText(R.id.tv_content_describe, item.getDescribe());
                                View videoTime = holder.getView(R.id.tv_video_time);
                                if (item.isVideo()) {
                                    videoTime.setVisibility(View.VISIBLE);
                                    // A null video_time shows empty text rather than passing null
                                    // to getVideoTime.
                                    holder.setText(R.id.tv_video_time, item.getVideo_time() == null ? ""
                                            : OtherUtil.getVideoTime(item.getVideo_time()));
                                } else {
                                    // Both branches set visibility because holders are reused: a
                                    // recycled video row would otherwise keep its duration on an
                                    // image-text item.
                                    videoTime.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onItemClick(View view, int position) {
                                openItem((DisItem) mAdapter.getData(position));
                            }
                        });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    private void openItem(DisItem item) {
        Intent intent;
        if (item.isVideo()) {
            intent = new Intent(getActivity(), DisVideoDetailActivity.class);
            intent.putExtra(DisVideoDetailActivity.EXTRA_ID, item.getId());
            intent.putExtra(DisVideoDetailActivity.EXTRA_VIDEO_URL, item.getVideo_url());
            intent.putExtra(DisVideoDetailActivity.EXTRA_VIDEO_COVER_URL, item.getImg_url());
            // The video detail starts playback at position 0.
            intent.putExtra(DisVideoDetailActivity.EXTRA_PRE_SEEK_TO_POSITION, 0);
        } else {
            intent = new Intent(getActivity(), DisItDetailActivity.class);
            intent.putExtra("id", item.getId());
        }
        startActivity(intent);
    }

    @Override
    protected void loadData() {
        // Each refresh takes a fresh local time for page 1; later pages use the time the server
        // sends back.
        time = OtherUtil.getTimeSecs();
        pageNum = 1;
        getItems(true);
    }

    /**
     * @param refresh true replaces the list with page 1, false appends page pageNum
     */
    private void getItems(final boolean refresh) {
        Map<String, Object> params = new HashMap<>();
        params.put("type_id", mTypeId);
        params.put("pageNum", pageNum);
        params.put("time", time);
        dataGetRequest(false, params, "https://api.example:8989/find_list", TAG, new RequestCallBack2() {
            @Override
            public void requestBefore() {
                // The full loading view appears only for a refresh over an empty list; a
                // pull-refresh over existing rows keeps them on screen.
                if (refresh && mAdapter.getItemCount() == 0) {
                    visibleLoading();
                }
            }

            @Override
            public void onSuccess(JSONObject rootJsonObject) {
                List<DisItem> items = new ArrayList<>();
                JSONArray array = JSONUtil.getJSONArray(rootJsonObject, "list");
                if (array != null) {
                    // A missing "list" leaves items as an empty list, so a refresh then shows the
                    // no-data view.
                    items = JSONUtil.fromJson(array.toString(), new TypeToken<List<DisItem>>() {
                    }.getType());
                }
                // The server's time replaces the local one, so the following pages are requested
                // against the same point in time.
                time = JSONUtil.getLong(rootJsonObject, "time");
                allPageNumber = JSONUtil.getInt(rootJsonObject, "allPageNumber");
                if (refresh) {
                    mAdapter.setData(items);
                    if (items.isEmpty()) {
                        visibleNoData();
                    }
                } else {
                    mAdapter.addItems(items);
                }
                // Example: with allPageNumber 3, the mode is BOTH after pages 1 and 2, and only
                // pull-from-start after page 3.
                mSwipeLayout.setMode(pageNum < allPageNumber ? LSwipeRefreshLayout.Mode.BOTH
                        : LSwipeRefreshLayout.Mode.PULL_FROM_START);
            }

            @Override
            public void onFail(int key, String message) {
                if (!refresh) {
                    // 下一次加载更多时重新请求这一页
                    pageNum--;
                }
                // Key -100 is handled as a network failure, but the no-network view replaces only
                // an empty list; rows already shown stay.
                if (key == -100) {
                    if (mAdapter.getItemCount() == 0) {
                        visibleNoNetWork();
                    }
                } else if (refresh) {
                    visibleNoData();
                } else {
                    OtherUtil.showToast(getActivity(), message);
                }
            }

            @Override
            public void requestAfter() {
                inVisibleLoading();
                // Both indicators are cleared because this callback serves refresh and load-more
                // alike.
                mSwipeLayout.setRefreshing(false);
                mSwipeLayout.setLoading(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        // pageNum is raised before the request; onFail lowers it again when this load-more fails.
        pageNum++;
        getItems(false);
    }

    @Override
    public void onDestroy() {
        // Requests are cancelled in onDestroy, so an answer can still arrive between onDestroyView
        // and onDestroy.
        Communications.cancelRequest(TAG);
        super.onDestroy();
    }
}
