/*
 * Tests of the participation record's won, ongoing and announced tabs, a round's detail, and
 * another user's rounds, plus shared helpers that other test classes import
 * (openFromPersonalCenter, list, waitFinishing, uncovered, pageAfterAnOutage). Tests seed the
 * server's State under its lock, open the screen from the personal center, and read each tab
 * through list(), which polls the fragment manager until the expected row count is bound.
 * pageAfterAnOutage fails page 2, checks that the first page stays visible, then ends the outage
 * and pages on.
 */
package com.telvivo.sztw;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.activity.GoodsDetailAnnouncementActivity;
import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.activity.ParticipationRecordActivity;
import com.telvivo.sztw.activity.ParticipationRecordDetailActivity;
import com.telvivo.sztw.activity.PersonalCenterOthersActivity;
import com.telvivo.sztw.activity.ShoppingCartActivity;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.fragment.AnnouncedFragment;
import com.telvivo.sztw.fragment.GainRecordFragment;
import com.telvivo.sztw.fragment.OngoingFragment;
import com.telvivo.sztw.fragment.ParticipationOthersFragment;
import com.telvivo.sztw.widget.swiperefreshlayout.LSwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 小明's participation record from the personal center: tabs (J-SHOP-24), ongoing, announced and
 * won rounds (J-SHOP-25 to 27), a round's detail (J-SHOP-28); another user's rounds (J-SHOP-29).
 */
public class ParticipationRecordTest extends AppHarness {

    /** Logs a seeded user in, taps a row of the personal center and opens the screen it starts. */
    static <T extends FragmentActivity> T openFromPersonalCenter(String phone, int row, Class<T> screen) throws Exception {
        logIn(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_personal_center).performClick();
        // Idling the main looper completes the tab switch, so the row to tap exists.
        shadowOf(getMainLooper()).idle();
        main.findViewById(row).performClick();
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The list of the activity's fragment of this type, once it holds this many rows. */
    static RecyclerView list(final FragmentActivity activity, final Class<?> type, final int rows) throws Exception {
        // A one-element array lets the anonymous Callable hand out the list it finds; each poll
        // rescans, because the fragment may be attached after the first poll.
        final RecyclerView[] found = new RecyclerView[1];
        waitFor(rows + " rows of " + type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (type.isInstance(fragment) && fragment.getView() != null) {
                        found[0] = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
                    }
                }
                // Requires exactly this many items plus a bound child; a stale or unbound list
                // keeps the wait going.
                return found[0] != null && found[0].getAdapter().getItemCount() == rows && found[0].getChildCount() > 0;
            }
        });
        return found[0];
    }

    static void waitFinishing(final Activity activity) throws Exception {
        waitFor("the screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Whether the list is not hidden behind its page's no-data or no-network view. */
    static boolean uncovered(View list) {
        // Relies on the list sitting two levels below the page view that holds the no-data and
        // no-network layouts.
        View page = (View) list.getParent().getParent();
        return !page.findViewById(R.id.no_data_layout).isShown() && !page.findViewById(R.id.no_net_layout).isShown();
    }

    /**
     * Scrolls to the end of the first ten rows with page 2 out: a toast, the rows stay shown; at
     * the end again with the server back, the list grows to this many rows.
     */
    static RecyclerView pageAfterAnOutage(FragmentActivity screen, Class<?> type, int rows) throws Exception {
        RecyclerView list = list(screen, type, 10);
        // Clears earlier toasts so that the wait below can only match the toast from the failed
        // page 2.
        ShadowToast.reset();
        SearchResultTest.Outage outage = new SearchResultTest.Outage("pageNum=2");
        // The finally block ends the outage even if the toast never appears, so later requests in
        // the run are not failed.
        try {
            row(list, 9);
            waitForToast("网络连接失败，请检查网络");
        } finally {
            outage.end();
        }
        assertTrue(uncovered(list));
        // Touching the top and then row 9 again makes the list request page 2 once more, now with
        // the server back.
        row(list, 0);
        row(list, 9);
        return list(screen, type, rows);
    }

    private static ParticipationRecordActivity openRecord() throws Exception {
        return openFromPersonalCenter("13800138000", R.id.participation_record, ParticipationRecordActivity.class);
    }

    @Test
    public void wonRoundsComeFirstAndTheAnnouncedTabOpensARound() throws Exception {
        ParticipationRecordActivity record = openRecord();
        // 小明 also joined 镜头清洁套装 第3期, which 老王 won: only his own wins are listed.
        RecyclerView won = list(record, GainRecordFragment.class, 2);
        assertEquals(Arrays.asList("(第1期) 相机防雨罩", "(第1期) 镜头清洁套装"), texts(won, R.id.mall_name));
        assertEquals(Arrays.asList("10000002", "10000002"), texts(won, R.id.luck_number));
        assertEquals(Arrays.asList("20人次", "10人次"), texts(won, R.id.join_num));

        RadioGroup tabs = (RadioGroup) record.findViewById(R.id.tabGroup);
        ViewPager pager = (ViewPager) record.findViewById(R.id.viewPager);
        // Tapping the third radio button moves the pager to item 2; setting the pager back to 0
        // must check the first radio button, so the two stay in sync both ways.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        RecyclerView announced = list(record, AnnouncedFragment.class, 3);
        assertEquals(Arrays.asList("小明", "老王", "小明"), texts(announced, R.id.mall_gainer));
        assertEquals(Arrays.asList("20人次", "10人次", "10人次"), texts(announced, R.id.mall_purchase_count));
        row(announced, 1).findViewById(R.id.main).performClick();
        Intent round = started(GoodsDetailAnnouncementActivity.class);
        assertEquals("3", round.getStringExtra("group_id"));
        assertTrue(round.getBooleanExtra("isAnnounced", false));

        pager.setCurrentItem(0);
        assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
    }

    @Test
    public void ongoingRoundsShowTheirCountsOpenTheGoodAndBuyAgainFillsTheCart() throws Exception {
        ParticipationRecordActivity record = openRecord();
        ((RadioGroup) record.findViewById(R.id.tabGroup)).getChildAt(1).performClick();
        RecyclerView ongoing = list(record, OngoingFragment.class, 2);
        assertEquals(Arrays.asList("(第1期) 碳纤维三脚架", "(第1期) 入门单反相机套机"), texts(ongoing, R.id.mall_name));
        View first = row(ongoing, 0);
        // Remaining 587 is 599 − 12; the progress bar uses the same numbers, with max 599 and
        // progress 12.
        assertEquals(Arrays.asList("总需 599 人次", "已参与 12 人次", "剩余 587 人次", "我已参与 2 人次"), Arrays.asList(
                text(first, R.id.mall_total_need_person_time), text(first, R.id.participation_person_time),
                text(first, R.id.remain_person_time), text(first, R.id.mall_my_participation_person_time)));
        ProgressBar progress = (ProgressBar) first.findViewById(R.id.pb_participation_person_time);
        assertEquals(Arrays.asList(599, 12), Arrays.asList(progress.getMax(), progress.getProgress()));
        first.findViewById(R.id.main).performClick();
        assertEquals("7", started(GoodsDetailActivity.class).getStringExtra("good_id"));

        // 入门单反相机套机 is not among the three goods in 小明's cart.
        row(ongoing, 1).findViewById(R.id.btn_repurchase).performClick();
        final Intent[] cart = new Intent[1];
        // Buy-again answers after a server call, so the test polls nextStarted until the cart
        // screen is launched; the cart count rises from 3 to 4, with a new row for good 1.
        waitFor("the cart", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (cart[0] = nextStarted()) != null;
            }
        });
        assertEquals(ShoppingCartActivity.class.getName(), cart[0].getComponent().getClassName());
        assertEquals(4, MyApplication.userInfo.getCart_number());
        State state = server.getState();
        synchronized (state) {
            State.CartRow added = state.carts.get(state.carts.size() - 1);
            assertEquals(Arrays.asList(1, 1), Arrays.asList(added.user_id, added.good_id));
        }
    }

    @Test
    public void aWonRowOpensMyPurchasesOfTheRoundGroupedByPayTime() throws Exception {
        // A drawn 相机肩带 round: 小明 bought 5 人次, 阿花 7, then 小明 the last 3.
        State state = server.getState();
        State.Round round;
        synchronized (state) {
            State.Good strap = State.byId(state.goods, 16);
            round = state.openRound(strap);
            // Each pair is a user id and a number of 人次; join times of 3, 2 and 1 minutes ago keep
            // the three payments apart in time.
            int[][] buys = {{1, 5}, {2, 7}, {1, 3}};
            for (int i = 0; i < 3; i++) {
                state.join(State.byId(state.users, buys[i][0]), strap, buys[i][1]);
                state.joins.get(state.joins.size() - 1).time = state.now() - (3 - i) * 60000L;
            }
            // A draw time in the past lets settle draw the round and pick its lucky number.
            round.drawTime = state.now() - 1000;
            state.settle();
        }
        ParticipationRecordActivity record = openRecord();
        // The new win makes a third won row, listed first.
        RecyclerView won = list(record, GainRecordFragment.class, 3);
        assertEquals("(第4期) 相机肩带", texts(won, R.id.mall_name).get(0));
        row(won, 0).findViewById(R.id.main).performClick();
        Intent intent = started(ParticipationRecordDetailActivity.class);
        assertEquals(String.valueOf(round.id), intent.getStringExtra("group_id"));

        View detail = screen(Robolectric.buildActivity(ParticipationRecordDetailActivity.class, intent).setup().get());
        final ListView groups = (ListView) detail.findViewById(R.id.listview);
        waitFor("my purchases", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two groups, one for each of this user's two payments.
                return groups.getChildCount() == 2;
            }
        });
        // The user bought 5 + 3 = 8 人次 in this round.
        assertEquals(Arrays.asList("相机肩带", String.valueOf(round.lucky), "8人次", "本期您共购买了8人次"), Arrays.asList(text(detail, R.id.title),
                text(detail, R.id.luck_num), text(detail, R.id.join_num), text(detail, R.id.join_all_num)));
        List<String> counts = texts(groups, R.id.join_num);
        List<String> numbers = texts(groups, R.id.luck_num);
        // Sorted because the order of the groups is not fixed; numbers are given in join order
        // from 10000001, so the first buy gets 1 to 5, the other user 6 to 12, and the last buy 13
        // to 15.
        Collections.sort(counts);
        Collections.sort(numbers);
        assertEquals(Arrays.asList("3人次", "5人次"), counts);
        assertEquals(Arrays.asList("10000001", "10000002", "10000003", "10000004", "10000005", "10000013", "10000014", "10000015"), numbers);
    }

    @Test
    public void eachTabKeepsItsRowsWhenAPageFailsAndStopsItsSpinnerWhenARefreshFails() throws Exception {
        // 小明 wins nine more 相机肩带 rounds and joins nine more goods: 11 won, 11 ongoing, 12 announced.
        State state = server.getState();
        synchronized (state) {
            State.User me = State.byId(state.users, 1);
            State.Good strap = State.byId(state.goods, 16);
            // For each good: a new strap round that this user joins with 15 人次 and whose draw time
            // is already past, plus 1 人次 of another good for the ongoing tab; one settle call then
            // draws them all.
            for (int good : new int[]{2, 3, 4, 5, 6, 9, 10, 11, 12}) {
                State.Round round = state.openRound(strap);
                state.join(me, strap, 15);
                round.drawTime = state.now() - 1000;
                state.join(me, State.byId(state.goods, good), 1);
            }
            state.settle();
        }
        ParticipationRecordActivity record = openRecord();
        Class<?>[] tabs = {GainRecordFragment.class, OngoingFragment.class, AnnouncedFragment.class};
        for (int tab = 0; tab < 3; tab++) {
            ((RadioGroup) record.findViewById(R.id.tabGroup)).getChildAt(tab).performClick();
            // The announced tab expects 12 rows, the other two 11.
            RecyclerView list = pageAfterAnOutage(record, tabs[tab], tab == 2 ? 12 : 11);
            row(list, 0);
            View page = (View) list.getParent().getParent();
            // With page 1 failing, a pull-down refresh must end on the no-data view and stop the
            // refresh spinner.
            SearchResultTest.Outage outage = new SearchResultTest.Outage("pageNum=1");
            try {
                pullDown(page.findViewById(R.id.swipe));
                waitShown(page.findViewById(R.id.no_data_layout));
            } finally {
                outage.end();
            }
            assertFalse(((LSwipeRefreshLayout) page.findViewById(R.id.swipe)).isRefreshing());
        }
    }

    @Test
    public void anExpiredSessionLeavesTheDetailBlank() throws Exception {
        ParticipationRecordActivity record = openRecord();
        RecyclerView won = list(record, GainRecordFragment.class, 2);
        // The session is dropped before the detail opens, so its load fails: the title stays empty
        // and the list has no rows.
        dropSession(server.getState());
        row(won, 0).findViewById(R.id.main).performClick();
        final ParticipationRecordDetailActivity detail = Robolectric.buildActivity(ParticipationRecordDetailActivity.class,
                started(ParticipationRecordDetailActivity.class)).setup().get();
        waitFor("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !detail.findViewById(R.id.loading_layout).isShown();
            }
        });
        assertEquals("", text(screen(detail), R.id.title));
        assertEquals(0, ((ListView) detail.findViewById(R.id.listview)).getCount());
    }

    @Test
    public void anothersRoundsArePagedAndOpenTheGoodOrTheRound() throws Exception {
        // 老王 joins five more goods: eleven rounds, two pages.
        State state = server.getState();
        synchronized (state) {
            for (int good = 2; good <= 6; good++) {
                state.join(State.byId(state.users, 3), State.byId(state.goods, good), 1);
            }
        }
        PersonalCenterOthersActivity others = PersonalCenterOthersTest.openOthers();
        // 11 rounds take two pages of 10.
        RecyclerView rounds = pageAfterAnOutage(others, ParticipationOthersFragment.class, 11);

        View first = row(rounds, 0);
        assertEquals("(第1期) 85mm F1.4 人像镜头", text(first, R.id.mall_name));
        assertEquals("我已参与 1 人次", text(first, R.id.mall_my_participation_person_time));
        // An ongoing round's row opens the goods detail with the good id; the announced round in
        // the last row opens the announcement with its group id.
        first.findViewById(R.id.main).performClick();
        assertEquals("6", started(GoodsDetailActivity.class).getStringExtra("good_id"));

        View last = row(rounds, 10);
        assertEquals(Arrays.asList("(第3期) 镜头清洁套装", "老王", "10000010"),
                Arrays.asList(text(last, R.id.mall_name), text(last, R.id.mall_gainer), text(last, R.id.luck_number)));
        last.findViewById(R.id.main).performClick();
        assertEquals("3", started(GoodsDetailAnnouncementActivity.class).getStringExtra("group_id"));
    }
}
