/*
 * Drives the goods detail screen end to end against the test server. Each test seeds or edits the
 * server's State, opens the detail through the mall's recommended strip, acts on the screen, then
 * checks both the views and the server's rows. Server state is read and written only inside blocks
 * synchronized on the State object, because the server answers on its own thread. Robolectric
 * records the activities the app starts instead of launching them, so each next screen is built by
 * hand from the recorded Intent. openFromStrip and drawRounds are also used by other tests.
 */
package com.telvivo.sztw;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvivo.sztw.activity.GoodsAnnouncementPreviousActivity;
import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.activity.MallActivity;
import com.telvivo.sztw.activity.PayingActivity;
import com.telvivo.sztw.activity.PhotoViewActivity;
import com.telvivo.sztw.activity.ShoppingCartActivity;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.model.SettleResultVO;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The goods detail: what it shows, follow, add to cart, buy now, the cart menu, past rounds and
 * its error paths (J-SHOP-7 to J-SHOP-11, J-SHOP-13).
 */
public class GoodsDetailTest extends AppHarness {

    /**
     * The detail of the mall strip's good at this position: 0 碳纤维三脚架 (id 7, in 小明's cart),
     * 1 85mm F1.4 人像镜头 (id 6, followed by 小明).
     */
    static GoodsDetailActivity openFromStrip(int position) throws Exception {
        // The mall must be fully loaded first, because the strip's children exist only after its
        // answer has been bound.
        MallActivity mall = MallTest.openMall();
        ((RecyclerView) mall.findViewById(R.id.rv_announcement_goods)).getChildAt(position).performClick();
        // The strip click only records an Intent; building the detail from that Intent gives it
        // the same good id the click put in.
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, nextStarted()).setup().get();
        // The detail loads asynchronously, so this polls for the name instead of reading it right
        // after setup; any position other than 0 expects the second good's name.
        MallTest.waitForText(detail, R.id.good_name, 0, position == 0 ? "碳纤维三脚架" : "85mm F1.4 人像镜头");
        return detail;
    }

    /** Sells out and draws n more rounds of a good, all bought by one user; later rounds end later. */
    static void drawRounds(State state, int goodId, int userId, int n) {
        // Held for the whole loop so the server never answers from a half-built run of rounds.
        synchronized (state) {
            State.Good good = State.byId(state.goods, goodId);
            // Rounds are dated from one hour back, so all of them have ended by now.
            long start = state.now() - 3600000L;
            for (int i = 0; i < n; i++) {
                State.Round round = state.openRound(good);
                // Buys exactly what the round still needs, which sells it out: a round needing 10
                // with 4 already joined gets 6 more.
                state.join(State.byId(state.users, userId), good, round.need - round.joined);
                // One second between rounds gives each a distinct, rising end time: with n = 3
                // they end at start, start + 1000 and start + 2000 ms, so the last round made is
                // the newest.
                round.fullTime = start + i * 1000L;
                round.drawTime = round.fullTime;
            }
            // Settled once, after every round is full.
            state.settle();
        }
    }

    /** The newest row of a server list (follows, cart rows). */
    private <T> T last(List<T> rows) {
        // Locks the server state because the server thread may append rows during the read; an
        // empty list throws IndexOutOfBoundsException.
        synchronized (server.getState()) {
            return rows.get(rows.size() - 1);
        }
    }

    private static Intent waitForStart(String what) throws Exception {
        // A one-element array carries the Intent out of the anonymous Callable, which can only
        // capture final locals.
        final Intent[] started = new Intent[1];
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes the next recorded start; polling stops at the first non-null
                // one, which is returned.
                started[0] = nextStarted();
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void theDetailShowsBannerNamePriceFollowStateRoundAndRowsAndRefreshes() throws Exception {
        // 小明 buys 5 人次 and 老王 40 of the good's first round.
        State state = server.getState();
        synchronized (state) {
            // Both joins go to the good's current round before the app opens, so the very first
            // load already shows them.
            state.join(State.byId(state.users, 1), State.byId(state.goods, 6), 5);
            state.join(State.byId(state.users, 3), State.byId(state.goods, 6), 40);
        }
        logIn("13800138000");
        final GoodsDetailActivity detail = openFromStrip(1);
        View screen = screen(detail);
        assertEquals("￥3499", ((TextView) detail.findViewById(R.id.price)).getText().toString());
        // 5 + 40 = 45 joined, and with 3499 needed the remaining count is 3499 − 45 = 3454; the
        // last line counts only the logged-in user's 5.
        assertEquals(Arrays.asList("第1期", "已参与 45 人次", "剩余 3454 人次", "我已参与 5 人次"), Arrays.asList(
                text(screen, R.id.number), text(screen, R.id.join_num),
                text(screen, R.id.extra), text(screen, R.id.user_join_number)));
        ProgressBar progress = (ProgressBar) detail.findViewById(R.id.progress);
        // The bar's maximum is the round's need and its progress the joined count, the same
        // numbers as the texts above.
        assertEquals(Arrays.asList(3499, 45), Arrays.asList(progress.getMax(), progress.getProgress()));
        // Checked because the logged-in user already follows this good on the server.
        assertTrue(((CheckBox) detail.findViewById(R.id.collect)).isChecked());
        // One dot per banner picture.
        assertEquals(3, ((RadioGroup) detail.findViewById(R.id.dotGroup)).getChildCount());
        assertEquals(Arrays.asList("85mm F1.4 人像镜头，正品行货，全国联保。", "实拍细节图"), texts(screen, R.id.tv_card_content));
        // Banner pictures arrive after the texts, so this polls until the first page holds a
        // downloaded bitmap rather than its placeholder.
        waitFor("the banner picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = detail.findViewById(R.id.viewPager).findViewById(R.id.iv_banner);
                return page != null && MallTest.loaded(page);
            }
        });

        ListView rows = (ListView) detail.findViewById(R.id.listview);
        // The row at position 2 holds the good's two detail pictures; clicking it opens the photo
        // viewer with both.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Intent photos = nextStarted();
        assertEquals(PhotoViewActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(Arrays.asList("https://shop.example:8989/img/good-6-d.png", "https://shop.example:8989/img/good-6-e.png"),
                photos.getStringArrayListExtra("imgs"));
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, photos).setup().get();
        // The indicator reads current/total, so the viewer opens on the second of the two
        // pictures.
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_indicator)).getText().toString());

        synchronized (state) {
            // Renamed on the server only: the screen can show the new name only if the pull-down
            // really reloads.
            State.byId(state.goods, 6).good_name = "85mm F1.4 人像镜头 二代";
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) detail.findViewById(R.id.swipe);
        pullDown(swipe);
        MallTest.waitForText(detail, R.id.good_name, 0, "85mm F1.4 人像镜头 二代");
        // The spinner must stop once the reload has finished.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void followAndUnfollowToggleOnTheServer() throws Exception {
        logIn("13800138000");
        final GoodsDetailActivity detail = openFromStrip(0);
        final CheckBox collect = (CheckBox) detail.findViewById(R.id.collect);
        // This good is not followed yet, so the first click follows it and the second unfollows
        // it.
        assertFalse(collect.isChecked());

        detail.findViewById(R.id.collection).performClick();
        waitForToast("收藏成功");
        assertTrue(collect.isChecked());
        // The newest follow row must belong to the logged-in user (id 1) and this good (id 7).
        State.Follow follow = last(server.getState().follows);
        assertEquals(Arrays.asList(1, 7), Arrays.asList(follow.user_id, follow.good_id));

        detail.findViewById(R.id.collection).performClick();
        waitForToast("取消收藏");
        assertFalse(collect.isChecked());
        // Unfollowing removes that same row from the server's list.
        assertFalse(server.getState().follows.contains(follow));
    }

    @Test
    public void loggedOutTheActionsAskToLogInAndTheCartMenuThenOpensTheCart() throws Exception {
        GoodsDetailActivity detail = openFromStrip(0);
        // Lets the detail's own loads finish, so the request count taken next covers only the
        // actions.
        settle();
        int sent = server.getRequestCount();
        // All three actions need a logged-in user.
        for (int id : new int[]{R.id.collection, R.id.btn_add_shopping_cart, R.id.btn_purchase}) {
            detail.findViewById(id).performClick();
        }
        shadowOf(detail).clickMenuItem(R.id.action_go_shopping_cart);
        settle();
        // Every action, and the cart menu too, only shows the log-in prompt: no screen is started
        // and no request reaches the server.
        assertTrue(showsText(screen(detail), "未登录，请先登录"));
        assertNull(nextStarted());
        assertEquals(sent, server.getRequestCount());

        logIn("13800138000");
        // Drains the starts recorded while logging in, so the next start read is the cart's.
        while (nextStarted() != null) {
            // the log-in screen's own starts
        }
        shadowOf(detail).clickMenuItem(R.id.action_go_shopping_cart);
        assertEquals(ShoppingCartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void addToCartGrowsTheServersCartAndTheCartCount() throws Exception {
        logIn("13800138000");
        GoodsDetailActivity detail = openFromStrip(1);
        // The user begins with three goods in the cart.
        assertEquals(3, MyApplication.userInfo.getCart_number());

        detail.findViewById(R.id.btn_add_shopping_cart).performClick();
        waitForToast("已经成功加入购物车");
        // A good not yet in the cart adds one to the cart count.
        assertEquals(4, MyApplication.userInfo.getCart_number());
        State.CartRow row = last(server.getState().carts);
        // The new server row holds user 1, good 6 and a quantity of 1.
        assertEquals(Arrays.asList(1, 6, 1), Arrays.asList(row.user_id, row.good_id, row.number));

        detail.findViewById(R.id.btn_add_shopping_cart).performClick();
        waitForToast("购物车中已有该商品，数量已加一");
        // Adding the same good again raises that row's quantity to 2 instead of adding a row, so
        // the count stays at 4.
        assertEquals(4, MyApplication.userInfo.getCart_number());
        assertEquals(2, last(server.getState().carts).number);
    }

    @Test
    public void buyNowMakesAnUnpaidOrderAndOpensPayingWithIt() throws Exception {
        logIn("13800138000");
        GoodsDetailActivity detail = openFromStrip(0);
        detail.findViewById(R.id.btn_purchase).performClick();
        // The order is made on the server before the paying screen starts, so this polls for the
        // start instead of reading it at once.
        Intent paying = waitForStart("the paying screen");
        assertEquals(PayingActivity.class.getName(), paying.getComponent().getClassName());

        // The settle extra carries the order number the server gave the new order.
        SettleResultVO settle = (SettleResultVO) paying.getSerializableExtra("settle");
        State state = server.getState();
        synchronized (state) {
            State.Order order = state.orderByNumber(settle.getOrderId());
            assertEquals(1, order.user_id);
            // The test expects status 1 for the fresh order, which has not been paid yet.
            assertEquals(1, order.status);
            assertEquals(7, order.lines.get(0).good_id);
        }
        PayingActivity pay = Robolectric.buildActivity(PayingActivity.class, paying).setup().get();
        assertEquals("￥1", ((TextView) pay.findViewById(R.id.extra_money)).getText().toString());
    }

    @Test
    public void pastRoundsOfAGoodArePaged() throws Exception {
        // 21 rounds make three pages.
        drawRounds(server.getState(), 7, 2, 21);
        // Opens good 7, whose drawn rounds were all bought by user 2.
        GoodsDetailActivity detail = openFromStrip(0);
        detail.findViewById(R.id.layout_announcement_previous).performClick();
        Intent intent = nextStarted();
        assertEquals(GoodsAnnouncementPreviousActivity.class.getName(), intent.getComponent().getClassName());
        // The past-rounds screen gets the good id as a string extra.
        assertEquals("7", intent.getStringExtra("good_id"));

        GoodsAnnouncementPreviousActivity past = Robolectric.buildActivity(GoodsAnnouncementPreviousActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) past.findViewById(R.id.recyclerView);
        // Pages hold ten rounds, so 21 rounds load as 10, then 20, then 21 rows.
        MallTest.waitForRows("the first page", list, 10);
        settle();
        View screen = screen(past);
        // Newest first: the last round drawn, period 21, heads the list.
        assertEquals("第21期", texts(screen, R.id.number).get(0));
        assertEquals("阿花", texts(screen, R.id.tv_gods_gar).get(0));
        assertEquals("599", texts(screen, R.id.tv_goo_gr).get(0));
        // Only the shape of this value is checked: 10000 followed by three digits.
        assertTrue(texts(screen, R.id.tv_goo_gar).get(0).matches("10000\\d{3}"));

        // Scrolling to the last loaded row asks for the next page.
        list.scrollToPosition(9);
        MallTest.waitForRows("the second page", list, 20);
        list.scrollToPosition(19);
        MallTest.waitForRows("the third page", list, 21);
        list.scrollToPosition(20);
        settle();
        List<String> periods = texts(screen, R.id.number);
        // After the third page, the oldest round, period 1, ends the list.
        assertEquals("第1期", periods.get(periods.size() - 1));
    }

    @Test
    public void failuresAreToldAndRetryReloads() throws Exception {
        logIn("13800138000");
        GoodsDetailActivity detail = openFromStrip(0);
        State state = server.getState();
        synchronized (state) {
            // Status 2 takes the good off sale on the server after the screen has loaded, so only
            // the buy request finds out.
            State.byId(state.goods, 7).good_status = 2;
        }
        detail.findViewById(R.id.btn_purchase).performClick();
        waitForToast("商品已下架");
        // A refused purchase starts no paying screen.
        assertNull(nextStarted());

        // From here on, every request fails as it would with no network.
        MallTest.cutNetwork();
        detail.findViewById(R.id.collection).performClick();
        waitForToast("网络连接失败，请检查网络");
        settle();
        // The loading dialog must be gone after the failure, not left on screen.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("loading"));

        // A failed pull-down shows the no-network overlay.
        pullDown(detail.findViewById(R.id.swipe));
        View noNet = MallTest.overlay(detail, R.id.no_net_layout);
        waitShown(noNet);
        // Points the proxy back at the server, as MallTest.restoreNetwork does; that method is an
        // instance method and cannot be called from here.
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        synchronized (state) {
            // The new name shows that the retry button really reloaded from the server.
            State.byId(state.goods, 7).good_name = "碳纤维三脚架 新款";
        }
        noNet.findViewById(R.id.btn).performClick();
        MallTest.waitForText(detail, R.id.good_name, 0, "碳纤维三脚架 新款");
        // The overlay hides once the reload succeeds.
        assertEquals(View.GONE, noNet.getVisibility());
    }
}
