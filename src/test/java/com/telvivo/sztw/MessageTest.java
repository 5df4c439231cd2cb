/*
 * Robolectric tests of the messages screen reached from the personal center. Each test seeds the
 * server's State under its lock, logs in and opens the screen through open, then switches tabs
 * whose fragments load pages of ten into a RecyclerView. tab clicks a tab and polls the fragment
 * manager until the wanted fragment has a view, and list then waits for that page's first ten
 * rows. opensCard taps a row and checks the card screen it starts. Added rows are timed whole
 * minutes before now, so their order and their relative-time labels are predictable.
 */
package com.telvivo.sztw;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.sztw.activity.CardDetailActivity;
import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.activity.MessageActivity;
import com.telvivo.sztw.fragment.MessageMyCommentFragment;
import com.telvivo.sztw.fragment.MessageMyPostCardFragment;
import com.telvivo.sztw.fragment.MessageMyReplyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.State;

import static com.telvivo.sztw.CardDetailTest.rows;
import static org.junit.Assert.assertEquals;

/**
 * My messages from the personal center: my cards, my comments and the replies to me, each paged,
 * a row opening its card (J-FORUM-23); nothing to show, a failed request.
 */
public class MessageTest extends AppHarness {

    /**
     * Goes the way a user does: logs in, opens the personal-center tab, lets it settle, then taps
     * my_dynamics. The intent that tap started is then used to build MessageActivity, so the
     * screen gets the extras the app itself sends.
     */
    private static MessageActivity open(String phone) throws Exception {
        logIn(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_personal_center).performClick();
        settle();
        main.findViewById(R.id.my_dynamics).performClick();
        Intent intent = nextStarted();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    /** Shows a tab and returns the view of its page. */
    private static View tab(final MessageActivity messages, int index, final Class<?> page) throws Exception {
        ((ViewGroup) messages.findViewById(R.id.tabGroup)).getChildAt(index).performClick();
        // A one-slot array lets the anonymous Callable pass the found view back out. A matching
        // fragment whose view is still null resets the slot, so polling goes on until the page's
        // view exists.
        final View[] view = new View[1];
        waitFor(page.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : messages.getSupportFragmentManager().getFragments()) {
                    view[0] = page.isInstance(f) ? f.getView() : view[0];
                }
                return view[0] != null;
            }
        });
        return view[0];
    }

    /** The list of a tab's page, once it shows its first page of ten. */
    private static RecyclerView list(MessageActivity messages, int index, Class<?> page) throws Exception {
        RecyclerView list = (RecyclerView) tab(messages, index, page).findViewById(R.id.recyclerView);
        // Blocks until ten rows are shown, so callers start from a loaded first page.
        rows(list, 10, false);
        return list;
    }

    private static void opensCard(View row, int post, int circle) {
        row.performClick();
        Intent card = nextStarted();
        assertEquals(CardDetailActivity.class.getName(), card.getComponent().getClassName());
        // Missing extras read as -1, so an absent post_id or circleId fails the comparison instead
        // of matching some default.
        assertEquals(Arrays.asList(post, circle), Arrays.asList(card.getIntExtra("post_id", -1), card.getIntExtra("circleId", -1)));
    }

    /** 小明 gets eight more cards in 器材交流 and eight more comments on 黄山日出, minutes apart. */
    private static void addCardsAndComments(State state) {
        // The State is changed only while holding its own lock, the same lock the other tests take
        // when they read it.
        synchronized (state) {
            for (int i = 1; i <= 8; i++) {
                State.Post p = new State.Post();
                // Ids run from 101 to 108 and times from nine down to two minutes ago. For i = 8
                // that gives id 108 and (10 - 8) * 60000 ms, which is the card labelled two
                // minutes ago and asserted as the newest.
                p.id = 100 + i;
                p.circle_id = 3;
                p.user_id = 1;
                p.title = "新帖" + i;
                p.content = "";
                p.time = System.currentTimeMillis() - (10 - i) * 60000L;
                state.posts.add(p);
                State.Comment c = new State.Comment();
                c.id = 100 + i;
                c.target_id = 1;
                c.user_id = 1;
                c.content = "新评论" + i;
                // Each comment shares its card's time, so the new entries sort the same way in
                // both lists.
                c.time = p.time;
                state.comments.add(c);
            }
        }
    }

    /**
     * Adds a reply by user 2 to comment 1. The caller picks the id and time, so a test can place
     * the reply before or after the first page loads.
     */
    private static void addReplyToMe(State state, int id, long time) {
        synchronized (state) {
            State.Reply r = new State.Reply();
            r.id = id;
            r.comment_id = 1;
            r.user_id = 2;
            r.comment = "回复你" + id;
            r.time = time;
            state.replies.add(r);
        }
    }

    @Test
    public void myCardsAndMyCommentsArePagedAndOpenTheirCard() throws Exception {
        // Seeding comes before open, because the list fetches its first page as soon as the
        // fragment shows.
        addCardsAndComments(server.getState());
        MessageActivity messages = open("13800138000");
        RecyclerView cards = list(messages, 0, MessageMyPostCardFragment.class);
        View newest = row(cards, 0);
        assertEquals(Arrays.asList("器材交流", "新帖8", "2分钟前"), Arrays.asList(text(newest, R.id.tv_circle_name),
                text(newest, R.id.tv_card_name), text(newest, R.id.tv_time)));
        // Twelve rows are the eight added cards plus four from the seeded data; row 11 is the
        // oldest.
        rows(cards, 12, true);
        assertEquals("入门单反选哪款？", text(row(cards, 11), R.id.tv_card_name));
        // The oldest card is post 3 in circle 3, and both ids must reach the card screen.
        opensCard(row(cards, 11), 3, 3);

        RecyclerView comments = list(messages, 1, MessageMyCommentFragment.class);
        rows(comments, 12, true);
        View oldest = row(comments, 11);
        assertEquals(Arrays.asList("风光摄影圈", "拍得真好！", "帖子：黄山日出，云海翻涌"), Arrays.asList(
                text(oldest, R.id.tv_circle_name), text(oldest, R.id.tv_comment), text(oldest, R.id.tv_card_name)));
        // Row 1 is the second-newest comment, id 107, which was made on post 1 in circle 1.
        opensCard(row(comments, 1), 1, 1);
    }

    @Test
    public void repliesToMeArePagedFromTheFirstPagesTime() throws Exception {
        State state = server.getState();
        for (int i = 1; i <= 8; i++) {
            addReplyToMe(state, 100 + i, System.currentTimeMillis() - (10 - i) * 60000L);
        }
        MessageActivity messages = open("13800138000");
        RecyclerView replies = list(messages, 2, MessageMyReplyFragment.class);
        View newest = row(replies, 0);
        assertEquals(Arrays.asList("阿花", "风光摄影圈", "回复你108", "帖子：黄山日出，云海翻涌", "2分钟前"), Arrays.asList(
                text(newest, R.id.tv_replier_name), text(newest, R.id.tv_circle_name), text(newest, R.id.tv_comment),
                text(newest, R.id.tv_card_name), text(newest, R.id.tv_time)));
        // A reply after the first page stays off the next one: the list keeps its snapshot.
        addReplyToMe(state, 200, System.currentTimeMillis() + 5000);
        // Thirteen rows are the eight added replies plus five from the seeded data. The reply
        // added after loading is stamped five seconds in the future, newer than the first page's
        // time, so it must not show up.
        rows(replies, 13, true);
        settle();
        // Checked after settle, so a page arriving late would still be counted.
        assertEquals(13, replies.getAdapter().getItemCount());
        assertEquals("谢谢！", text(row(replies, 12), R.id.tv_comment));
        // The last row is the oldest seeded reply, and it opens post 1 in circle 1.
        opensCard(row(replies, 12), 1, 1);
    }

    @Test
    public void noRepliesShowNoDataAndAFailedRequestNoNetwork() throws Exception {
        // The user of this phone has no replies, so the reply tab shows its no-data layout.
        MessageActivity messages = open("13600136000");
        waitShown(tab(messages, 2, MessageMyReplyFragment.class).findViewById(R.id.no_data_layout));

        // After CardDetailTest.cutOff, a MessageActivity built from an empty Intent must show
        // no_net_layout on its first tab rather than an empty list.
        CardDetailTest.cutOff();
        MessageActivity failed = Robolectric.buildActivity(MessageActivity.class, new Intent()).setup().get();
        waitShown(tab(failed, 0, MessageMyPostCardFragment.class).findViewById(R.id.no_net_layout));
    }
}
