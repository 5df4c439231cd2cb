/*
 * Binds the home screen's header row: a banner ViewPager with a radio-button dot indicator, plus
 * three module tiles (image and title) that open other screens when tapped. The holder registers
 * itself as the pager's page-change listener, so selecting a page checks the matching dot, and as
 * Callbacks2, so clicks on the three tile layouts reach onItemClick. bind takes a Home object,
 * gives its banner array to the inner BannerAdapter and fills the tiles from its module list in
 * order. carouselBanner and stopCarouselBanner forward to that same adapter to change or shut down
 * its carousel task.
 */
package com.telvivo.sztw.adapter.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvivo.sztw.R;
import com.telvivo.sztw.activity.DiscoveryActivity;
import com.telvivo.sztw.activity.MallActivity;
import com.telvivo.sztw.adapter.base.BaseBannerAdapter;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.communication.Communications;
import com.telvivo.sztw.model.Home;
import com.telvivo.sztw.model.MainBannerVO;
import com.telvivo.sztw.model.MainHeaderDataVO;
import com.telvivo.sztw.model.MainModelVO;
import com.telvivo.sztw.util.LogUtil;

public class HomeHeaderViewHolder extends BaseViewHolder implements ViewPager.OnPageChangeListener, BaseViewHolder.Callbacks2 {

    private ViewPager vp_banner;
    private static final String TAG = "HomeHeaderViewHolder";
    private RadioGroup mDotGroup;
    private Context mcontext;

    /**
     * Three fixed slots, filled in the constructor so that index 0 to 2 matches tile layouts
     * layout_dis_1 to layout_dis_3.
     */
    private ImageView[] disImageViews = new ImageView[3];
    private TextView[] disTextViews = new TextView[3];

    public HomeHeaderViewHolder(Context context, View itemView) {
        super(itemView);
        this.mcontext = context;
        setCallbacks2(this);
        // Registers the three tile layouts as click targets; onItemClick tells them apart by these
        // ids.
        setItemChildViewClickListener(R.id.layout_dis_1, R.id.layout_dis_2, R.id.layout_dis_3);

        vp_banner = (ViewPager) itemView.findViewById(R.id.viewPager);
        BannerAdapter adapter = new BannerAdapter(vp_banner, R.layout.item_banner, R.id.iv_banner);
        // The carousel flag is set before the adapter is attached, so auto-scrolling is requested
        // from construction on, before any banner data arrives.
        adapter.notifyCarouselBanner(true);
        vp_banner.setAdapter(adapter);
        vp_banner.addOnPageChangeListener(this);
        mDotGroup = (RadioGroup) itemView.findViewById(R.id.dotGroup);

        ImageView iv_home_discovery_first = (ImageView) itemView.findViewById(R.id.iv_home_discovery_first);
        ImageView iv_home_discovery_second = (ImageView) itemView.findViewById(R.id.iv_home_discovery_second);
        ImageView iv_home_discovery_third = (ImageView) itemView.findViewById(R.id.iv_home_discovery_third);

        TextView tv_home_discovery_1 = (TextView) itemView.findViewById(R.id.tv_dis_title_1);
        TextView tv_home_discovery_2 = (TextView) itemView.findViewById(R.id.tv_dis_title_2);
        TextView tv_home_discovery_3 = (TextView) itemView.findViewById(R.id.tv_dis_title_3);

        disImageViews[0] = iv_home_discovery_first;
        disImageViews[1] = iv_home_discovery_second;
        disImageViews[2] = iv_home_discovery_third;

        disTextViews[0] = tv_home_discovery_1;
        disTextViews[1] = tv_home_discovery_2;
        disTextViews[2] = tv_home_discovery_3;

        setItemChildViewClickListener(R.id.layout_dis_1, R.id.layout_dis_2, R.id.layout_dis_3);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (mDotGroup != null) {
            // The dot index is taken to equal the page position; if the group has fewer dots than
            // pages, getChildAt returns null and no dot changes.
            RadioButton dot = (RadioButton) mDotGroup.getChildAt(position);
            if (dot != null) {
                dot.toggle();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void bind(BaseViewHolder holder, Object data) {
        if (data != null) {
            Home home = (Home) data;
            MainHeaderDataVO header = home.getHeader();

            MainBannerVO[] banners = header.getBannerList();

            // A null or empty banner list leaves the adapter's earlier data in place, or its
            // default three empty pages if none was ever set.
            if (banners != null && banners.length > 0) {
                ((BannerAdapter) vp_banner.getAdapter()).setData(header.getBannerList());
            }

            MainModelVO[] mainModelVOs = header.getModuleList();
            if (mainModelVOs != null) {
                // The module list can hold at most three entries, because each index i addresses
                // the three-slot tile arrays. Tiles beyond the list's length keep whatever they
                // showed before.
                int disCount = mainModelVOs.length;
                for (int i = 0; i < disCount; i++) {
                    MainModelVO model = mainModelVOs[i];
                    disTextViews[i].setText(model.getTitle());
                    Communications.setNetImage(model.getImgUrl(), disImageViews[i], 3);
                }
            }
        }
    }

    @Override
    public void onItemClick(BaseViewHolder viewHolder, View view, int position) {
        Intent intent;
        switch (view.getId()) {
            // Tile 1 opens MallActivity. Tiles 2 and 3 both open DiscoveryActivity, with the
            // "position" extra set to 0 and 1 respectively.
            case R.id.layout_dis_1:
                mcontext.startActivity(new Intent(mcontext, MallActivity.class));
                break;
            case R.id.layout_dis_2:
                intent = new Intent(mcontext, DiscoveryActivity.class);
                intent.putExtra("position", 0);
                mcontext.startActivity(intent);

                break;
            case R.id.layout_dis_3:
                intent = new Intent(mcontext, DiscoveryActivity.class);
                intent.putExtra("position", 1);
                mcontext.startActivity(intent);
                break;
        }
    }

    /**
     * Passes the flag straight to the adapter. The adapter null check is skipped, since the
     * constructor always attaches a BannerAdapter.
     */
    public void carouselBanner(boolean carouselBanner) {
        if (vp_banner != null) {
            LogUtil.LogE(TAG, "********carouselBanner *******  " + carouselBanner);
            ((BannerAdapter) vp_banner.getAdapter()).notifyCarouselBanner(carouselBanner);
        }
    }

    public void stopCarouselBanner() {
        if (vp_banner != null) {
            LogUtil.LogE(TAG, "********stopCarouselBanner *******  ");
            ((BannerAdapter) vp_banner.getAdapter()).notifyShutdownCarouselTask();
        }
    }

    /**
     * Supplies banner count and images to BaseBannerAdapter; data stays null until bind calls
     * setData.
     */
    private class BannerAdapter extends BaseBannerAdapter {
        private static final int DEFAULT_BANNER_COUNT = 3;
        private MainBannerVO[] data;

        public BannerAdapter(ViewPager viewPager, int bannerLayoutId, int imageViewId) {
            super(viewPager, bannerLayoutId, imageViewId);
        }

        public void setData(MainBannerVO[] data) {
            this.data = data;
            this.notifyDataSetChanged();
            Log.e(TAG, "setImgUrls + notifyDataSetChanged----------------------");
        }

        @Override
        public int getBannerCount() {
            // For example, null or empty data gives 3 pages, and a 5-banner array gives 5 pages.
            return data != null && data.length > 0 ? data.length : DEFAULT_BANNER_COUNT;
        }

        @Override
        public void setImage(int position, ImageView banner) {
            // Positions outside the data array, such as the three default pages when data is null,
            // get no network image.
            if (position >= 0 && data != null && position < data.length) {
                Communications.setNetImage(data[position].getImgUrl(), banner, 2);
            }
            Log.e(TAG, "*****************************************setImage");
        }

        /**
         * A banner click is only logged.
         */
        @Override
        public void onBannerClicked(int position) {
            Log.e(TAG, "onBannerClicked----->" + position);
        }
    }
}
