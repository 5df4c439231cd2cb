/*
 * Exercises the video item screen in Robolectric. open() clears the process-wide mobile-data
 * choice and picks the newest or oldest row of the video channel, scrolling to load the second
 * page for the oldest. It builds DisVideoDetailActivity through a kept ActivityController, so
 * rotate() can push orientation changes into that same activity. warning() waits for the
 * mobile-data AlertDialog and presses one of its buttons, which decides whether the video starts.
 * Tests check header, goods, comments, playback, landscape layout, likes, shares, reports and the
 * failure and missing-item paths against the server's state.
 */
package com.telvivo.sztw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.VideoView;

import com.telvivo.sztw.activity.CardReportActivity;
import com.telvivo.sztw.activity.DisVideoDetailActivity;
import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.datastructs.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.State;

import static com.telvivo.sztw.DiscoveryTest.channel;
import static com.telvivo.sztw.DiscoveryTest.drop;
import static com.telvivo.sztw.DiscoveryTest.items;
import static com.telvivo.sztw.SearchResultTest.scrollToEnd;
import static com.telvivo.sztw.SearchResultTest.waitForRows;
import static com.telvivo.sztw.SearchResultTest.waitTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video item (J-ACC-3, J-CORE-18): header, goods, comments, play on mobile data and wifi,
 * landscape; like (J-ACC-4, J-CORE-15), a good (J-ACC-7), share (J-ACC-6), report (J-ACC-8,
 * J-CORE-17); a failed goods answer, a declined warning, a missing item.
 */
@Config(qualifiers = "w360dp-h1200dp-xhdpi")
public class DisVideoDetailTest extends AppHarness {
    /**
     * Title of row 0 of the video channel, used to wait until the header of the newest video is
     * rendered.
     */
    private static final String NEWEST = "剪辑入门：转场";

    /**
     * Set by open(); rotate() reads it, so a test must call open() before rotate().
     */
    private ActivityController<DisVideoDetailActivity> controller;

    /** Opens a video from its row of the video channel: the newest (0) or the oldest (10). */
    private DisVideoDetailActivity open(int position, String title) throws Exception {
        // The choice on the mobile-data warning lasts as long as the process.
        MyApplication.isInMobileConnectPlayVideo = false;
        // The first page holds ten rows; position 10 is the eleventh row, which exists only after
        // scrolling to the end loads the next page.
        RecyclerView list = items(channel(0), 10);
        if (position == 10) {
            scrollToEnd(list);
            waitForRows(list, 11);
        }
        row(list, position).performClick();
        controller = Robolectric.buildActivity(DisVideoDetailActivity.class, nextStarted()).setup();
        // A null title skips waiting for the header.
        if (title != null) {
            waitTexts(controller.get().findViewById(R.id.recyclerView), R.id.tv_title, Collections.singletonList(title));
        }
        return controller.get();
    }

    private void rotate(int orientation) {
        // Copying the current configuration keeps every field but orientation, so the change
        // delivered to the activity differs only in orientation.
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
    }

    private static void warning(int which) throws Exception {
        // The warning appears asynchronously, so this polls until the latest dialog is an
        // AlertDialog before pressing the button given as which (BUTTON_POSITIVE to play,
        // BUTTON_NEGATIVE to decline).
        waitFor("the mobile data warning", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Lets the click's work, such as setting the video path and starting playback, run before
        // the caller asserts.
        settle();
    }

    @Test
    public void theVideoShowsHeaderGoodsAndCommentsAndPlaysAfterTheMobileDataWarning() throws Exception {
        DisVideoDetailActivity activity = open(10, "三分钟学会曝光三要素");
        View list = activity.findViewById(R.id.recyclerView);
        waitTexts(list, R.id.tv_comment_parent, Arrays.asList("收藏慢慢看", "期待下一期", "讲得很清楚"));
        // Five recommended goods in this order; the first is priced ￥599.
        assertEquals(Arrays.asList("碳纤维三脚架", "85mm F1.4 人像镜头", "50mm F1.8 定焦镜头", "复古胶片相机", "全画幅微单机身"),
                texts(list, R.id.tv_announcement_name));
        assertEquals("￥599", texts(list, R.id.tv_announcement_price).get(0));
        // Footer of the oldest video: 3 likes, 3 comments (the three waited for above), the share
        // label, and a total time of 02:00.
        assertEquals(Arrays.asList("3", "3", "分享", "02:00"), Arrays.asList(text(activity, R.id.good),
                text(activity, R.id.comment), text(activity, R.id.share), text(activity, R.id.tv_time_total)));
        // No session is open here, so the like box starts unchecked.
        assertFalse(((CheckBox) activity.findViewById(R.id.good)).isChecked());
        // The title opens the description.
        assertTrue(texts(list, R.id.tv_content).isEmpty());
        list.findViewById(R.id.tv_title).performClick();
        assertEquals(Arrays.asList("本期视频讲解三分钟学会曝光三要素，跟着做就能上手。"), texts(list, R.id.tv_content));

        // Robolectric's network is mobile data: the warning asks before the video plays.
        VideoView video = (VideoView) activity.findViewById(R.id.videoView);
        // Until the warning is answered, no video path is set.
        assertNull(shadowOf(video).getVideoPath());
        // Accepting sets the path, starts playback and hides the cover.
        warning(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://api.example:8989/video/find-1.mp4", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_cover).getVisibility());
    }

    @Test
    public void onWifiItPlaysAtOnceLandscapeHidesToolbarAndFooterAndBackReturnsToPortrait() throws Exception {
        // The active network becomes a connected wifi network, so the screen starts the video
        // without asking; the assertNull below shows that no dialog appeared.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DisVideoDetailActivity activity = open(0, NEWEST);
        assertTrue(((VideoView) activity.findViewById(R.id.videoView)).isPlaying());
        assertNull(ShadowDialog.getLatestDialog());
        // In landscape the toolbar and the lower area are hidden and the video view takes the full
        // height.
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.GONE, activity.getToolbar().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_other).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.findViewById(R.id.videoView).getLayoutParams().height);

        // The first back press in landscape does not finish the activity; it only requests
        // portrait, and the test then delivers the portrait change itself.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        rotate(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, activity.getToolbar().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_other).getVisibility());
        // Back in portrait, the second back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void likeAndUnlikeChangeTheCountAndTheServer() throws Exception {
        // This account's user id is 2, as the likes checks on the server show.
        logIn("13900139000");
        DisVideoDetailActivity activity = open(0, NEWEST);
        CheckBox like = (CheckBox) activity.findViewById(R.id.good);
        State.FindItem item = State.byId(server.getState().findItems, 11);
        // Each press flips the like: the count goes 3 to 4 and back to 3, while user 2 is added to
        // and then removed from item 11's likes on the server.
        like.performClick();
        waitForToast("点赞成功");
        assertTrue(like.isChecked());
        assertEquals("4", like.getText().toString());
        assertTrue(item.likes.contains(2));

        like.performClick();
        waitForToast("取消点赞");
        assertFalse(like.isChecked());
        assertEquals("3", like.getText().toString());
        assertFalse(item.likes.contains(2));
    }

    @Test
    public void aRecommendedGoodShareAndReportLeadOnFromTheVideo() throws Exception {
        logIn("13800138000");
        DisVideoDetailActivity activity = open(0, NEWEST);
        ViewGroup goods = (ViewGroup) activity.findViewById(R.id.ll_add_good_recommend);
        // The goods block fills only after the recommendation answer arrives, so the test waits
        // for it to show before clicking.
        waitShown(goods);
        goods.getChildAt(0).performClick();
        Intent good = nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), good.getComponent().getClassName());
        assertEquals("7", good.getStringExtra("good_id"));

        // The newest video already has one share, so the share button shows the count 1.
        assertEquals("1", text(activity, R.id.share));
        activity.findViewById(R.id.share).performClick();
        Dialog share = dialog(R.id.weixin_q);
        // Opening the dialog fetched the share info, which added one share on the server (2).
        assertEquals(2, State.byId(server.getState().findItems, 11).shares);
        share.findViewById(R.id.weixin_q).performClick();
        assertFalse(share.isShowing());

        shadowOf(activity).clickMenuItem(R.id.action_showMenu);
        Dialog more = ShadowDialog.getLatestDialog();
        // The more menu hides the card-operation entry for this item; report opens
        // CardReportActivity with post_id 11, the item's id.
        assertEquals(View.GONE, more.findViewById(R.id.tv_operation_card).getVisibility());
        more.findViewById(R.id.tv_report).performClick();
        Intent report = nextStarted();
        assertEquals(CardReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(11, report.getIntExtra("post_id", -1));
    }

    @Test
    public void aFailedGoodsAnswerKeepsTheItemADeclinedWarningKeepsTheCoverAMissingItemShowsNoData() throws Exception {
        // Makes the goods-recommend request fail until end() is called; the finally block ends the
        // outage even when an assertion throws, so the code after it gets a working server.
        SearchResultTest.Outage outage = new SearchResultTest.Outage("good_recommend");
        try {
            DisVideoDetailActivity activity = open(0, NEWEST);
            settle();
            // A failed goods answer leaves the item shown: the no-network overlay stays hidden and
            // no goods rows appear.
            assertEquals(View.GONE, activity.findViewById(R.id.no_net_layout).getVisibility());
            assertTrue(texts(activity.findViewById(R.id.recyclerView), R.id.tv_announcement_name).isEmpty());
            // Declining the mobile-data warning keeps the video stopped and its cover visible.
            warning(DialogInterface.BUTTON_NEGATIVE);
            assertFalse(((VideoView) activity.findViewById(R.id.videoView)).isPlaying());
            assertTrue(activity.findViewById(R.id.layout_cover).isShown());
        } finally {
            outage.end();
        }
        // The list is loaded before item 11 is dropped, so row 0 still shows it; the detail
        // request then finds nothing and the screen shows its no-data layout.
        RecyclerView list = items(channel(0), 10);
        drop(server.getState(), 11, -1);
        row(list, 0).performClick();
        DisVideoDetailActivity missing = Robolectric.buildActivity(DisVideoDetailActivity.class, nextStarted()).setup().get();
        waitShown(missing.findViewById(R.id.no_data_layout));
    }
}
