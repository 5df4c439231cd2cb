/*
 * Covers the screen listing every reply to one comment. It is reached from the card detail's
 * load-more link and started with the intent that link produced. open seeds thirteen replies to
 * comment 12, opens card 1 and follows the link. The list's row 0 is the parent comment and
 * further rows are replies, ten per page, with the last row's load-more link pulling the next
 * page. Replying from the parent row answers the comment, and replying from a reply row answers
 * that reply's author. The tests also cover no session, a failed reply and an empty next page.
 */
package com.telvivo.sztw;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvivo.sztw.activity.CommentChildListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import standin.State;

import static com.telvivo.sztw.CardDetailTest.loginSnackbar;
import static com.telvivo.sztw.CardDetailTest.rows;
import static com.telvivo.sztw.CardDetailTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * All replies of one comment, opened from the card detail's "more replies" row, paged
 * (J-FORUM-10); replying to the comment or to one reply (J-FORUM-11); no session, a failure key,
 * and a "no more replies" answer.
 */
public class CommentChildListTest extends AppHarness {

    /**
     * Comment 12 on card 1 (风光猎人's 大片既视感, the newest) gets thirteen replies, every third one
     * answering 风光猎人; opens the card and the replies from the row under its third reply.
     */
    private RecyclerView open() throws Exception {
        State state = server.getState();
        synchronized (state) {
            // Reply authors cycle through user ids 3, 4 and 2 (i % 3 = 1, 2, 0). Only i = 3, 6, 9
            // and 12 carry a target user, id 5.
            for (int i = 1; i <= 13; i++) {
                State.Reply r = new State.Reply();
                r.id = State.nextId(state.replies);
                r.comment_id = 12;
                r.user_id = 2 + i % 3;
                r.to_user_id = i % 3 == 0 ? 5 : null;
                r.comment = "回复" + i;
                // Times run from 29 minutes ago (i = 1) to 17 minutes ago (i = 13), and the list
                // shows them oldest first: row 1 is 回复1.
                r.time = System.currentTimeMillis() - (30 - i) * 60000L;
                state.replies.add(r);
            }
        }
        // Row 7 of card 1's detail is the row that shows this comment's third reply, 回复3, with its
        // load-more link.
        View third = row(CardDetailTest.openCardOne(state), 7);
        assertEquals("阿花 回复 风光猎人：回复3", text(third, R.id.tv_comment_child));
        third.findViewById(R.id.tv_load_more).performClick();
        Intent intent = nextStarted();
        final RecyclerView list = (RecyclerView) Robolectric.buildActivity(CommentChildListActivity.class, intent)
                .setup().get().findViewById(R.id.recyclerView);
        // Eleven rows is the parent comment plus the first page of ten replies.
        rows(list, 11, false);
        return list;
    }

    @Test
    public void theRepliesOfACommentLoadAPageAtATime() throws Exception {
        RecyclerView list = open();
        View parent = row(list, 0);
        assertEquals(Arrays.asList("风光猎人", "4小时前", "大片既视感"), Arrays.asList(text(parent, R.id.tv_nickname),
                text(parent, R.id.tv_date), text(parent, R.id.tv_comment_parent)));
        assertEquals(Arrays.asList("老王：回复1", "阿花 回复 风光猎人：回复3"), Arrays.asList(
                text(row(list, 1), R.id.tv_comment_child), text(row(list, 3), R.id.tv_comment_child)));
        View more = row(list, 10).findViewById(R.id.tv_load_more);
        assertTrue(more.isShown());
        more.performClick();
        // The second page adds replies 11 to 13, giving 1 + 13 = 14 rows. The last row no longer
        // shows the load-more link.
        rows(list, 14, false);
        assertEquals("老王：回复13", text(row(list, 13), R.id.tv_comment_child));
        assertFalse(row(list, 13).findViewById(R.id.tv_load_more).isShown());
    }

    @Test
    public void aReplyToTheCommentLoadsTheRestAndAReplyToAReplyIsAddedBelow() throws Exception {
        logIn("13800138000");
        State state = server.getState();
        RecyclerView list = open();
        // Replying from the parent row first loads the remaining replies. The new reply appends as
        // row 14, with no target user.
        row(list, 0).findViewById(R.id.ib_comment).performClick();
        send("同感");
        waitForToast("子评论添加成功");
        rows(list, 15, false);
        assertEquals("小明：同感", text(row(list, 14), R.id.tv_comment_child));
        State.Reply sent = state.replies.get(state.replies.size() - 1);
        assertEquals(Arrays.<Object>asList(12, 1, null), Arrays.<Object>asList(sent.comment_id, sent.user_id, sent.to_user_id));

        // Row 2 is 回复2, by user 4, so this reply targets user 4 and is added below the others.
        row(list, 2).performClick();
        send("我也觉得");
        rows(list, 16, false);
        assertEquals("小明 回复 摄影小白：我也觉得", text(row(list, 15), R.id.tv_comment_child));
        sent = state.replies.get(state.replies.size() - 1);
        assertEquals(Arrays.<Object>asList(12, 1, 4), Arrays.<Object>asList(sent.comment_id, sent.user_id, sent.to_user_id));
    }

    @Test
    public void noSessionAsksToLogInAFailedReplySaysSoAndNoMoreRepliesKeepsTheList() throws Exception {
        State state = server.getState();
        RecyclerView list = open();
        View root = list.getRootView();
        // Without a session, both the comment button and a reply row show the log-in snackbar.
        // loginSnackbar is handed the first bar the second time.
        row(list, 0).findViewById(R.id.ib_comment).performClick();
        View bar = loginSnackbar(root, null);
        row(list, 1).performClick();
        loginSnackbar(root, bar);

        logIn("13800138000");
        synchronized (state) {
            // Removing the last three replies, the three not yet shown, leaves the next page
            // empty. The list keeps its eleven rows and does not switch to the no-data layout.
            for (int i = 0; i < 3; i++) {
                state.replies.remove(state.replies.size() - 1);
            }
        }
        row(list, 10).findViewById(R.id.tv_load_more).performClick();
        waitForToast("没有更多回复了");
        assertFalse(root.findViewById(R.id.no_data_layout).isShown());
        assertEquals(11, list.getAdapter().getItemCount());

        synchronized (state) {
            // With comment 12 gone, the server refuses the reply, and no reply is stored.
            state.comments.remove(State.byId(state.comments, 12));
        }
        int replies = state.replies.size();
        row(list, 1).performClick();
        send("还在吗");
        waitForToast("子评论添加失败");
        assertEquals(replies, state.replies.size());
    }
}
