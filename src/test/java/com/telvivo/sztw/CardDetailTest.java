/*
 * Exercises the card detail screen under Robolectric against a test server whose State the tests
 * read and change directly. The static helpers run in a fixed order: build the home feed, tap card
 * 1, build the detail activity from the intent that tap started, then wait for rows, texts or
 * snackbars. The other forum tests reuse these helpers. Each test logs in or stays logged out,
 * acts on views, waits for a toast or snackbar, then checks both the screen and the State. Every
 * edit to the State is made while holding its lock, and cutOff changes a JVM-wide property that
 * stays set for the rest of the test.
 */
package com.telvivo.sztw;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvivo.sztw.activity.CardDetailActivity;
import com.telvivo.sztw.activity.CommentChildListActivity;
import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.activity.PhotoViewActivity;
import com.telvivo.sztw.model.CardDetailParentItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A card's detail from the home feed: the card, its pictures and paged comments (J-FORUM-4),
 * commenting (J-FORUM-5), liking (J-FORUM-6), sharing (J-FORUM-7), essence (J-FORUM-8); a card
 * gone from the server, a failed request, no session. Helpers for the other forum tests.
 */
public class CardDetailTest extends AppHarness {

    /**
     * Title of card 1; the helpers find the card's feed row, and know the detail has loaded, by
     * matching this text.
     */
    static final String CARD = "黄山日出，云海翻涌";

    /** Sends the app's requests to a closed port, where they fail (the next test points them back). */
    static void cutOff() throws IOException {
        // Binding port 0 lets the OS choose a free port, and closing it at once leaves a port with
        // nothing listening, so connections sent there are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Only the proxy port changes; as a system property it holds for the whole JVM until
        // something sets it again.
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
    }

    /** The home feed with card 1 (老王's circle: three pictures, twelve comments) on top, posted two hours ago. */
    static MainActivity home(State state) throws Exception {
        // The post time is set to two hours before now so the detail's relative date reads as two
        // hours ago; the edit holds the State's lock like every other change to it.
        synchronized (state) {
            State.byId(state.posts, 1).time = System.currentTimeMillis() - 2 * 3600 * 1000L;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitText(screen(main), CARD);
        return main;
    }

    /** Taps card 1 on the home feed and opens the detail it starts. */
    static CardDetailActivity open(MainActivity main) {
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Only laid-out children are searched; if card 1 is not among them nothing is clicked and
        // the post_id check below does not pass.
        for (int i = 0; i < feed.getChildCount(); i++) {
            if (showsText(feed.getChildAt(i), CARD)) {
                feed.getChildAt(i).performClick();
            }
        }
        Intent intent = nextStarted();
        assertEquals(1, intent.getIntExtra("post_id", -1));
        // Built from the exact intent the feed started, so the detail reads the same extras a real
        // launch would.
        return Robolectric.buildActivity(CardDetailActivity.class, intent).setup().get();
    }

    /** Card 1's detail, once the card and its first comments show. */
    static RecyclerView openCardOne(State state) throws Exception {
        final RecyclerView list = list(open(home(state)));
        waitFor("the card and its comments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One card row plus three picture rows make 4, so a fifth row means at least one
                // comment has arrived.
                return list.getAdapter().getItemCount() > 4;
            }
        });
        return list;
    }

    static RecyclerView list(android.app.Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /** Waits until the list holds n rows; with `more`, scrolling to its end to load the next page. */
    static void rows(final RecyclerView list, final int n, final boolean more) throws Exception {
        // The count must equal n exactly, so a page that overshoots n never satisfies the wait.
        waitFor(n + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (more) {
                    // Scrolling to the last item on every check is what asks the adapter for the
                    // next page.
                    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                }
                // A nonzero child count is also required so the rows are laid out and can be read.
                return list.getAdapter().getItemCount() == n && list.getChildCount() > 0;
            }
        });
    }

    static void waitText(final View root, final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return showsText(root, text);
            }
        });
    }

    /** Types into the reply box and sends; send is enabled only once there is text. */
    static void send(String text) throws Exception {
        Dialog box = dialog(R.id.reply_content);
        // Precondition: send starts disabled while the box is empty.
        assertFalse(box.findViewById(R.id.send).isEnabled());
        ((TextView) box.findViewById(R.id.reply_content)).setText(text);
        assertTrue(box.findViewById(R.id.send).isEnabled());
        box.findViewById(R.id.send).performClick();
    }

    /** Waits for a log-in snackbar other than `before` (null if none showed yet) and returns it. */
    static View loginSnackbar(final View root, final View before) throws Exception {
        // A one-element array lets the anonymous Callable hand the found view back, since it can
        // only capture final locals.
        final View[] bar = new View[1];
        waitFor("the log-in snackbar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                bar[0] = root.findViewById(android.support.design.R.id.snackbar_text);
                // Requiring a view other than before makes each call wait for a new snackbar
                // instead of matching the one already on screen.
                return bar[0] != null && bar[0] != before && showsText(bar[0], "未登录，请先登录");
            }
        });
        return bar[0];
    }

    static void touchUp(View view) {
        // A bare ACTION_UP at (1, 1) with zero times; the tests drive the like box this way rather
        // than with performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void fromTheHomeFeedShowsTheCardItsPicturesAndPagedCommentsWithTheirFirstReplies() throws Exception {
        RecyclerView list = openCardOne(server.getState());
        View card = row(list, 0);
        View root = list.getRootView();
        // Header values: 12 is the comment count and 2 the like count, matching the two user ids
        // in card 1's likes list.
        assertEquals(Arrays.asList("老王", "2小时前", CARD, "凌晨四点爬上光明顶，等到了这一片云海。", "12", "2"),
                Arrays.asList(text(card, R.id.tv_nickname), text(card, R.id.tv_date), text(card, R.id.tv_title),
                        text(card, R.id.tv_content), text(root, R.id.comment), text(root, R.id.good)));
        assertFalse(((CheckBox) root.findViewById(R.id.good)).isChecked());

        // Rows 1 to 3 hold the pictures, so row 2 is the second picture and the viewer opens at
        // position 1.
        row(list, 2).performClick();
        Intent photos = nextStarted();
        assertEquals(PhotoViewActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(1, photos.getIntExtra("position", -1));
        assertEquals("https://api.example:8989/img/post-1-3.png", photos.getStringArrayListExtra("imgs").get(2));

        // The card, its three pictures, the first ten comments (newest first, no replies yet).
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("风光猎人", "大片既视感", "4小时前"), Arrays.asList(text(row(list, 4), R.id.tv_nickname),
                text(row(list, 4), R.id.tv_comment_parent), text(row(list, 4), R.id.tv_date)));
        // Loading the next page adds the last 2 of the 12 comments and 3 replies: 14 + 2 + 3 = 19.
        rows(list, 19, true);
        // 小明's comment with three of its five replies; the last one leads to all of them.
        assertEquals("拍得真好！", text(row(list, 15), R.id.tv_comment_parent));
        assertEquals(Arrays.asList("老王：谢谢！", "小明 回复 老王：什么时候再去？", "老王 回复 小明：秋天吧"), Arrays.asList(
                text(row(list, 16), R.id.tv_comment_child), text(row(list, 17), R.id.tv_comment_child),
                text(row(list, 18), R.id.tv_comment_child)));
        row(list, 18).findViewById(R.id.tv_load_more).performClick();
        Intent replies = nextStarted();
        assertEquals(CommentChildListActivity.class.getName(), replies.getComponent().getClassName());
        // The reply list gets the whole parent comment as a Serializable extra, here the comment
        // with id 1.
        assertEquals(1, ((CardDetailParentItem) replies.getSerializableExtra("comment_parent")).getId());
    }

    @Test
    public void aCommentGoesToTheServerShowsUnderTheCardAndTakesAReply() throws Exception {
        logIn("13800138000");
        State state = server.getState();
        RecyclerView list = openCardOne(state);
        int toasts = ShadowToast.shownToastCount();
        list.getRootView().findViewById(R.id.comment).performClick();
        send("想去看云海");
        waitForToast("发送成功");
        settle();
        // Exactly one new toast: the success toast and nothing else.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Row 4 sits right after the card and its three pictures, so the new comment is placed
        // first among the comments.
        View mine = row(list, 4);
        assertEquals(Arrays.asList("小明", "想去看云海", "刚刚"), Arrays.asList(text(mine, R.id.tv_nickname),
                text(mine, R.id.tv_comment_parent), text(mine, R.id.tv_date)));
        // The newest comment in the State must target post 1 and come from the logged-in user, id
        // 1.
        State.Comment sent = state.comments.get(state.comments.size() - 1);
        assertEquals(Arrays.<Object>asList(1, 1, "想去看云海"), Arrays.<Object>asList(sent.target_id, sent.user_id, sent.content));

        mine.findViewById(R.id.ib_comment).performClick();
        send("一起去");
        waitForToast("子评论添加成功");
        // The reply shows directly under its comment, in row 5.
        assertEquals("小明：一起去", text(row(list, 5), R.id.tv_comment_child));
        State.Reply reply = state.replies.get(state.replies.size() - 1);
        // A null to_user_id marks a reply to the comment itself rather than to another user's
        // reply.
        assertEquals(Arrays.<Object>asList(sent.id, 1, null), Arrays.<Object>asList(reply.comment_id, reply.user_id, reply.to_user_id));
    }

    @Test
    public void likeAndUnlikeToggleOnTheServer() throws Exception {
        logIn("13800138000");
        State state = server.getState();
        CheckBox good = (CheckBox) openCardOne(state).getRootView().findViewById(R.id.good);
        touchUp(good);
        waitForToast("点赞成功");
        assertTrue(good.isChecked());
        assertEquals("3", good.getText().toString());
        // likes holds user ids; liking appends id 1, taking [2, 5] to [2, 5, 1] and the count from
        // 2 to 3.
        assertEquals(Arrays.asList(2, 5, 1), State.byId(state.posts, 1).likes);

        touchUp(good);
        waitForToast("取消点赞");
        assertFalse(good.isChecked());
        assertEquals("2", good.getText().toString());
        // Unliking removes id 1, restoring [2, 5] and the count of 2.
        assertEquals(Arrays.asList(2, 5), State.byId(state.posts, 1).likes);
    }

    @Test
    public void shareFetchesTheShareInfoOnceAndOffersThePlatforms() throws Exception {
        logIn("13800138000");
        State state = server.getState();
        View share = openCardOne(state).getRootView().findViewById(R.id.share);
        share.performClick();
        Dialog platforms = dialog(R.id.weixin);
        // The share count goes from 1 to 2 on the first tap.
        assertEquals(2, State.byId(state.posts, 1).shares);
        platforms.findViewById(R.id.weixin).performClick();
        assertFalse(platforms.isShowing());

        share.performClick();
        // A second tap shows a new platform dialog, yet the count below stays 2, so the share info
        // is not fetched again.
        assertTrue(dialog(R.id.qzone) != platforms);
        // Lets any request started by the second tap finish before the count is read.
        settle();
        assertEquals(2, State.byId(state.posts, 1).shares);
    }

    @Test
    public void theCircleOwnerUnsetsAndSetsEssenceAndTheMenuFollows() throws Exception {
        logIn("13700137000");
        State state = server.getState();
        CardDetailActivity detail = open(home(state));
        waitText(screen(detail), CARD);
        String[] offers = {"取消设为精华帖", "设为精华贴"};
        String[] toasts = {"取消成功", "设置成功"};
        // Card 1 starts as essence, so the first pass unsets it (is_essence 0) and the second sets
        // it (is_essence 1); that is why the loop index is the expected value.
        for (int i = 0; i < 2; i++) {
            shadowOf(detail).clickMenuItem(R.id.action_showMenu);
            View operation = dialog(R.id.tv_operation_card).findViewById(R.id.tv_operation_card);
            assertTrue(showsText(operation, offers[i]));
            operation.performClick();
            waitForToast(toasts[i]);
            assertEquals(i, State.byId(state.posts, 1).is_essence);
        }
    }

    @Test
    public void aCardGoneFromTheServerShowsNoDataAndFailsAComment() throws Exception {
        logIn("13800138000");
        State state = server.getState();
        MainActivity main = home(state);
        CardDetailActivity detail = open(main);
        waitText(screen(detail), CARD);
        synchronized (state) {
            // The card is removed after its detail has shown, so the screen still has data while
            // the server no longer knows the card.
            state.posts.remove(State.byId(state.posts, 1));
        }
        int rows = list(detail).getAdapter().getItemCount();
        detail.findViewById(R.id.comment).performClick();
        send("还在吗");
        waitForToast("发送失败");
        // A failed comment adds no row.
        assertEquals(rows, list(detail).getAdapter().getItemCount());

        // Opening the card again shows the no-data layout; after cutOff, opening it once more
        // shows the no-network layout instead.
        waitShown(open(main).findViewById(R.id.no_data_layout));
        cutOff();
        waitShown(open(main).findViewById(R.id.no_net_layout));
    }

    @Test
    public void loggedOutTheBarAndTheMenuAskToLogInAndChangeNothing() throws Exception {
        State state = server.getState();
        CardDetailActivity detail = open(home(state));
        View root = screen(detail);
        waitText(root, CARD);
        int dialogs = ShadowDialog.getShownDialogs().size();
        detail.findViewById(R.id.comment).performClick();
        View bar = loginSnackbar(root, null);
        touchUp(detail.findViewById(R.id.good));
        bar = loginSnackbar(root, bar);
        detail.findViewById(R.id.share).performClick();
        bar = loginSnackbar(root, bar);
        shadowOf(detail).clickMenuItem(R.id.action_showMenu);
        loginSnackbar(root, bar);
        // No dialog opened for any of the four actions, and likes and shares keep their starting
        // values.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(Arrays.asList(2, 5), State.byId(state.posts, 1).likes);
        assertEquals(1, State.byId(state.posts, 1).shares);
    }
}
