/*
 * Opens a sun order's detail from a card in the list reached from a good. It checks the post, its
 * good, its photo grid and its replies, which load ten at a time as the scroll view reaches the
 * bottom. Helpers seed replies straight into the server's State under its lock, send a reply
 * through the popup the comment button opens, and fake a scroll to the bottom. The tests cover
 * paging with a failed page and its retry, replying, liking, being logged out, a deleted or
 * unknown show, and a post with no photos or replies.
 */
package com.telvivo.sztw;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.telvivo.sztw.activity.PersonalCenterOthersActivity;
import com.telvivo.sztw.activity.SunOrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.State;

import static com.telvivo.sztw.SunOrderTest.inCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A sun order's detail: the post, its good and its paged replies, replying and liking (J-ACC-15
 * to J-ACC-17), with their error paths.
 */
public class SunOrderDetailTest extends AppHarness {

    /** Opens the list from a good, taps this view of the first card and opens the detail. */
    static SunOrderDetailActivity openFromFirstCard(int id, String showId, String content) throws Exception {
        // `started` gives the intent the tap launched, and the detail is built from that intent,
        // so the extras the card sent are the ones under test.
        inCard(SunOrderTest.cards(SunOrderTest.openFromGood()), 0, id).performClick();
        Intent intent = started(SunOrderDetailActivity.class);
        assertEquals(showId, intent.getStringExtra("show_id"));
        final SunOrderDetailActivity detail = Robolectric.buildActivity(SunOrderDetailActivity.class, intent).setup().get();
        waitShown(detail.findViewById(R.id.dongtai_content), content);
        // The loading layout hides once the first page of replies has come back, so callers always
        // get a detail with its replies in place.
        waitFor("the replies", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !detail.findViewById(R.id.loading_layout).isShown();
            }
        });
        return detail;
    }

    static SunOrderDetailActivity openFromFirstCard(int id) throws Exception {
        // Show 11 with this text is the first card of the seeded list.
        return openFromFirstCard(id, "11", "三连中！");
    }

    static void addReply(State state, int userId, String text, long time) {
        // Takes the state's lock, as the other writes to the state in these tests do.
        synchronized (state) {
            State.ShowComment c = new State.ShowComment();
            c.id = State.nextId(state.showComments);
            // Always show 11, the post that `openFromFirstCard` opens by default.
            c.show_id = 11;
            c.user_id = userId;
            c.comment = text;
            c.time = time;
            state.showComments.add(c);
        }
    }

    private static int replyCount(SunOrderDetailActivity detail) {
        // Counts the adapter's rows rather than the views on screen, so the result is the number
        // of replies loaded so far.
        return ((ListView) detail.findViewById(R.id.reply_listView)).getAdapter().getCount();
    }

    /** Types into the reply window the comment button opens and sends it. */
    private static void reply(SunOrderDetailActivity detail, String text) {
        detail.findViewById(R.id.comment).performClick();
        // The popup is fetched as the application's latest one, since the comment button opens it
        // without handing it back.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ((EditText) pop.getContentView().findViewById(R.id.reply_content)).setText(text);
        pop.getContentView().findViewById(R.id.send).performClick();
    }

    private static void scrollDown(ScrollView scroll) {
        // Scrolls by the content's full height, which always reaches the bottom.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // Robolectric draws no frames, and drawing is when the window reports scrolling.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    @Test
    public void cardAndCommentButtonOpenThePostWithItsGoodAndPagedReplies() throws Exception {
        // Twelve replies, one minute apart: reply i is (20 - i) minutes old, so reply 12 is 8
        // minutes old and comes first, and reply 1, 19 minutes old, comes last at index 11.
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 12; i++) {
            // The user is 2 + i % 4, so reply 12 (12 % 4 = 0) is from user 2, the id the avatar
            // tap at the end must send.
            addReply(server.getState(), 2 + i % 4, "回复" + i, now - 60000L * (20 - i));
        }
        // Opening through the comment button must reach the same detail. The test then goes on
        // with the one opened through the card.
        openFromFirstCard(R.id.comment);
        final SunOrderDetailActivity detail = openFromFirstCard(R.id.main);
        // The comment button reads 12, the number of replies seeded above.
        assertEquals(Arrays.asList("阿花", "(第6期) 热靴水平仪", "10000007", "12"), Arrays.asList(
                text(detail.findViewById(R.id.user_name)), text(detail.findViewById(R.id.good_name)),
                text(detail.findViewById(R.id.luck_number)), text(detail.findViewById(R.id.comment))));
        assertEquals(3, ((GridView) detail.findViewById(R.id.imgGridView)).getAdapter().getCount());
        assertEquals(Arrays.asList("回复12", "回复11"), texts(screen(detail), R.id.content).subList(0, 2));
        // Only the first page of ten of the twelve replies is loaded.
        assertEquals(10, replyCount(detail));

        // The list sits two levels inside the scroll view that drives the paging.
        final ScrollView scroll = (ScrollView) detail.findViewById(R.id.reply_listView).getParent().getParent();
        // Requests for the second page fail until `end()`, which runs in finally even when the
        // wait throws.
        SearchResultTest.Outage outage = new SearchResultTest.Outage("pageNum=2");
        try {
            waitFor("the failed second page", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // No scroll once the failure shows: it would ask for the page again.
                    if (detail.findViewById(R.id.no_net_layout).isShown()) {
                        return true;
                    }
                    scrollDown(scroll);
                    return false;
                }
            });
        } finally {
            outage.end();
        }
        // Keeps the adapter showing the failure, so a different adapter later proves the list was
        // loaded again.
        final Object failed = ((ListView) detail.findViewById(R.id.reply_listView)).getAdapter();
        // The retry button reloads from the first page and replaces the adapter.
        detail.findViewById(R.id.btn).performClick();
        waitFor("the first page again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) detail.findViewById(R.id.reply_listView)).getAdapter() != failed;
            }
        });
        // Back to the top first, so the next scroll to the bottom is a real change and asks for
        // the second page.
        scroll.scrollTo(0, 0);
        waitFor("the second page of replies", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                scrollDown(scroll);
                // 10 from the first page plus 2 from the second makes 12.
                return replyCount(detail) == 12;
            }
        });
        // The oldest reply is the last of all 12.
        assertEquals("回复1", texts(screen(detail), R.id.content).get(11));

        ((ListView) detail.findViewById(R.id.reply_listView)).getChildAt(0).findViewById(R.id.user_icon_img).performClick();
        // The first row holds reply 12, written by user 2 (see the seeding above).
        assertEquals(2, started(PersonalCenterOthersActivity.class).getIntExtra("user_id", -1));
    }

    @Test
    public void aReplyGoesToTheServerAndShowsOnTop() throws Exception {
        // One reply from user 3, a minute old, so the new reply must land above it.
        addReply(server.getState(), 3, "早先的回复", System.currentTimeMillis() - 60000);
        logIn("13800138000");
        final SunOrderDetailActivity detail = openFromFirstCard(R.id.main);
        // An empty reply is refused on the device; the toast is read at once because no request is
        // made.
        reply(detail, "");
        assertEquals("请输入回复内容!", ShadowToast.getTextOfLatestToast());
        reply(detail, "恭喜中奖");
        waitFor("the reply on top", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(screen(detail), R.id.content).equals(Arrays.asList("恭喜中奖", "早先的回复"));
            }
        });
        // The count goes from the one seeded reply to 2.
        assertEquals("2", text(detail.findViewById(R.id.comment)));
        assertEquals(Arrays.asList("小明", "老王"), texts(detail.findViewById(R.id.reply_listView), R.id.user_name));
        List<State.ShowComment> all = server.getState().showComments;
        State.ShowComment sent = all.get(all.size() - 1);
        // The newest comment in the state belongs to show 11 and user 1, the logged-in user, and
        // carries the sent text.
        assertEquals(Arrays.<Object>asList(11, 1, "恭喜中奖"), Arrays.<Object>asList(sent.show_id, sent.user_id, sent.comment));
    }

    @Test
    public void aLikeInTheDetailTogglesOnTheServer() throws Exception {
        logIn("13800138000");
        SunOrderDetailActivity detail = openFromFirstCard(R.id.main);
        View good = detail.findViewById(R.id.good);
        // The post starts with 3 likes. Since the first tap takes it to 2 and removes user 1, the
        // logged-in user had already liked it.
        assertEquals("3", text(good));
        good.performClick();
        waitShown(good, "2");
        assertFalse(server.getState().shows.get(10).likes.contains(1));
        good.performClick();
        waitShown(good, "3");
        assertTrue(server.getState().shows.get(10).likes.contains(1));
    }

    @Test
    public void withoutLogInReplyAndLikeAskToLogIn() throws Exception {
        // No log-in here, so both actions must stop on the device.
        SunOrderDetailActivity detail = openFromFirstCard(R.id.main);
        reply(detail, "恭喜");
        waitShown(screen(detail), "未登录，请先登录");
        detail.findViewById(R.id.good).performClick();
        settle();
        // The like tap opens no loading dialog and changes no count, so no request went out.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("loading"));
        assertEquals("3", text(detail.findViewById(R.id.good)));
        // The state still holds only its three seeded comments, so the reply never reached the
        // server.
        assertEquals(3, server.getState().showComments.size());
    }

    @Test
    public void aReplyToADeletedShowShowsTheServersMessage() throws Exception {
        logIn("13800138000");
        SunOrderDetailActivity detail = openFromFirstCard(R.id.main);
        State state = server.getState();
        synchronized (state) {
            // The post is removed from the server after the detail has loaded, so only the reply
            // request sees that it is gone.
            state.shows.remove(10);
        }
        reply(detail, "还在吗");
        waitForToast("晒单不存在");
        assertEquals("0", text(detail.findViewById(R.id.comment)));
    }

    @Test
    public void anUnknownShowShowsNoData() throws Exception {
        // No show has id 99, so the screen must fall back to its no-data layout.
        SunOrderDetailActivity detail = Robolectric.buildActivity(SunOrderDetailActivity.class,
                new Intent().putExtra("show_id", "99")).setup().get();
        waitShown(detail.findViewById(R.id.no_data_layout));
    }

    @Test
    public void aPostWithoutPhotosOrRepliesShowsNeitherAndARefreshStops() throws Exception {
        // Added as the newest show, with id 12, so it becomes the first card.
        SunOrderTest.addShow(server.getState(), 4, "只有文字的晒单");
        SunOrderDetailActivity detail = openFromFirstCard(R.id.main, "12", "只有文字的晒单");
        assertEquals(View.GONE, detail.findViewById(R.id.imgGridView).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.reply_listView).getVisibility());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) detail.findViewById(R.id.swipe);
        // The refresh starts at once and must stop after settling, even though the post has no
        // replies to load.
        pullDown(swipe);
        assertTrue(swipe.isRefreshing());
        settle();
        assertFalse(swipe.isRefreshing());
    }
}
