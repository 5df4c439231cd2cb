/*
 * Shows one video's detail screen: a player on top, a list with a header (title, date, text and up
 * to five recommended goods) followed by comments, and footer buttons for like, comment and share.
 * onCreate reads the arguments packed by newInstance, and initView wires the comment loader, the
 * adapter and the media controller. loadData then starts the comment load and the header request
 * side by side. The header reply triggers the recommended-goods request, and the header reaches
 * the comment loader only once that request answers, so the goods list is already set when the
 * header row binds. The play position is saved in onPause and resumed in onResume, and rotation
 * switches the player between full screen and a fixed height.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.BaseActivity;
import com.telvivo.sztw.activity.DisVideoDetailActivity;
import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.adapter.CommentAvailableAdapter;
import com.telvivo.sztw.adapter.CommentLoader;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.communication.RequestCallBack2;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.model.DisHeaderParentItem;
import com.telvivo.sztw.model.GoodRecommendVO;
import com.telvivo.sztw.model.ReplyItem;
import com.telvivo.sztw.model.ShareInfoVO;
import com.telvivo.sztw.other.umeng.UmengSocialUtil;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.LogUtil;
import com.telvivo.sztw.util.OtherUtil;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.util.Utils;
import com.telvivo.sztw.widget.DialogFactory;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ParentViewHolder;
import com.telvivo.sztw.widget.expandablerecyclerview.viewholder.ViewHolderCallbacks;
import com.telvivo.sztw.widget.media.MediaController;
import com.telvivo.sztw.widget.media.VideoView;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:视听-> 视频详情
 */
public class DisVideoDetailFragment extends BaseFragment implements MediaController.VideoPlayCallback, DisVideoDetailActivity.Callback {

    /**
     * Also serves as the request tag for every request sent here, so onDestroy can cancel them all
     * at once, and as the progress tag in getShareInfo.
     */
    private static final String TAG = "DisVideoDetailFragment";

    private VideoView mVideoView;
    private RecyclerView mRecyclerView;
    private ViewGroup mCoverLayout;
    private View mOtherLayout;

    /**
     * Owns the comment list and receives the header item; initView must create it before loadData,
     * onClick, onDestroyView or onActivityResult use it.
     */
    private CommentLoader mCommentLoader;
    private TextView mShare;
    private TextView mComment;
    private CheckBox mLikeBox;

    private MediaController mMediaController;
    /**
     * Stays null until the goods request succeeds with a non-empty list. bindData shows the goods
     * block only when it is non-null, and it never holds more than five items.
     */
    private List<GoodRecommendVO> mGoodRecommendVOList;
    /**
     * -1 means no id was passed; getShareInfo does nothing while it stays -1. The other request
     * URLs still format it in as is.
     */
    private int mId = -1;
    private String mUrl = null;
    private String mCoverUrl = null;
    /**
     * Position to resume playback from. It starts from the arguments, is overwritten in onPause
     * and is reset to 0 in onDestroy.
     */
    private int mPreSeekToPosition = 0;
    /**
     * Cached after the first successful share-info reply, so later share taps open the dialog
     * without a new request.
     */
    private ShareInfoVO mshareInfo;
    /**
     * Whole seconds at the moment the goods request was built, sent as its "time" parameter.
     */
    private long time;

    /**
     * setHasOptionsMenu is required, or onCreateOptionsMenu is never called for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: id -1, null URLs and position 0.
        if (args != null) {
            mId = args.getInt("id");
            mUrl = args.getString("video_url");
            mCoverUrl = args.getString("video_cover_url");
            mPreSeekToPosition = args.getInt("video_pre_seek_to_position");
        }
    }

    /**
     * The keys used here must match the ones onCreate reads. For example, newInstance(42, url,
     * cover, 3000) gives mId 42 and resumes at 3000.
     */
    public static DisVideoDetailFragment newInstance(int id, String url, String coverUrl, int preSeekToPosition) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("video_url", url);
        args.putString("video_cover_url", coverUrl);
        args.putInt("video_pre_seek_to_position", preSeekToPosition);
        DisVideoDetailFragment fragment = new DisVideoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_av_video_detail, container, false);
        // The inflated layout is handed to the base class in place of the container.
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        mOtherLayout = rootView.findViewById(R.id.layout_other);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        HashMap<String, Object> urlsMap = new HashMap<>();
        // mId is already set because onCreate runs before the view is built. For example, id 42
        // gives .../find/42/judgeList for the list and .../user/find/42/judge for posting.
        urlsMap.put("url", String.format("https://api.example:8989/find/%1$d/judgeList", mId));
        urlsMap.put("url_comment", String.format("https://api.example:8989/user/find/%1$d/judge", mId));

        Map<String, Object> requestMap = new HashMap();
        mCommentLoader = new CommentLoader(0, this, requestMap, urlsMap);
        HashMap<String, Object> adapeterUrls = new HashMap<>();
        // The adapter starts with an empty list. The header layout and the callbacks below decide
        // how the header row is clicked and bound.
        CommentAvailableAdapter adapter = new CommentAvailableAdapter(this, mCommentLoader, adapeterUrls, new ArrayList(),
                R.layout.header_av_video_detail, new ViewHolderCallbacks() {
            @Override
            public int[] getNeedRegisterClickListenerChildViewIds() {
                // Only the title gets a click listener, so only the title toggles the content.
                return new int[]{R.id.tv_title};
            }

            @Override
            public void onClick(RecyclerView.ViewHolder holder, View view, int viewType, int position, int realPosition, int recycleViewType) {
                ParentViewHolder parentViewHolder = ((ParentViewHolder) holder);
                if (view.getId() == R.id.tv_title) {
                    toggleContent(view, parentViewHolder.getView(R.id.layout_content));
                }
            }

            @Override
            public void bindData(RecyclerView.ViewHolder viewHolder, Object data) {
                // Any other kind of data is skipped, so the header row stays unbound until a
                // DisHeaderParentItem arrives.
                if (data != null && data instanceof DisHeaderParentItem) {
                    DisHeaderParentItem item = (DisHeaderParentItem) data;
                    ParentViewHolder parentViewHolder = ((ParentViewHolder) viewHolder);
                    TextView tv_title = (TextView) parentViewHolder.getView(R.id.tv_title);
                    tv_title.setText(item.getTitle());
                    TextView tv_date = (TextView) parentViewHolder.getView(R.id.tv_date);
                    // The creation time is divided by 1000 before formatting; for example,
                    // 1500000000000 becomes 1500000000.
                    tv_date.setText(OtherUtil.getDataString(item.getCreate_time() / 1000));
                    TextView tv_content = (TextView) parentViewHolder.getView(R.id.tv_content);
                    tv_content.setText(item.getContent());

                    LinearLayout llGoodRecommend = (LinearLayout) parentViewHolder.getView(R.id.ll_good_recommend);
                    // Hidden first on every bind because view holders are reused, then shown again
                    // only when goods exist.
                    llGoodRecommend.setVisibility(View.GONE);
                    if (mGoodRecommendVOList != null) {
                        llGoodRecommend.setVisibility(View.VISIBLE);
                        LinearLayout llAddGoodRecommend = (LinearLayout) parentViewHolder.getView(R.id.ll_add_good_recommend);
                        // Clears rows from an earlier bind, so rebinding does not add the goods
                        // twice.
                        llAddGoodRecommend.removeAllViews();
                        for (GoodRecommendVO vo : mGoodRecommendVOList) {
                            View goodsView = LayoutInflater.from(getContext()).inflate(R.layout.item_goods_announcement_dis, null, false);
                            ImageView image = (ImageView) goodsView.findViewById(R.id.iv_announcement_goods);
                            TextView name = (TextView) goodsView.findViewById(R.id.tv_announcement_name);
                            TextView price = (TextView) goodsView.findViewById(R.id.tv_announcement_price);
                            Communications.setNetImage(vo.getThumbnail(), image, 3);
                            name.setText(vo.getGood_name());
                            price.setText("￥" + vo.getGood_price());
                            // Each row gets its own listener holding its item, so a tap opens that
                            // item's details.
                            goodsView.setOnClickListener(new MyGoodRecommendOnClickListener(vo));
                            llAddGoodRecommend.addView(goodsView);
                        }
                    }
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The loader gets the adapter only after the adapter exists, so it can push header and
        // comment changes into it.
        mCommentLoader.setCommentAvailableAdapter(adapter);

        mCoverLayout = (ViewGroup) rootView.findViewById(R.id.layout_cover);
        mVideoView = (VideoView) rootView.findViewById(R.id.videoView);
        // Uses the shared setup from DisVideoFragment, with this fragment as the play callback, so
        // playBefore runs as a check before playback starts.
        mMediaController = DisVideoFragment.setupVideoItem(false, this, new BaseViewHolder(rootView.findViewById(R.id.layout_video)),
                mRecyclerView, mUrl, this);

        //footer view
        mComment = (TextView) rootView.findViewById(R.id.comment);
        // All three footer views send their clicks to this fragment's onClick, which dispatches on
        // the view id.
        mComment.setOnClickListener(this);
        mLikeBox = (CheckBox) rootView.findViewById(R.id.good);
        mLikeBox.setOnClickListener(this);
        mShare = (TextView) rootView.findViewById(R.id.share);
        mShare.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Both requests run side by side. Comments can arrive first, but the header is added only
        // at the end of the goods chain.
        loadHeader();
        loadComments();
    }

    private void loadHeader() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", mId);
        dataGetRequest(false, params, "https://api.example:8989/find_info", TAG, new RequestCallBack2() {
            @Override
            public void requestBefore() {
                DisVideoDetailFragment.this.visibleLoading();
            }

            @Override
            public void onSuccess(JSONObject rootJsonObject) {
                // The header fields are read from the "map" object of the reply. A missing object
                // or a failed parse leaves the header unshown without an error.
                JSONObject result = JSONUtil.getJSONObject(rootJsonObject, "map");
                if (result != null) {
                    DisHeaderParentItem avHeader = JSONUtil.fromJson(result.toString(), DisHeaderParentItem.class);
                    if (avHeader != null) {
                        //获取推荐商品
                        getRecommendGoods(avHeader);
                        bindOtherData(avHeader);
                    }
                }
            }

            @Override
            public void onFail(int key, String message) {
                // -100 shows the no-network state, 3 shows the no-data state, and any other key
                // shows the server message as a toast.
                if (key == -100) {
                    DisVideoDetailFragment.this.visibleNoNetWork();
                } else if (key == 3) {
                    DisVideoDetailFragment.this.visibleNoData();
                } else {
                    OtherUtil.showToast(getActivity(), message);
                }
                LogUtil.LogE(TAG, "onFail*");
            }

            @Override
            public void requestAfter() {
                DisVideoDetailFragment.this.inVisibleLoading();
            }
        });
    }

    /**
     * 获取推荐商品
     */
    private void getRecommendGoods(final DisHeaderParentItem avHeader) {
        // Shows the loading state again for the second request. The response and error handlers
        // hide it.
        visibleLoading();
        // For example, 1700000000123 ms becomes 1700000000.
        time = new Date().getTime() / 1000L;
        HashMap<String, Object> params = new HashMap<>();
        // Only the first page is requested.
        params.put("pageNum", "1");
        params.put("time", time + "");
        Communications.stringGetRequest(false, params, "https://api.example:8989/good_recommend",
                TAG, new RequestCallBack() {

                    @Override
                    public void onUnLogin() {

                    }

                    @Override
                    public void onResponse(JSONObject jo) {
                        inVisibleLoading();
                        int key = JSONUtil.getInt(jo, "key");
                        // Only key 1 fills the list. Any other key leaves it as it was, but the
                        // header is still added below.
                        switch (key) {
                            case 1: {
                                JSONArray array = JSONUtil.getJSONArray(jo, "list");
                                if (array != null && array.length() > 0) {
                                    List<GoodRecommendVO> newestDatas = JSONUtil.fromJson(array.toString(), new TypeToken<List<GoodRecommendVO>>() {
                                    }.getType());
                                    // Capped at five: a reply of 8 items keeps the first 5 through
                                    // a subList view of the parsed list.
                                    if (newestDatas.size() > 5) {
                                        mGoodRecommendVOList = newestDatas.subList(0, 5);
                                    } else {
                                        mGoodRecommendVOList = newestDatas;
                                    }
                                }
                            }
                            break;
                            default:

                                break;
                        }
                        // Added after the list is set, whatever the key, so bindData sees the
                        // goods when the header row is bound.
                        mCommentLoader.addHeaderData(avHeader);
                    }

                    @Override
                    public void onErrorResponse(String message) {
                        inVisibleLoading();
                        // On error the header is still shown, just without goods.
                        mCommentLoader.addHeaderData(avHeader);
                    }
                });
    }

    private void bindOtherData(DisHeaderParentItem item) {
        //cover image and duration
        if (mCoverLayout != null && mMediaController != null && mMediaController.getCoverLayout() != null) {
            ImageView iv_cover = (ImageView) mCoverLayout.findViewById(R.id.iv_cover);
            Communications.setNetImage(mCoverUrl, iv_cover, 3);
            TextView tv_time_total = (TextView) mCoverLayout.findViewById(R.id.tv_time_total);
            tv_time_total.setText(OtherUtil.getVideoTime(item.getVideo_time()));
        }


        //footer
        if (mLikeBox != null) {
            // The box is checked only when like_status is the string "1". Its text shows the like
            // count.
            mLikeBox.setChecked(item.getLike_status().equals("1"));
            mLikeBox.setText("" + item.getLike_number());
        }
        if (mComment != null) {
            mComment.setText("" + item.getComment_number());
        }
        if (mShare != null) {
            // A share count of 0 shows the label "分享" instead of the number.
            if (item.getShare_number() == 0) {
                mShare.setText("分享");
            } else {
                mShare.setText("" + item.getShare_number());

            }
        }

    }

    private void loadComments() {
        mCommentLoader.loadComments();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.share:
                // Without a stored token the login snackbar is shown, and no share info is
                // requested.
                if (Utils.isEmpty(PreferencesUtils.getString(getActivity().getApplicationContext(), PreferencesUtils.KEY_TOKEN))) {
                    getBaseActivity().showLoginSnackbar();
                    return;
                }
                //获取分享信息
                getShareInfo();
                break;
            case R.id.comment:
                mCommentLoader.doComment();
                break;
            case R.id.good:
                // The like URL is built from mId, for example .../user/find/42/like, and passed to
                // the helper together with the checkbox.
                String url = String.format("https://api.example:8989/user/find/%1$d/like", mId);
                OtherUtil.like(TAG, url, this, mLikeBox, null);
                break;
        }
    }

    private void toggleContent(View title, View content) {
        // Flips the content between visible and gone. The title's selected state then matches the
        // new visibility.
        content.setVisibility(content.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        title.setSelected(content.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMediaController != null) {
            // Runs on every resume, so playback continues from the position saved in onPause. On
            // first start it uses the argument.
            mMediaController.playVideo(mPreSeekToPosition);
        }
    }

    @Override
    public void onPause() {
        if (mMediaController != null) {
            // Saved before super.onPause, while the controller still reports the current position.
            mPreSeekToPosition = mMediaController.getCurrentPlayPosition();
            Log.e(TAG, "onPause()===>" + mPreSeekToPosition);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mVideoView != null) {
            // Playback is stopped fully in onStop. onResume restarts it through the controller.
            mVideoView.stopPlayBack();
        }
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView()===>" + mPreSeekToPosition);
        // Cancels the loader's own requests when the view goes away. Requests tagged with TAG are
        // cancelled later, in onDestroy.
        mCommentLoader.cancleRequest();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy()===>" + mPreSeekToPosition);
        // Clearing the position means a new instance starts from 0 unless its arguments say
        // otherwise.
        mPreSeekToPosition = 0;
        Communications.cancelRequest(TAG);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.more, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_showMenu:
                // The "more" menu is handled by the shared helper, with this video's id.
                OtherUtil.showAndHandleMoreMenu(this, mId);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean playBefore(MediaController mediaController) {
        // Playback goes ahead at once when the global mobile-play flag is set. Otherwise the
        // network check decides whether to play.
        return MyApplication.isInMobileConnectPlayVideo || OtherUtil.checkNetwork(getActivity(), mediaController);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.LogE(TAG, "onConfigurationChanged");
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                LogUtil.LogE(TAG, "ORIENTATION_LANDSCAPE");
                // Landscape hides everything but the player, including the toolbar, and stretches
                // the video and cover to full height with FIT_CENTER.
                mOtherLayout.setVisibility(View.GONE);
                ((BaseActivity) getActivity()).getToolbar().setVisibility(View.GONE);
                //video view
                ViewGroup.LayoutParams videoParams = mVideoView.getLayoutParams();
                videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mVideoView.setLayoutParams(videoParams);
                mVideoView.setScaleType(VideoView.ScaleType.FIT_CENTER);
                //cover layout
                ViewGroup.LayoutParams coverParams = mCoverLayout.getLayoutParams();
                coverParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mCoverLayout.setLayoutParams(coverParams);
                mCoverLayout.requestLayout();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                LogUtil.LogE(TAG, "ORIENTATION_PORTRAIT");
                // Portrait restores the toolbar and the other views and returns the video and
                // cover to the fixed 200dp height.
                mOtherLayout.setVisibility(View.VISIBLE);
                ((BaseActivity) getActivity()).getToolbar().setVisibility(View.VISIBLE);
                //video view
                ViewGroup.LayoutParams videoParams2 = mVideoView.getLayoutParams();
                videoParams2.height = getResources().getDimensionPixelSize(R.dimen.height_200dp);
                mVideoView.setLayoutParams(videoParams2);
                mVideoView.setScaleType(VideoView.ScaleType.CENTER_INSIDE);
                //cover layout
                ViewGroup.LayoutParams coverParams2 = mCoverLayout.getLayoutParams();
                coverParams2.height = getResources().getDimensionPixelSize(R.dimen.height_200dp);
                mCoverLayout.setLayoutParams(coverParams2);
                mCoverLayout.requestLayout();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // True only in landscape. There the press switches the activity back to portrait and
        // toggles the system UI instead of leaving the screen.
        boolean handled = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (handled) {
            DisVideoDetailActivity avVideoDetailActivity = (DisVideoDetailActivity) getActivity();
            avVideoDetailActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            avVideoDetailActivity.toggleSystemUi();
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.LogE(TAG, "onActivityResult====================");
        // Only a successful return from the reply-list screen is handled. data must then be
        // present.
        if (requestCode == CommentLoader.REQUEST_REPLY_LIST && resultCode == Activity.RESULT_OK) {
            ArrayList<ReplyItem> replies = (ArrayList<ReplyItem>) data.getSerializableExtra("data");
            int parentPosition = data.getIntExtra("parent_position", -1);
            // A null reply list means the comment itself was deleted, so it is removed at
            // parentPosition. Otherwise that comment's replies are replaced: the old ones are
            // deleted and the returned ones added.
            if (replies == null) {
                //删除的是评论
                mCommentLoader.deleteLocaleComment(0, parentPosition);
            } else {
                //删除的是回复
                mCommentLoader.deleteLocaleReplies(0, parentPosition);
                mCommentLoader.addLocalReplies(0, parentPosition, replies);
            }
        }
    }

    /**
     * Holds one recommended item. A null item makes a tap do nothing.
     */
    class MyGoodRecommendOnClickListener implements View.OnClickListener {

        private GoodRecommendVO mGoodRecommendVO;

        public MyGoodRecommendOnClickListener(GoodRecommendVO vo) {
            mGoodRecommendVO = vo;
        }

        @Override
        public void onClick(View v) {
            if (mGoodRecommendVO != null) {
                // Opens the goods detail screen for this item, passing its id under "good_id".
                Intent intent = new Intent(DisVideoDetailFragment.this.getContext(), GoodsDetailActivity.class);
                intent.putExtra("good_id", mGoodRecommendVO.getGood_id());
                DisVideoDetailFragment.this.getContext().startActivity(intent);
            }
        }
    }

    /**
     * 获取分享信息
     */
    private void getShareInfo() {
        // Nothing happens while no video id is set.
        if (mId != -1) {
            if (mshareInfo != null) {
                showShareDialog(mshareInfo);
            } else {
                // The progress shown here is dismissed in every response handler before any other
                // step.
                getBaseActivity().showProgress(TAG);

                HashMap<String, Object> params = new HashMap<>();
                // Sent by POST with the stored token and the device type "2".
                params.put("token", PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
                params.put("device_type", "2");
                String url = "https://api.example:8989/user/find/" + mId + "/share";
                Communications.stringRequestData(false, false, null, params, url,
                        Request.Method.POST, TAG, new RequestCallBack() {

                            @Override
                            public void onUnLogin() {
                                getBaseActivity().dismissProgerss();
                                getBaseActivity().showLoginSnackbar();
                            }

                            @Override
                            public void onResponse(JSONObject response) {
                                getBaseActivity().dismissProgerss();
                                int key = JSONUtil.getInt(response, "key");
                                if (key == 1) {
                                    // The "data" object is parsed once, cached in mshareInfo and
                                    // shown at once.
                                    mshareInfo = JSONUtil.fromJson(JSONUtil.getJSONObject(response, "data").toString(), ShareInfoVO.class);
                                    showShareDialog(mshareInfo);
                                } else {
                                    String message = JSONUtil.getString(response, "message");
                                    // A fixed message is shown instead of the server's message.
                                    getBaseActivity().showTost("沒有获取到分享信息，请稍后再试", Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onErrorResponse(String message) {
                                getBaseActivity().dismissProgerss();
                                OtherUtil.showToast(getActivity(), message);
                            }
                        });
            }
        }
    }

    /**
     * 显示分享的Dialog
     */
    private void showShareDialog(final ShareInfoVO shareInfo) {
        //显示分享页面
        DialogFactory.showDialog(getActivity(), R.layout.pop_share, R.style.CustomDialog,
                R.style.popwin_anim_style, Gravity.BOTTOM, 1f, 0f, new DialogFactory.DialogListener() {
                    @Override
                    public void OnInitViewListener(View view, final Dialog dialog) {
                        // Each of the five buttons shares the same title, content and URL to a
                        // different platform through the Umeng helper. The listener callbacks are
                        // empty.
                        view.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.QQ, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {

                                    }
                                });
                                // The dialog closes right after the share starts, without waiting
                                // for its result.
                                dialog.dismiss();
                            }
                        });
                        view.findViewById(R.id.sina).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.SINA, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {

                                    }
                                });
                                dialog.dismiss();
                            }
                        });
                        view.findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.WEIXIN, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {

                                    }
                                });
                                dialog.dismiss();
                            }
                        });
                        view.findViewById(R.id.weixin_q).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {

                                    }
                                });
                                dialog.dismiss();
                            }
                        });
                        view.findViewById(R.id.qzone).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.QZONE, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {

                                    }
                                });
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }
}
