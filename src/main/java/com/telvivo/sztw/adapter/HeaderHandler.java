/*
 * Builds a vertical run of image-and-text blocks inside a LinearLayout from a list of ImageItem2
 * entries, with optional product cards under each block. createBindImageViews first gathers the
 * lead image URL of every non-text entry into one shared list. It then inflates one block per
 * entry and binds its image, text and product cards. Tapping an image opens PhotoViewActivity on
 * that shared list at the tapped image's index, and tapping a product card opens
 * GoodsDetailActivity with the product's id. The stored context is used for inflation, resources
 * and starting both activities.
 */
package com.telvivo.sztw.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.activity.PhotoViewActivity;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.model.GoodRecommendVO;
import com.telvivo.sztw.model.ImageItem2;
import com.telvivo.sztw.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class HeaderHandler implements View.OnClickListener{

    private static final String TAG = "HeaderHandler";

    private static final String TAG_IMAGE = "image";

    private Context mAppContext;

    /**
     * The context is kept for the handler's lifetime, and every listener created here reuses it to
     * start its activity.
     */
    public HeaderHandler(Context appContext) {
        mAppContext = appContext;
    }

    @SuppressWarnings("ConstantConditions")
    public void createBindImageViews(LinearLayout itLayout,List<ImageItem2> imageList){
        // A null layout or a null list returns at once and leaves the layout's current children in
        // place.
        if(itLayout == null || imageList == null) return;
        // Clearing first makes each call rebuild the blocks instead of appending to those from an
        // earlier call.
        itLayout.removeAllViews();
        int count = imageList.size();
        View itView;
        ImageItem2 imageItem;

        // 类型 1 为纯文字, 类型 2 为纯图片
        ArrayList<String> imgs = new ArrayList<>();
        // Only the part of img_url before the first comma is kept, so "a.jpg,b.jpg" adds "a.jpg".
        // Text-only entries (type 1) add nothing, so indexes in this list can differ from entry
        // indexes.
        for(int index = 0;index < count;index++){
            imageItem = imageList.get(index);
            if(imageItem.getType() != 1){
                imgs.add (imageItem.getImg_url ().split (",")[0]);
            }
        }

        for(int index = 0;index < count; index++){
            imageItem = imageList.get(index);
            int type = imageItem.getType();
            // Passing itLayout as parent without attaching it gives the root
            // LinearLayout.LayoutParams, which the cast below depends on.
            itView = LayoutInflater.from(mAppContext).inflate(R.layout.part_image_text_detail,itLayout,false);//父级根尺寸不要受itLayout的影响

            // 商品信息, 默认隐藏
            LinearLayout llGoodRecommend = (LinearLayout) itView.findViewById (R.id.ll_good_recommend);
            llGoodRecommend.setVisibility (View.GONE);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)itView.getLayoutParams();
            // Every block but the first gets a top margin, so there is space between blocks but
            // none above the first.
            if(index != 0) {
                layoutParams.setMargins(0, mAppContext.getResources().getDimensionPixelSize(R.dimen.margin_top_8dp),0,0);
            }
            if(type != 1) {//文字模式不能点击进入看图界面
                // The id is (index + 1) shifted left by 8, so index 0 gets 256 and index 2 gets
                // 768. The + 1 keeps the id non-zero.
                itView.setId((index + 1) << 8);
                itView.setTag(TAG_IMAGE);
                itView.setOnClickListener(this);
            }
            itLayout.addView(itView);
            ImageView iv_image = (ImageView) itView.findViewById (R.id.iv_image);
            // Type 1 hides the image and type 2 hides the text; any other type shows both.
            iv_image.setVisibility(type != 1 ? View.VISIBLE : View.GONE);
            if(iv_image.getVisibility() == View.VISIBLE) {
                int position = -1;
                String path = imageItem.getImg_url();
                String picPath = path.split (",")[0];
                // The loop keeps the last match, so entries sharing a lead URL all open the viewer
                // at the later index. With entries [text, "a.jpg,b.jpg", "c.jpg"] the list is
                // ["a.jpg", "c.jpg"], and the third entry gets position 1.
                for(int i = 0; i< imgs.size(); i++){
                    if(picPath.equals (imgs.get (i))){
                        position = i;
                    }
                }

                Communications.setNetImage (picPath, iv_image, 3);
                iv_image.setOnClickListener (new MyImageViewOnClickListener(position,imgs));
            }
            TextView tv_content = (TextView) itView.findViewById (R.id.tv_content);
            tv_content.setVisibility(type != 2 ? View.VISIBLE : View.GONE);
            LogUtil.LogE (TAG, "createBindImageViews==???");
            if(tv_content.getVisibility() == View.VISIBLE){
                tv_content.setText (imageItem.getWords ());
            }

            // A null product list keeps the product area hidden; a non-null but empty list shows
            // the area with no cards in it.
            if(imageItem.mGoodRecommendVOList != null) {
                llGoodRecommend.setVisibility (View.VISIBLE);
                LinearLayout llAddGoodRecommend = (LinearLayout) itView.findViewById (R.id.ll_add_good_recommend);
                llAddGoodRecommend.removeAllViews ();
                // 一个商品信息, 不能重用, 需要重新添加
                for (GoodRecommendVO vo : imageItem.mGoodRecommendVOList) {
                    // Inflating with no parent drops the card root's XML layout parameters, so the
                    // container's defaults apply when the card is added.
                    View goodsView = LayoutInflater.from (mAppContext).inflate (R.layout.item_goods_announcement_dis, null, false);
                    ImageView image = (ImageView) goodsView.findViewById (R.id.iv_announcement_goods);
                    TextView name = (TextView) goodsView.findViewById (R.id.tv_announcement_name);
                    TextView price = (TextView) goodsView.findViewById (R.id.tv_announcement_price);

                    Communications.setNetImage (vo.getThumbnail (), image, 3);
                    name.setText (vo.getGood_name ());
                    // The price is shown as the raw value after the yuan sign, with no number
                    // formatting.
                    price.setText ("￥" + vo.getGood_price ());
                    goodsView.setOnClickListener (new MyGoodRecommendOnClickListener (vo));

                    llAddGoodRecommend.addView (goodsView);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    // 图片的监听事件
    class MyImageViewOnClickListener implements View.OnClickListener {

        private int position;
        private ArrayList<String> imgList;

        /**
         * Every image listener made by one call holds the same list instance, so the viewer always
         * gets the whole gallery and only the start index differs.
         */
        public MyImageViewOnClickListener(int position, ArrayList<String> imgList) {
            this.position = position;
            this.imgList = imgList;
        }

        @Override
        public void onClick(View v) {
            // The start index goes under "position" and the URL list under "imgs"; a position of
            // -1 is passed on unchanged when no URL matched.
            Intent intent = new Intent (mAppContext, PhotoViewActivity.class);
            intent.putExtra ("position", position);
            intent.putStringArrayListExtra ("imgs", imgList);
            mAppContext.startActivity (intent);
        }
    }

    // 商品信息的监听事件
    class MyGoodRecommendOnClickListener implements View.OnClickListener {

        private GoodRecommendVO mGoodRecommendVO;

        public MyGoodRecommendOnClickListener(GoodRecommendVO goodRecommendVO) {
            mGoodRecommendVO = goodRecommendVO;
        }

        @Override
        public void onClick(View v) {
            // A null product is ignored, so tapping its card does nothing.
            if (mGoodRecommendVO != null) {
                Intent intent = new Intent (mAppContext, GoodsDetailActivity.class);
                intent.putExtra ("good_id", mGoodRecommendVO.getGood_id ());
                mAppContext.startActivity (intent);
                // 点击商品详情界面, 拿到商品id 然后进行跳转
            }
        }
    }
}
