/*
 * Checks MainActivity's home feed against the test server: the banner carousel, the three tiles,
 * card paging and pull-to-refresh, the bottom tabs, and the views shown when the home answer fails
 * or there is no network. Each test builds MainActivity and waits for its asynchronous loads with
 * the harness's polling helpers. Between steps it changes server state under the state's lock, to
 * see whether the screen really reloads. Item counts on the feed include one header row ahead of
 * the cards.
 */
package com.telvivo.sztw;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.sztw.activity.DiscoveryActivity;
import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.activity.MallActivity;
import com.telvivo.sztw.fragment.DiscoverySingleFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: MainActivity on the home feed the stand-in server serves, its refresh, paging, tiles
 * and tabs, and the no-data and no-network views (J-CORE-1 to J-CORE-4, J-FORUM-1, J-FORUM-2).
 */
public class HomeFeedTest extends AppHarness {

    /**
     * Tests that need a loaded feed start here, because setup alone returns before any card
     * arrives.
     */
    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForCards(activity);
        return activity;
    }

    private static void waitForCards(final MainActivity activity) throws Exception {
        waitFor("the cards", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two shown titles are enough to know the first page has been bound.
                return texts(screen(activity), R.id.tv_card_title).size() >= 2;
            }
        });
    }

    private static RecyclerView feed(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void startsOnTheHomeFeedWithBannerTilesAndCards() throws Exception {
        MainActivity activity = start();
        View screen = screen(activity);

        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.ll_dot_group);
        assertEquals(3, dots.getChildCount());
        assertTrue(activity.findViewById(R.id.viewpager).isShown());
        assertEquals(Arrays.asList("夺宝商城", "精选视频", "摄影技巧"), Arrays.asList(
                texts(screen, R.id.tv_dis_title_1).get(0), texts(screen, R.id.tv_dis_title_2).get(0),
                texts(screen, R.id.tv_dis_title_3).get(0)));
        List<String> titles = texts(screen, R.id.tv_card_title);
        assertEquals("雪山倒影", titles.get(0));
        assertEquals("逆光人像分享", titles.get(1));
    }

    @Test
    public void loadMoreAppendsTheNextPageAndRefreshShowsNewCards() throws Exception {
        final MainActivity activity = start();
        final RecyclerView feed = feed(activity);
        // The header row and the first page of ten cards.
        assertEquals(11, feed.getAdapter().getItemCount());

        // Scrolling to the last item is what makes the feed ask for the next page.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        waitFor("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 17 rows are the header, the first ten cards and six more, so the second page
                // holds six cards.
                return feed.getAdapter().getItemCount() == 17;
            }
        });

        State state = server.getState();
        synchronized (state) {
            State.Post post = new State.Post();
            post.id = 99;
            post.title = "新发的帖子";
            post.content = "刚刚发布";
            // Dated five seconds ago, so it is newer than the seeded posts and sorts first.
            post.time = System.currentTimeMillis() - 5000;
            state.posts.add(post);
        }
        // Back at the top so the pull-down gesture reaches the refresh layout.
        feed.scrollToPosition(0);
        settle();
        pullDown(activity.findViewById(R.id.swipe));
        waitFor("the new card after refresh", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> titles = texts(screen(activity), R.id.tv_card_title);
                return !titles.isEmpty() && titles.get(0).equals("新发的帖子");
            }
        });
        // The refresh starts over from the header and the first page.
        assertEquals(11, feed.getAdapter().getItemCount());
    }

    @Test
    public void aRefreshWithFewerOrNoBannersShowsADotForEach() throws Exception {
        final MainActivity activity = start();
        State state = server.getState();
        // First keeps two banners, then none, to cover both a shorter carousel and an empty one.
        for (final int count : new int[]{2, 0}) {
            synchronized (state) {
                // Clearing the tail sublist keeps only the first count banners in the server's
                // list.
                state.banners.subList(count, state.banners.size()).clear();
            }
            pullDown(activity.findViewById(R.id.swipe));
            waitFor(count + " dots", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // After each refresh the dot row must match the new banner count exactly.
                    return ((ViewGroup) activity.findViewById(R.id.ll_dot_group)).getChildCount() == count;
                }
            });
            // The carousel advances every 4 s.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(9));
        }
    }

    @Test
    public void aFailedNextPageIsAskedForAgainByTheNextLoadMore() throws Exception {
        final RecyclerView feed = feed(start());
        // Requests whose address contains pageNum=2 fail while the outage lasts; ending it in
        // finally keeps it from reaching later steps.
        SearchResultTest.Outage outage = new SearchResultTest.Outage("pageNum=2");
        try {
            // Position 10 is the last card of the first page, so this asks for page 2.
            feed.scrollToPosition(10);
            waitForToast("帖子加载失败,请刷新重试");
        } finally {
            outage.end();
        }
        // Scrolling away and back makes the feed reach its end again and ask for page 2 once more.
        feed.scrollToPosition(0);
        settle();
        feed.scrollToPosition(10);
        waitFor("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The retried page fills the feed to the same 17 rows as a first-time load.
                return feed.getAdapter().getItemCount() == 17;
            }
        });
    }

    @Test
    public void tilesOpenTheMallAndTheTwoDiscoveryChannels() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.layout_dis_1).performClick();
        // The first tile opens the mall.
        assertEquals(MallActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.layout_dis_2).performClick();
        Intent second = nextStarted();
        assertEquals(DiscoveryActivity.class.getName(), second.getComponent().getClassName());
        // The other two tiles open the same discovery screen and differ only in the position
        // extra, 0 and 1.
        assertEquals(0, second.getIntExtra("position", -1));
        activity.findViewById(R.id.layout_dis_3).performClick();
        assertEquals(1, nextStarted().getIntExtra("position", -1));
    }

    @Test
    public void tabsShowDiscoveryAndTheLoggedOutPersonalCenter() throws Exception {
        final MainActivity activity = start();
        activity.findViewById(R.id.tab_discovery).performClick();
        waitFor("the discovery channel title", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The discovery tab shows its first channel's title in the toolbar.
                return showsText(activity.findViewById(R.id.toolbar), "精选视频");
            }
        });

        activity.findViewById(R.id.tab_personal_center).performClick();
        // Runs pending main-thread work so the tab switch has taken effect before the visibility
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no user logged in, the personal center shows its logged-out layout and hides the
        // logged-in one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlogin_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void aFailedHomeAnswerShowsNoDataAndATapReloads() throws Exception {
        // The home answer is turned off before MainActivity starts, so its very first load fails.
        server.getState().setHomeAvailable(false);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Looked up inside the fragment container, where the shown fragment keeps its no-data
        // view.
        final View noData = activity.findViewById(R.id.fragmentContainer).findViewById(R.id.no_data_layout);
        waitFor("the no-data view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noData.getVisibility() == View.VISIBLE;
            }
        });

        server.getState().setHomeAvailable(true);
        // Tapping the no-data view retries the load.
        noData.performClick();
        waitForCards(activity);
        settle();
        assertEquals(View.GONE, noData.getVisibility());
        // The reload starts again from page 1: the header and its ten cards, newest first.
        assertEquals(11, feed(activity).getAdapter().getItemCount());
        assertEquals("雪山倒影", texts(screen(activity), R.id.tv_card_title).get(0));
    }

    @Test
    public void aSecondTapDropsTheAnswersOfTheReloadItReplaces() throws Exception {
        server.getState().setHomeAvailable(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View noData = activity.findViewById(R.id.fragmentContainer).findViewById(R.id.no_data_layout);
        waitShown(noData);
        server.getState().setHomeAvailable(true);
        noData.performClick();
        // The first reload's answers arrive while the looper waits; the second tap comes before them.
        Thread.sleep(800);
        noData.performClick();
        waitForCards(activity);
        settle();
        // Eleven rows, the header and one page, show that only one reload's answers reached the
        // feed.
        assertEquals(11, feed(activity).getAdapter().getItemCount());
    }

    @Test
    public void withoutNetworkTheNoNetworkViewAndSnackbarShowAndNothingIsSent() throws Exception {
        final MainActivity activity = start();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The requests sent so far; this count must not grow while offline.
        int sent = server.getRequestCount();

        activity.findViewById(R.id.tab_discovery).performClick();
        settle();
        View discovery = null;
        // Picks the discovery fragment's view out of those the activity holds; if none is found,
        // the checks below end in a NullPointerException.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DiscoverySingleFragment) {
                discovery = fragment.getView();
            }
        }
        // Going offline gives a toast, a snackbar and the fragment's own no-network view, all at
        // once.
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(showsText(screen(activity), "当前无网络"));
        assertEquals(View.VISIBLE, discovery.findViewById(R.id.no_net_layout).getVisibility());
        assertEquals(sent, server.getRequestCount());
    }
}
