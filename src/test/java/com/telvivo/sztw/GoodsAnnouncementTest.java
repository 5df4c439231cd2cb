/*
 * Checks the latest announced rounds list and the detail screen of one round. openLatest() reaches
 * the list through the mall's menu and waits for at least ten rows. openRound() clicks a row and
 * builds GoodsDetailAnnouncementActivity from the intent that click started. waitForBuyers() polls
 * until the detail shows a given number of buy-record user names. Tests set up rounds in the
 * server state under its lock, then check the countdown and announced layouts, paging with a
 * failed page and retry, refresh after a draw, paged buy records, the links to the winner and the
 * good, and the no-network retry.
 */
package com.telvivo.sztw;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.telvivo.sztw.activity.GoodsAnnouncementLatestActivity;
import com.telvivo.sztw.activity.GoodsAnnouncementPreviousActivity;
import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.activity.GoodsDetailAnnouncementActivity;
import com.telvivo.sztw.activity.MallActivity;
import com.telvivo.sztw.activity.PersonalCenterOthersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Latest announced rounds and the detail of a round, announced or counting down (J-SHOP-14,
 * J-SHOP-15).
 */
public class GoodsAnnouncementTest extends AppHarness {

    /** The latest rounds as a user opens them: the mall's menu. */
    private static GoodsAnnouncementLatestActivity openLatest() throws Exception {
        MallActivity mall = MallTest.openMall();
        shadowOf(mall).clickMenuItem(R.id.action_announcement_latest);
        Intent intent = nextStarted();
        // Confirms that the menu item targets the latest-rounds screen before the activity is
        // built from that intent.
        assertEquals(GoodsAnnouncementLatestActivity.class.getName(), intent.getComponent().getClassName());
        GoodsAnnouncementLatestActivity latest = Robolectric.buildActivity(GoodsAnnouncementLatestActivity.class, intent).setup().get();
        // A first page that fits the screen may bring the next one at once.
        final RecyclerView list = (RecyclerView) latest.findViewById(R.id.recyclerView);
        waitFor("the latest rounds", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check is ">= 10" rather than "== 10", since a second page may already have
                // been appended.
                return list.getAdapter().getItemCount() >= 10;
            }
        });
        // Lets any page started by the first one finish before callers count rows.
        settle();
        return latest;
    }

    /** The detail of the latest list's round at this row. */
    private static GoodsDetailAnnouncementActivity openRound(GoodsAnnouncementLatestActivity latest, int row) {
        ((RecyclerView) latest.findViewById(R.id.recyclerView)).getChildAt(row).performClick();
        return Robolectric.buildActivity(GoodsDetailAnnouncementActivity.class, nextStarted()).setup().get();
    }

    private static void waitForBuyers(final GoodsDetailAnnouncementActivity round, final int n) throws Exception {
        waitFor(n + " buy records", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check is for an exact count, so a wait for 10 does not pass once a second
                // page has brought 15.
                return texts(screen(round), R.id.username).size() == n;
            }
        });
    }

    @Test
    public void latestRoundsShowWinnerOrCountdownPagedAndOpenTheirDetail() throws Exception {
        // 15 full rounds in the seed, 6 more make three pages.
        GoodsDetailTest.drawRounds(server.getState(), 13, 5, 6);
        GoodsAnnouncementLatestActivity latest = openLatest();
        View screen = screen(latest);
        // Round 17 (64GB 高速存储卡) filled a minute ago and is still counting down.
        assertEquals(Arrays.asList("64GB 高速存储卡", "镜头清洁套装"), texts(screen, R.id.tv_goods_name).subList(0, 2));
        // The pattern accepts minutes 0 to 2, so the running countdown matches however long the
        // test took to get here.
        assertTrue(texts(screen, R.id.tv_goods_countdown).get(0).matches("00:0[0-2]:\\d\\d"));
        assertEquals("风光猎人", texts(screen, R.id.tv_goods_gainer).get(0));
        assertEquals("本期参与  10人次", texts(screen, R.id.tv_goods_person_time).get(0));
        // Drawn about an hour ago (finish_time in seconds).
        assertTrue(texts(screen, R.id.tv_goods_date).get(0).matches("揭晓时间  (59分钟|1小时)前"));

        ((RecyclerView) latest.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        assertTrue(nextStarted().getBooleanExtra("isAnnounced", false));
        GoodsDetailAnnouncementActivity round = openRound(latest, 0);
        assertFalse(round.getIntent().getBooleanExtra("isAnnounced", true));
        assertEquals("17", round.getIntent().getStringExtra("group_id"));
        // Round 17 has two buyers; the first is shown with 39 人次.
        waitForBuyers(round, 2);
        assertTrue(showsText(screen(round), "揭晓倒计时"));
        assertEquals(View.VISIBLE, round.findViewById(R.id.layout_computing).getVisibility());
        assertEquals(View.GONE, round.findViewById(R.id.layout_announced).getVisibility());
        assertEquals(Arrays.asList("摄影小白", "老王"), texts(screen(round), R.id.username));
        assertEquals("参与了39人次", texts(screen(round), R.id.join_num).get(0));

        final RecyclerView list = (RecyclerView) latest.findViewById(R.id.recyclerView);
        // A failed third page: the retry shows the first page again.
        SearchResultTest.Outage outage = new SearchResultTest.Outage("pageNum=3");
        final View noNet = MallTest.overlay(latest, R.id.no_net_layout);
        waitFor("a failed page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (noNet.isShown()) {
                    return true;
                }
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return false;
            }
        });
        // The outage ends before retry is pressed, so the reload succeeds. Row 0 being round 17
        // again shows that the reload began at the first page.
        outage.end();
        noNet.findViewById(R.id.btn).performClick();
        waitFor("the reload", ShoppingCartTest.gone(MallTest.overlay(latest, R.id.loading_layout)));
        row(list, 0).performClick();
        assertEquals("17", nextStarted().getStringExtra("group_id"));
        // 21 rounds means the 15 seeded rounds plus the 6 drawn above. Each poll scrolls to the
        // end to pull in the next page.
        waitFor("all 21 rounds", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return list.getAdapter().getItemCount() == 21;
            }
        });

        // Round 17 is drawn; a refresh shows its winner.
        State state = server.getState();
        String winner;
        // Edits happen under the state's lock. Moving drawTime just before now() lets settle()
        // draw round 17 at once, and the winner's name is read inside the same lock.
        synchronized (state) {
            State.byId(state.rounds, 17).drawTime = state.now() - 1;
            state.settle();
            winner = State.byId(state.users, State.byId(state.rounds, 17).winner).username;
        }
        // The list is brought to the top first, because a pull-down refreshes only when the list
        // cannot scroll up any further.
        list.scrollToPosition(0);
        settle();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) latest.findViewById(R.id.swipe);
        pullDown(swipe);
        MallTest.waitForText(latest, R.id.tv_goods_gainer, 0, winner);
        // Once the winner shows, the refresh spinner has stopped.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void anAnnouncedRoundShowsItsStateAndPagedBuyRecordsAndLinksToItsGood() throws Exception {
        // A round of 相机肩带 (15 人次) bought one 人次 at a time by the five users, drawn a second ago.
        State state = server.getState();
        State.Round r;
        // Fifteen joins of 1 人次 cycle through users 0 to 4, so each user holds 3 人次. fullTime and
        // drawTime are both set to 1000 before now(), so settle() draws the round immediately.
        synchronized (state) {
            State.Good strap = State.byId(state.goods, 16);
            r = state.openRound(strap);
            for (int i = 0; i < 15; i++) {
                state.join(state.users.get(i % 5), strap, 1);
            }
            r.fullTime = state.now() - 1000;
            r.drawTime = r.fullTime;
            state.settle();
        }
        // The newly drawn round is row 0 of the latest list.
        final GoodsDetailAnnouncementActivity round = openRound(openLatest(), 0);
        assertTrue(round.getIntent().getBooleanExtra("isAnnounced", false));
        // The first page shows 10 of the 15 buy records; the rest arrive after scrolling.
        waitForBuyers(round, 10);
        MallTest.waitForText(round, R.id.goodName, 0, "相机肩带");
        View screen = screen(round);
        assertTrue(showsText(screen, "已揭晓"));
        // The round, its winner and lucky number, and the good's newest period.
        assertEquals(Arrays.asList("第4期", "相机肩带", State.byId(state.users, r.winner).username, "3人次",
                String.valueOf(r.lucky), "第5期"), Arrays.asList(text(screen, R.id.number),
                text(screen, R.id.goodName), text(screen, R.id.win_username),
                text(screen, R.id.user_join_number), text(screen, R.id.luck_number),
                text(screen, R.id.newest_number)));
        round.findViewById(R.id.user_pic).performClick();
        Intent winner = nextStarted();
        assertEquals(PersonalCenterOthersActivity.class.getName(), winner.getComponent().getClassName());
        assertEquals(r.winner.intValue(), winner.getIntExtra("user_id", -1));
        assertEquals(View.VISIBLE, round.findViewById(R.id.layout_announced).getVisibility());
        assertEquals(View.GONE, round.findViewById(R.id.layout_computing).getVisibility());
        assertEquals(View.VISIBLE, round.findViewById(R.id.buy_recode_layout).getVisibility());
        assertEquals("参与了1人次", texts(screen(round), R.id.join_num).get(0));

        // The ScrollView is the grandparent of the buy-record layout.
        final ScrollView scroll = (ScrollView) round.findViewById(R.id.buy_recode_layout).getParent().getParent();
        waitFor("the second page of buy records", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolling to the bottom of the content, together with the dispatch below, asks
                // for the next page; the loop repeats until all 15 records show.
                scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
                // Robolectric draws no frames, and drawing is when the window reports scrolling.
                ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
                return texts(screen(round), R.id.username).size() == 15;
            }
        });

        // Go opens good 16, and the previous-rounds link opens the past rounds of the same good.
        round.findViewById(R.id.btn_go).performClick();
        Intent good = nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), good.getComponent().getClassName());
        assertEquals("16", good.getStringExtra("good_id"));
        round.findViewById(R.id.layout_announcement_previous).performClick();
        Intent past = nextStarted();
        assertEquals(GoodsAnnouncementPreviousActivity.class.getName(), past.getComponent().getClassName());
        assertEquals("16", past.getStringExtra("good_id"));
    }

    @Test
    public void aRoundDetailWithoutNetworkShowsNoNetworkAndRetryReloads() throws Exception {
        GoodsAnnouncementLatestActivity latest = openLatest();
        // The network is cut before the detail opens, so its first request fails.
        MallTest.cutNetwork();
        GoodsDetailAnnouncementActivity round = openRound(latest, 0);
        View noNet = MallTest.overlay(round, R.id.no_net_layout);
        waitShown(noNet);
        settle();
        // The activity's loading overlay does not cover the retry button.
        View overlay = ((ViewGroup) round.findViewById(R.id.fragmentContainer).getParent()).getChildAt(1);
        assertEquals(R.id.loading_layout, overlay.getId());
        assertEquals(View.GONE, overlay.getVisibility());

        // Retry is pressed only after https.proxyPort names the server's port again. The buyers
        // then load and the overlay hides.
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        noNet.findViewById(R.id.btn).performClick();
        waitForBuyers(round, 2);
        assertEquals(View.GONE, noNet.getVisibility());
    }
}
