/*
 * Drives the sun-order list through Robolectric against the harness's test server, whose shared
 * State the tests read and change to set up each case. openList and openFromGood open the list the
 * way a user does, from a good's detail; cards, inCard and waitCard then reach into bound rows,
 * and the tests assert on their text, on toasts and on the server's state. addShow and the clears
 * of state.shows change what the next load returns, so a test changes the state first and then
 * reloads (tap, pull or retry) before asserting on the screen.
 */
package com.telvivo.sztw;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.activity.PhotoViewActivity;
import com.telvivo.sztw.activity.SunOrderActivity;
import com.telvivo.sztw.activity.SunOrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * All sun orders (SunOrderActivity from a good's detail): cards, refresh and paging, the photo
 * viewer, likes and share (J-ACC-11 to J-ACC-14), with their error paths.
 */
public class SunOrderTest extends AppHarness {

    /** Opens a good's detail, taps its sun-order row and opens the list that starts. */
    static SunOrderActivity openList() {
        // The list is not opened directly: tapping the detail's sun-order row records the intent
        // it starts, and started returns that intent so the list gets the same extras the app
        // would give it.
        GoodsDetailActivity good = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("good_id", "13")).setup().get();
        good.findViewById(R.id.layout_sun_order).performClick();
        return Robolectric.buildActivity(SunOrderActivity.class, started(SunOrderActivity.class)).setup().get();
    }

    /**
     * Waits for the first card's subject, so callers only see the list once the first page has
     * arrived and its rows are bound.
     */
    static SunOrderActivity openFromGood() throws Exception {
        SunOrderActivity list = openList();
        waitShown(screen(list), "三连中！");
        return list;
    }

    static RecyclerView cards(android.app.Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /** A view inside the row at this adapter position. */
    static View inCard(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // throws unless that position is on screen.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Waits until this view of the row at this position displays the text. */
    static void waitCard(final RecyclerView list, final int position, final int id, final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(inCard(list, position, id)).equals(text);
            }
        });
    }

    /** A new show (of round 13) by this user, just posted. */
    static void addShow(State state, int userId, String content, String... imgs) {
        // Holds the state's lock for the whole insert, so no other code that locks the same State
        // object sees a show that is only half filled in.
        synchronized (state) {
            State.Show show = new State.Show();
            show.id = State.nextId(state.shows);
            show.user_id = userId;
            show.round_id = 13;
            show.content = content;
            show.imgs.addAll(Arrays.asList(imgs));
            // Five seconds before now, so the card's date reads as just posted.
            show.time = System.currentTimeMillis() - 5000;
            state.shows.add(show);
        }
    }

    @Test
    public void aGoodsSunOrdersShowAsCardsWithMorePagesAndRefresh() throws Exception {
        final SunOrderActivity activity = openFromGood();
        final RecyclerView list = cards(activity);
        assertEquals("晒单分享", text(activity.findViewById(R.id.tv_title)));
        // The first page holds 10 shows; scrolling to its last row (index 9) below asks for the
        // second page, which brings the count to 11, so one more show is stored.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("阿花", "风光猎人"), texts(screen(activity), R.id.tv_nickname).subList(0, 2));
        assertEquals(Arrays.asList("三连中！", "7小时前", "1", "0", "3"), Arrays.asList(text(inCard(list, 0, R.id.tv_subject)),
                text(inCard(list, 0, R.id.tv_date)), text(inCard(list, 0, R.id.share)),
                text(inCard(list, 0, R.id.comment)), text(inCard(list, 0, R.id.good))));
        assertEquals(3, ((GridView) inCard(list, 0, R.id.imgGridView)).getAdapter().getCount());
        assertEquals(2, ((GridView) inCard(list, 1, R.id.imgGridView)).getAdapter().getCount());

        list.scrollToPosition(9);
        waitFor("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 11;
            }
        });

        // The new show is added on the server only; the list does not change until the pull below
        // reloads it.
        addShow(server.getState(), 3, "新晒的单", "/img/show-new-1.png");
        // Goes back to row 0 and lets layout finish, so the pull starts from the top of the list.
        list.scrollToPosition(0);
        settle();
        pullDown(activity.findViewById(R.id.swipe));
        waitShown(screen(activity), "新晒的单");
        // A refresh replaces all loaded pages with the first one, so the count drops from 11 back
        // to 10 even though the server now holds one show more.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /** Waits until the loading overlay (shown at the start of a reload) is gone again. */
    static void waitLoaded(final View root) throws Exception {
        waitFor("the reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !root.findViewById(R.id.loading_layout).isShown();
            }
        });
    }

    /**
     * Fails the list's second page once, taps the overlay's retry (which reloads the first page)
     * and waits until scrolling down loads the second page to `rows` rows.
     */
    static void retryAFailedSecondPage(final RecyclerView list, View root, int overlay, int retry, final int rows)
            throws Exception {
        // The outage is ended in finally, so a wait that times out does not leave requests failing
        // for the steps and tests after it.
        SearchResultTest.Outage outage = new SearchResultTest.Outage("pageNum=2");
        try {
            list.scrollToPosition(9);
            waitShown(root.findViewById(overlay));
        } finally {
            outage.end();
        }
        // The retry reloads the first page, which shows the loading overlay; waitLoaded waits for
        // it to go away before scrolling on.
        root.findViewById(retry).performClick();
        waitLoaded(root);
        // The list is already at row 9, so it goes back to the top first and settles, which makes
        // the next scroll to 9 a new one that asks for the second page again.
        list.scrollToPosition(0);
        settle();
        list.scrollToPosition(9);
        waitFor("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows;
            }
        });
    }

    @Test
    public void aPageThatFailedLoadsAfterTheRetry() throws Exception {
        SunOrderActivity activity = openFromGood();
        // 11 rows: the 10 of the first page and the one show of the second.
        retryAFailedSecondPage(cards(activity), screen(activity), R.id.no_net_layout, R.id.btn, 11);
    }

    @Test
    public void anImageOpensTheViewerAtItAndSwipesThroughTheCardsImages() throws Exception {
        GridView grid = (GridView) inCard(cards(openFromGood()), 0, R.id.imgGridView);
        // Taps the second of the first card's three images, so the viewer must open at index 1 and
        // get all three URLs, the third as imgs.get(2).
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = started(PhotoViewActivity.class);
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals("https://api.example:8989/img/show-11-3.png", intent.getStringArrayListExtra("imgs").get(2));

        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        // The indicator counts from 1: index 1 of 3 reads 2/3, and paging to index 2 reads 3/3.
        assertEquals("2/3", text(viewer.findViewById(R.id.tv_indicator)));
        pager.setCurrentItem(2);
        assertEquals("3/3", text(viewer.findViewById(R.id.tv_indicator)));
        // Tapping a page closes the viewer.
        pager.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aLikeTogglesOnTheServerAndInTheCount() throws Exception {
        logIn("13800138000");
        RecyclerView list = cards(openFromGood());
        // The show at index 10 is the one on the first card: its likes list is what the card's
        // count of 3 follows in the checks below.
        List<Integer> likes = server.getState().shows.get(10).likes;
        // The logged-in user (id 1) already likes this show, so the first tap removes the like:
        // the count goes from 3 to 2 and id 1 leaves the list; the second tap adds it back, to 3.
        inCard(list, 0, R.id.good).performClick();
        assertEquals("点赞", ShadowToast.getTextOfLatestToast());
        waitCard(list, 0, R.id.good, "2");
        assertFalse(likes.contains(1));
        inCard(list, 0, R.id.good).performClick();
        waitCard(list, 0, R.id.good, "3");
        assertTrue(likes.contains(1));
    }

    @Test
    public void shareOnTheCardAndInTheDetailIsNotYetOffered() throws Exception {
        RecyclerView list = cards(openFromGood());
        inCard(list, 0, R.id.share).performClick();
        assertEquals("敬请期待...", ShadowToast.getTextOfLatestToast());

        // Tapping the card body opens the detail; nextStarted hands over the intent that tap
        // started.
        inCard(list, 0, R.id.main).performClick();
        SunOrderDetailActivity detail = Robolectric.buildActivity(SunOrderDetailActivity.class, nextStarted()).setup().get();
        // Clears the card's toast, so the check below can only pass on a toast shown by the
        // detail's share button.
        ShadowToast.reset();
        detail.findViewById(R.id.share).performClick();
        assertEquals("敬请期待...", ShadowToast.getTextOfLatestToast());
        settle();
        // The card's share count was 1 and is still 1, so neither tap told the server about a
        // share.
        assertEquals(1, server.getState().shows.get(10).shares);
    }

    @Test
    public void aLikeWithoutLogInAsksToLogInAndChangesNothing() throws Exception {
        SunOrderActivity activity = openFromGood();
        inCard(cards(activity), 0, R.id.good).performClick();
        waitShown(screen(activity), "未登录，请先登录");
        // No loading dialog was shown, so no like request was started.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
        assertEquals("3", text(inCard(cards(activity), 0, R.id.good)));
        assertEquals(3, server.getState().shows.get(10).likes.size());
    }

    @Test
    public void noSunOrdersShowNoDataAlsoAfterARefreshAndAShowWithoutPhotosHasNoImages() throws Exception {
        State state = server.getState();
        synchronized (state) {
            state.shows.clear();
        }
        // openList and not openFromGood, which would wait for a card that an empty server never
        // sends.
        SunOrderActivity activity = openList();
        View noData = activity.findViewById(R.id.no_data_layout);
        waitShown(noData);
        addShow(state, 2, "没有图片的晒单");
        // Tapping the no-data layout reloads, which picks up the show added just before.
        noData.performClick();
        waitShown(screen(activity), "没有图片的晒单");
        // A show without images hides the grid as GONE, so it takes no space in the card.
        assertEquals(View.GONE, inCard(cards(activity), 0, R.id.imgGridView).getVisibility());

        synchronized (state) {
            state.shows.clear();
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
        pullDown(swipe);
        waitShown(noData);
        // An empty result must also stop the refresh spinner, not only show the no-data layout.
        assertFalse(swipe.isRefreshing());
    }
}
