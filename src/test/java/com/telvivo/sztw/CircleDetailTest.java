/*
 * Drives a circle's page end to end under Robolectric. The user logs in, opens their circles from
 * the main menu and taps the third row, which lands on CircleDetailActivity. That page's view
 * pager holds an all-cards page (index 0, with a header row) and an essence page (index 1). Tests
 * seed posts into the shared server state before opening, wait for rows, and scroll to the last
 * row to pull the next page. They then check the extras of the screens that rows, tabs, menu
 * entries and the header's join button start.
 */
package com.telvivo.sztw;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.telvivo.sztw.activity.CardDetailActivity;
import com.telvivo.sztw.activity.CardPostActivity;
import com.telvivo.sztw.activity.CircleDetailActivity;
import com.telvivo.sztw.activity.CircleIntroActivity;
import com.telvivo.sztw.activity.CircleMyActivity;
import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.activity.SearchableActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.State;

import static com.telvivo.sztw.CircleAllTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A circle's page: header, cards paged, essence cards paged and the menu's entries (J-FORUM-12),
 * the intro (J-FORUM-13), leaving and joining from the header (J-FORUM-15).
 */
public class CircleDetailTest extends AppHarness {

    /** 小明 logs in and opens 风光摄影圈, the third of his circles (home menu, 我的圈子). */
    static CircleDetailActivity openCircle() throws Exception {
        logIn("13800138000");
        // The menu click only queues the start, and open builds the CircleMyActivity that the
        // click asked for, so the two calls must come in this order.
        shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).clickMenuItem(R.id.action_circle_my);
        RecyclerView mine = (RecyclerView) open(CircleMyActivity.class).findViewById(R.id.recyclerView);
        // Waits for at least three rows before tapping index 2; tapping earlier would hit a row
        // that the async load has not bound yet.
        CircleAllTest.waitRows(mine, 3);
        row(mine, 2).performClick();
        return open(CircleDetailActivity.class);
    }

    /** The list of page 0 (all cards) or 1 (essence), once it holds this many rows. */
    static RecyclerView cards(FragmentActivity circle, int page, int rows) throws Exception {
        // The fragment is looked up by the tag FragmentPagerAdapter gives each page, built from
        // the pager's id and the page index. The page must already be instantiated, or
        // findFragmentByTag returns null here.
        RecyclerView list = (RecyclerView) circle.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView().findViewById(R.id.recyclerView);
        CircleAllTest.waitRows(list, rows);
        return list;
    }

    @Test
    public void theHeaderThenTheCardsPagedTheEssenceCardsAndTheMenuEntries() throws Exception {
        State state = server.getState();
        // The seeding runs under the state's lock, so code that locks the same object never sees
        // the list half filled.
        synchronized (state) {
            for (int i = 1; i <= 10; i++) {
                State.Post p = new State.Post();
                p.id = 100 + i;
                p.circle_id = 1;
                p.title = "精华" + i;
                p.is_essence = 1;
                // Times run from 19 minutes ago (i = 1) to 10 minutes ago (i = 10), so post 110,
                // titled 精华10, is the newest and lists first.
                p.time = System.currentTimeMillis() - (20 - i) * 60000L;
                state.posts.add(p);
            }
        }
        CircleDetailActivity circle = openCircle();
        // Eleven rows is the header plus a first page of ten cards. The header's 帖子 14 is the
        // circle's four existing posts plus the ten seeded ones.
        RecyclerView all = cards(circle, 0, 11);
        View header = row(all, 0);
        assertEquals(Arrays.asList("风光摄影圈", "成员 4", "帖子 14", "退出"), Arrays.asList(text(header, R.id.tv_circle_name),
                text(header, R.id.tv_circle_number), text(header, R.id.tv_circle_card_count), text(header, R.id.btn_join)));
        assertEquals("精华10", text(row(all, 1), R.id.tv_card_title));
        // Binding the last loaded row triggers the next page. It then holds the remaining four
        // older posts, giving 1 + 14 = 15 rows.
        row(all, 10);
        cards(circle, 0, 15);
        assertEquals("黄山日出，云海翻涌", text(row(all, 14), R.id.tv_card_title));
        row(all, 1).performClick();
        CardDetailActivity card = open(CardDetailActivity.class);
        // Row 1 is 精华10, so post_id is 100 + 10 = 110 and circleId is the circle's id, 1.
        assertEquals("110 1", card.getIntent().getIntExtra("post_id", -1) + " " + card.getIntent().getIntExtra("circleId", -1));

        ((RadioGroup) circle.findViewById(R.id.tabGroup)).getChildAt(1).performClick();
        // The essence page has no header, so its ten rows are all seeded posts. Scrolling row 9
        // adds the one older essence post, id 1, which row 10 opens.
        RecyclerView essence = cards(circle, 1, 10);
        assertEquals("精华10", text(row(essence, 0), R.id.tv_card_title));
        row(essence, 9);
        cards(circle, 1, 11);
        row(essence, 10).performClick();
        assertEquals(1, open(CardDetailActivity.class).getIntent().getIntExtra("post_id", -1));

        shadowOf(circle).clickMenuItem(R.id.action_post_card);
        assertEquals(1, open(CardPostActivity.class).getIntent().getIntExtra("circleId", -1));
        shadowOf(circle).clickMenuItem(R.id.action_go_search);
        assertEquals("SEARCH_POST", open(SearchableActivity.class).getIntent().getStringExtra("SEARCH_TYPE"));
    }

    /**
     * Taps the header's join/leave button, checks the dialog title and confirms with the positive
     * button. It then waits for the toast and checks that the button label flipped. The question
     * must match the current membership, so leaving has to come before joining.
     */
    private static void tapJoin(View header, String question, String toast, String button) throws Exception {
        header.findViewById(R.id.btn_join).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, text(dialog.getWindow().getDecorView(), R.id.tv_title));
        dialog.findViewById(android.R.id.button1).performClick();
        waitShown(null, toast);
        assertEquals(button, text(header, R.id.btn_join));
    }

    @Test
    public void theHeaderOpensTheIntroAndLeavesAndJoinsTheCircle() throws Exception {
        // With no seeded posts, five rows is the header plus the circle's four cards.
        View header = row(cards(openCircle(), 0, 5), 0);
        header.findViewById(R.id.layout_circle_intro).performClick();
        View intro = screen(open(CircleIntroActivity.class));
        assertEquals(Arrays.asList("风光摄影圈", "成员 4", "帖子 4", "分享山川湖海的风光作品"), Arrays.asList(text(intro, R.id.name),
                text(intro, R.id.tv_circle_number), text(intro, R.id.tv_circle_card_count), text(intro, R.id.tv_subject)));

        tapJoin(header, "确定退出该圈子", "退出成功", "加入");
        // Leaving removes the logged-in user, id 1, from the circle's members on the server, not
        // only from the label.
        assertFalse(State.byId(server.getState().circles, 1).members.contains(1));
        tapJoin(header, "确定加入该圈子", "加入成功", "退出");
    }
}
