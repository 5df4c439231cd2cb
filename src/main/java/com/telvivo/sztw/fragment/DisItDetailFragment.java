/*
 * Shows one image-text discovery item. A header built from find_info and the recommended goods
 * comes first, followed by the comments that CommentLoader manages; a footer offers comment, like
 * and share, and the options menu offers more actions. loadData starts the header and comment
 * requests together. The header is added to the list only once the goods request answers or fails,
 * so the goods are ready when bindHeader runs. mImageItems and mGoodRecommendVOList are filled by
 * these requests and read by bindHeader. The share info is fetched once and reused, and results
 * from the reply-list screen are applied to the local comment list.
 */
package com.telvivo.sztw.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.google.gson.reflect.TypeToken;
import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.adapter.CommentAvailableAdapter;
import com.telvivo.sztw.adapter.CommentLoader;
import com.telvivo.sztw.adapter.HeaderHandler;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.communication.RequestCallBack;
import com.telvivo.sztw.communication.RequestCallBack2;
import com.telvivo.sztw.model.DisHeaderParentItem;
import com.telvivo.sztw.model.GoodRecommendVO;
import com.telvivo.sztw.model.ImageItem2;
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
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现 -> 图文详情: header (title, date, image and text rows from img_text_list, recommended goods),
 * then the comments; footer comment / like / share, menu report. Same requests as the video detail.
 */
public class DisItDetailFragment extends BaseFragment {
    private static final String TAG = "DisItDetailFragment";
    private static final String KEY_ID = "id";

    /**
     * Stays -1 when no argument is given; getShareInfo refuses to run with -1.
     */
    private int mId = -1;
    private RecyclerView mRecyclerView;
    private CommentLoader mCommentLoader;
    private TextView mShare;
    private TextView mComment;
    private CheckBox mLikeBox;

    /**
     * The image and text rows from img_text_list; loadHeader sets them before the header is handed
     * to the loader.
     */
    private List<ImageItem2> mImageItems;
    /**
     * At most five goods; stays null when the goods answer is missing or empty, which keeps the
     * goods section hidden.
     */
    private List<GoodRecommendVO> mGoodRecommendVOList;
    /**
     * Cached after the first successful share request, so later taps skip the network.
     */
    private ShareInfoVO mshareInfo;

    public static DisItDetailFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt(KEY_ID, id);
        DisItDetailFragment fragment = new DisItDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            mId = args.getInt(KEY_ID, -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_dis_it_detail, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        HashMap<String, Object> urlsMap = new HashMap<>();
        // mId is substituted into both comment urls, so onCreate must have read it before initView
        // runs; for example, id 42 gives the path find/42/judgeList.
        urlsMap.put("url", String.format("https://api.example:8989/find/%1$d/judgeList", mId));
        urlsMap.put("url_comment", String.format("https://api.example:8989/user/find/%1$d/judge", mId));
        mCommentLoader = new CommentLoader(0, this, new HashMap<String, Object>(), urlsMap);
        CommentAvailableAdapter adapter = new CommentAvailableAdapter(this, mCommentLoader, new HashMap<String, Object>(),
                new ArrayList(), R.layout.header_dis_it_detail, new ViewHolderCallbacks() {
            /**
             * The header takes no clicks itself; its image and goods rows have their own listeners.
             */
            @Override
            public int[] getNeedRegisterClickListenerChildViewIds() {
                return new int[0];
            }

            @Override
            public void onClick(RecyclerView.ViewHolder holder, View view, int childPosition, int flatPosition, int parentPosition, int parentFlatPosition) {
                // No child view of the header is registered, so no click arrives here.
            }

            @Override
            public void bindData(RecyclerView.ViewHolder viewHolder, Object data) {
                if (data instanceof DisHeaderParentItem) {
                    bindHeader((ParentViewHolder) viewHolder, (DisHeaderParentItem) data);
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The loader and the adapter refer to each other, so the adapter is handed to the loader
        // after both exist.
        mCommentLoader.setCommentAvailableAdapter(adapter);

        //footer view
        mComment = (TextView) rootView.findViewById(R.id.comment);
        mComment.setOnClickListener(this);
        mLikeBox = (CheckBox) rootView.findViewById(R.id.good);
        mLikeBox.setOnClickListener(this);
        mShare = (TextView) rootView.findViewById(R.id.share);
        mShare.setOnClickListener(this);
    }

    private void bindHeader(ParentViewHolder holder, DisHeaderParentItem item) {
        ((TextView) holder.getView(R.id.tv_title)).setText(item.getTitle());
        ((TextView) holder.getView(R.id.tv_date)).setText(OtherUtil.getDataString(item.getCreate_time() / 1000));
        // Rows link to the photo viewer and goods detail, so they are built with the activity.
        new HeaderHandler(getActivity()).createBindImageViews((LinearLayout) holder.getView(R.id.ll_image_text), mImageItems);

        LinearLayout llGoodRecommend = (LinearLayout) holder.getView(R.id.ll_dis_good_recommend);
        // The section is hidden first and shown again only when goods exist, so a rebound header
        // never keeps a stale section.
        llGoodRecommend.setVisibility(View.GONE);
        if (mGoodRecommendVOList != null) {
            llGoodRecommend.setVisibility(View.VISIBLE);
            LinearLayout llAddGoodRecommend = (LinearLayout) holder.getView(R.id.ll_dis_add_good_recommend);
            // The old rows are removed before adding, so binding the header again does not
            // duplicate the goods.
            llAddGoodRecommend.removeAllViews();
            // Each row's click listener captures its own final vo, so a tap opens the right
            // good_id.
            for (final GoodRecommendVO vo : mGoodRecommendVOList) {
                View goodsView = LayoutInflater.from(getContext()).inflate(R.layout.item_goods_announcement_dis, llAddGoodRecommend, false);
                ImageView image = (ImageView) goodsView.findViewById(R.id.iv_announcement_goods);
                TextView name = (TextView) goodsView.findViewById(R.id.tv_announcement_name);
                TextView price = (TextView) goodsView.findViewById(R.id.tv_announcement_price);
                Communications.setNetImage(vo.getThumbnail(), image, 3);
                name.setText(vo.getGood_name());
                price.setText("￥" + vo.getGood_price());
                goodsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                        intent.putExtra("good_id", vo.getGood_id());
                        startActivity(intent);
                    }
                });
                llAddGoodRecommend.addView(goodsView);
            }
        }
    }

    @Override
    protected void loadData() {
        // The comments load without waiting for the header.
        loadHeader();
        mCommentLoader.loadComments();
    }

    private void loadHeader() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", mId);
        dataGetRequest(false, params, "https://api.example:8989/find_info", TAG, new RequestCallBack2() {
            @Override
            public void requestBefore() {
                visibleLoading();
            }

            @Override
            public void onSuccess(JSONObject rootJsonObject) {
                // The item comes under "map"; if it is missing, no header is added and no error is
                // shown.
                JSONObject result = JSONUtil.getJSONObject(rootJsonObject, "map");
                if (result != null) {
                    DisHeaderParentItem header = JSONUtil.fromJson(result.toString(), DisHeaderParentItem.class);
                    JSONArray imageTexts = JSONUtil.getJSONArray(result, "img_text_list");
                    // A missing img_text_list becomes an empty list, so bindHeader receives a list
                    // and not null.
                    mImageItems = imageTexts == null ? new ArrayList<ImageItem2>()
                            : JSONUtil.<List<ImageItem2>>fromJson(imageTexts.toString(), new TypeToken<List<ImageItem2>>() {
                    }.getType());
                    if (header != null) {
                        // The footer counts are set at once, but the header itself waits for the
                        // goods request.
                        bindFooter(header);
                        getRecommendGoods(header);
                    }
                }
            }

            @Override
            public void onFail(int key, String message) {
                // Key -100 is treated as no network and key 3 as no data; any other key shows the
                // server's message.
                if (key == -100) {
                    visibleNoNetWork();
                } else if (key == 3) {
                    visibleNoData();
                } else {
                    OtherUtil.showToast(getActivity(), message);
                }
            }

            @Override
            public void requestAfter() {
                inVisibleLoading();
            }
        });
    }

    /**
     * 获取推荐商品 (first five), then shows the header.
     */
    private void getRecommendGoods(final DisHeaderParentItem header) {
        HashMap<String, Object> params = new HashMap<>();
        // Always asks for page 1 against the current time, with both values sent as strings.
        params.put("pageNum", "1");
        params.put("time", OtherUtil.getTimeSecs() + "");
        Communications.stringGetRequest(false, params, "https://api.example:8989/good_recommend", TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject jo) {
                if (JSONUtil.getInt(jo, "key") == 1) {
                    JSONArray array = JSONUtil.getJSONArray(jo, "list");
                    if (array != null && array.length() > 0) {
                        List<GoodRecommendVO> goods = JSONUtil.fromJson(array.toString(), new TypeToken<List<GoodRecommendVO>>() {
                        }.getType());
                        // Keeps the first five: 8 goods become 5, and 3 goods stay 3; subList is a
                        // view backed by the parsed list.
                        mGoodRecommendVOList = goods.size() > 5 ? goods.subList(0, 5) : goods;
                    }
                }
                // The header is added whatever key came back, so a failed goods answer only hides
                // the goods section.
                mCommentLoader.addHeaderData(header);
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                // The item is shown without recommended goods.
                mCommentLoader.addHeaderData(header);
            }

            @Override
            public void onUnLogin() {

            }
        });
    }

    private void bindFooter(DisHeaderParentItem item) {
        // Only like_status "1" counts as liked; any other value, including null, leaves the box
        // unchecked.
        mLikeBox.setChecked("1".equals(item.getLike_status()));
        mLikeBox.setText("" + item.getLike_number());
        mComment.setText("" + item.getComment_number());
        // Zero shares shows the label 分享 instead of the number 0.
        mShare.setText(item.getShare_number() == 0 ? "分享" : "" + item.getShare_number());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.share:
                // Sharing needs a stored token; without one, the login snackbar is shown and no
                // request is made.
                if (Utils.isEmpty(PreferencesUtils.getString(getActivity().getApplicationContext(), PreferencesUtils.KEY_TOKEN))) {
                    getBaseActivity().showLoginSnackbar();
                    return;
                }
                getShareInfo();
                break;
            case R.id.comment:
                mCommentLoader.doComment();
                break;
            case R.id.good:
                String url = String.format("https://api.example:8989/user/find/%1$d/like", mId);
                OtherUtil.like(TAG, url, this, mLikeBox, null);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.more, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_showMenu) {
            OtherUtil.showAndHandleMoreMenu(this, mId);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reply-list screen returns the comment's position and, unless the comment itself was
        // deleted, its current replies.
        if (requestCode == CommentLoader.REQUEST_REPLY_LIST && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ReplyItem> replies = (ArrayList<ReplyItem>) data.getSerializableExtra("data");
            int parentPosition = data.getIntExtra("parent_position", -1);
            if (replies == null) {
                //删除的是评论
                mCommentLoader.deleteLocaleComment(0, parentPosition);
            } else {
                //删除的是回复
                mCommentLoader.deleteLocaleReplies(0, parentPosition);
                // The old replies are deleted before the returned ones are added, so the list is
                // replaced rather than appended to.
                mCommentLoader.addLocalReplies(0, parentPosition, replies);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取分享信息 (cached after the first answer), then shows the share dialog.
     */
    private void getShareInfo() {
        if (mId == -1) {
            return;
        }
        // Only a successful answer is cached, so after a failure the next tap asks again.
        if (mshareInfo != null) {
            showShareDialog(mshareInfo);
            return;
        }
        getBaseActivity().showProgress(TAG);
        HashMap<String, Object> params = new HashMap<>();
        // The token travels as a request parameter here, while the token argument of the call
        // itself is null.
        params.put("token", PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
        params.put("device_type", "2");
        String url = "https://api.example:8989/user/find/" + mId + "/share";
        Communications.stringRequestData(false, false, null, params, url, Request.Method.POST, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                getBaseActivity().dismissProgerss();
                if (JSONUtil.getInt(response, "key") == 1) {
                    // The share data comes under "data" and is parsed into ShareInfoVO, then
                    // cached for later taps.
                    mshareInfo = JSONUtil.fromJson(JSONUtil.getJSONObject(response, "data").toString(), ShareInfoVO.class);
                    showShareDialog(mshareInfo);
                } else {
                    getBaseActivity().showTost("沒有获取到分享信息，请稍后再试", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onErrorResponse(String message) {
                getBaseActivity().dismissProgerss();
                OtherUtil.showToast(getActivity(), message);
            }

            @Override
            public void onUnLogin() {
                getBaseActivity().dismissProgerss();
                getBaseActivity().showLoginSnackbar();
            }
        });
    }

    /**
     * 显示分享的Dialog
     */
    private void showShareDialog(final ShareInfoVO shareInfo) {
        DialogFactory.showDialog(getActivity(), R.layout.pop_share, R.style.CustomDialog,
                R.style.popwin_anim_style, Gravity.BOTTOM, 1f, 0f, new DialogFactory.DialogListener() {
                    @Override
                    public void OnInitViewListener(View view, final Dialog dialog) {
                        // Each of the five buttons shares the same title, content and url to a
                        // different platform.
                        bindShareButton(view.findViewById(R.id.qq), SHARE_MEDIA.QQ, shareInfo, dialog);
                        bindShareButton(view.findViewById(R.id.sina), SHARE_MEDIA.SINA, shareInfo, dialog);
                        bindShareButton(view.findViewById(R.id.weixin), SHARE_MEDIA.WEIXIN, shareInfo, dialog);
                        bindShareButton(view.findViewById(R.id.weixin_q), SHARE_MEDIA.WEIXIN_CIRCLE, shareInfo, dialog);
                        bindShareButton(view.findViewById(R.id.qzone), SHARE_MEDIA.QZONE, shareInfo, dialog);
                    }
                });
    }

    private void bindShareButton(View button, final SHARE_MEDIA platform, final ShareInfoVO shareInfo, final Dialog dialog) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengSocialUtil.socialShare(getActivity(), platform, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        OtherUtil.showToast(getActivity(), "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
                // The dialog closes as soon as sharing starts, without waiting for the share
                // result.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The comment requests are cancelled with the view, while the requests tagged with TAG are
        // cancelled later in onDestroy.
        mCommentLoader.cancleRequest();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Communications.cancelRequest(TAG);
        super.onDestroy();
    }
}
