/*
 * Drives the image-and-text item screen in Robolectric against the test server. open() builds the
 * image-and-text channel, clicks its fourth row and builds DisItDetailActivity from the intent
 * that click started. It then waits for the title and the two seeded comments, so each test starts
 * with the body and comments already loaded. Tests press the footer buttons (good, comment, share)
 * or the menu, then check both the views and the server's recorded comments and share count. Tests
 * that need a session call logIn before open().
 */
package com.telvivo.sztw;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.telvivo.sztw.activity.DisItDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.State;

import static com.telvivo.sztw.DiscoveryTest.channel;
import static com.telvivo.sztw.DiscoveryTest.drop;
import static com.telvivo.sztw.DiscoveryTest.items;
import static com.telvivo.sztw.SearchResultTest.waitTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image-and-text item (J-ACC-9): rows, goods, comments; commenting (J-ACC-5), sharing (J-ACC-6,
 * J-CORE-8); the footer without a session, an item the server no longer has.
 */
@Config(qualifiers = "w360dp-h2000dp-xhdpi")
public class DisItDetailTest extends AppHarness {

    /** Opens 构图的九种方法 (item 12) from the last row of the image-and-text channel. */
    private static DisItDetailActivity open() throws Exception {
        // items() waits for four rows first, so row 3 is only looked up once the list has been
        // filled by the server's answer.
        row(items(channel(1), 4), 3).performClick();
        DisItDetailActivity activity = Robolectric.buildActivity(DisItDetailActivity.class, nextStarted()).setup().get();
        View list = activity.findViewById(R.id.recyclerView);
        // Both waits must pass before returning: they poll until the rendered texts match exactly,
        // which also confirms the comment order shown.
        waitTexts(list, R.id.tv_title, Arrays.asList("构图的九种方法"));
        waitTexts(list, R.id.tv_comment_parent, Arrays.asList("实用", "学到了"));
        return activity;
    }

    @Test
    public void theItemShowsItsTextAndImageRowsGoodsAndComments() throws Exception {
        DisItDetailActivity activity = open();
        View list = activity.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("三分法、对称、引导线……", "示例作品"), texts(list, R.id.tv_content));
        int images = 0;
        // Only touchable views are scanned, so the count covers the clickable iv_image views; two
        // are expected, one per image row.
        for (View v : list.getTouchables()) {
            images += v.getId() == R.id.iv_image ? 1 : 0;
        }
        assertEquals(2, images);
        // Five goods rows are recommended under the item body.
        assertEquals(5, texts(list, R.id.tv_announcement_name).size());
        // The footer shows 1 good and 2 comments, the latter matching the two comments waited for
        // in open(); share carries its label rather than a count.
        assertEquals(Arrays.asList("1", "2", "分享"),
                Arrays.asList(text(activity, R.id.good), text(activity, R.id.comment), text(activity, R.id.share)));
    }

    @Test
    public void aCommentFromTheReplyBoxShowsFirstAndReachesTheServer() throws Exception {
        logIn("13800138000");
        DisItDetailActivity activity = open();
        activity.findViewById(R.id.comment).performClick();
        Dialog reply = dialog(R.id.reply_content);
        View send = reply.findViewById(R.id.send);
        // Send stays disabled while the reply box is empty and becomes enabled as soon as it holds
        // text.
        assertFalse(send.isEnabled());
        ((EditText) reply.findViewById(R.id.reply_content)).setText("很有帮助");
        assertTrue(send.isEnabled());
        send.performClick();
        // The new comment is shown ahead of the two older ones, and only after the server accepted
        // it, as the toast below confirms.
        waitTexts(activity.findViewById(R.id.recyclerView), R.id.tv_comment_parent, Arrays.asList("很有帮助", "实用", "学到了"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // The newest entry is last in the server's list; target "find" with target_id 12 ties it
        // to this item, and user_id 1 is the account logged in above.
        State.Comment last = server.getState().comments.get(server.getState().comments.size() - 1);
        assertEquals("find", last.target);
        assertEquals(12, last.target_id);
        assertEquals(1, last.user_id);
        assertEquals("很有帮助", last.content);
    }

    @Test
    public void shareFetchesTheShareInfoOffersThePlatformsAndReportsSuccess() throws Exception {
        logIn("13800138000");
        DisItDetailActivity activity = open();
        State.FindItem item = State.byId(server.getState().findItems, 12);
        activity.findViewById(R.id.share).performClick();
        Dialog share = dialog(R.id.weixin);
        // Opening the share dialog already fetched the share info, which the server counts as one
        // share (shares is 1).
        assertEquals(1, item.shares);
        share.findViewById(R.id.weixin).performClick();
        waitForToast("分享成功");
        assertFalse(share.isShowing());

        // The share info is kept: the second share asks the server no more.
        activity.findViewById(R.id.share).performClick();
        // A second press builds a new dialog rather than reshowing the dismissed one, while shares
        // stays 1.
        assertTrue(dialog(R.id.qzone) != share);
        assertEquals(1, item.shares);
    }

    @Test
    public void withoutASessionFooterAndMenuAskToLogInAndAnItemTheServerLostFailsShareAndComment() throws Exception {
        DisItDetailActivity activity = open();
        // The request count is taken before the clicks so the assertion below proves none of them
        // reached the server without a session.
        int sent = server.getRequestCount();
        for (int id : new int[]{R.id.good, R.id.comment, R.id.share}) {
            activity.findViewById(id).performClick();
        }
        shadowOf(activity).clickMenuItem(R.id.action_showMenu);
        settle();
        assertTrue(showsText(screen(activity), "未登录，请先登录"));
        // No dialog is opened: each press only shows the 未登录，请先登录 prompt.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(sent, server.getRequestCount());

        logIn("13800138000");
        // Item 12 is removed on the server while the screen still shows it, so both the share-info
        // request and the comment post fail.
        drop(server.getState(), 12, -1);
        activity.findViewById(R.id.share).performClick();
        waitForToast("沒有获取到分享信息，请稍后再试");
        activity.findViewById(R.id.comment).performClick();
        Dialog reply = dialog(R.id.reply_content);
        ((EditText) reply.findViewById(R.id.reply_content)).setText("还在吗");
        reply.findViewById(R.id.send).performClick();
        waitForToast("发送失败");
        // The failed comment is not added: the list still holds only the two original comments.
        assertEquals(Arrays.asList("实用", "学到了"), texts(activity.findViewById(R.id.recyclerView), R.id.tv_comment_parent));
    }
}
