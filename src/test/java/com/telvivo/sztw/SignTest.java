/*
 * Drives the personal center's sign-in and invite-friends screens against the test server, and
 * checks what they show, which toasts appear and what the server's state holds afterwards. Each
 * test logs in first. Some then drop the session or start an Outage before opening a screen, to
 * reach the failure paths. `open` taps a view in the personal center and hands back the screen the
 * tap starts, and `waitForToast` waits for the message that screen reports.
 */
package com.telvivo.sztw;

import android.widget.ProgressBar;

import com.telvivo.sztw.activity.ShareActivity;
import com.telvivo.sztw.activity.SignActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.telvivo.sztw.PersonalCenterTest.*;
import static org.junit.Assert.*;

/**
 * Daily sign-in and invite friends from the personal center, and both with a session the server
 * dropped (J-ACC-35, J-ACC-36, J-CORE-8).
 */
public class SignTest extends AppHarness {

    @Test
    public void signingInShowsPointsStreakAndProgressAndAgainTheSameDaySaysAlreadySigned() throws Exception {
        logIn("13800138000");
        SignActivity sign = open(personalCenter().get(), R.id.tv_sign, SignActivity.class);
        waitForToast("签到成功");
        // 125 is the 120 the account holds before signing in (as the failed sign-in below keeps)
        // plus the 5 chances named on the next line.
        assertEquals("125", text(sign, R.id.tv_points));
        assertEquals("本次签到获得 5 次抢购机会", text(sign, R.id.tv_curr_get_points));
        assertEquals("已连续签到 1 天", text(sign, R.id.tv_sign_continuous));
        // A one-day streak must read as 3% on the label and as 3 on the bar; the two are expected
        // to agree.
        assertEquals("3%", text(sign, R.id.tv_sign_percent));
        assertEquals(3, ((ProgressBar) sign.findViewById(R.id.progress_sign)).getProgress());

        // A second sign-in on the same day must add nothing: the server still holds 125 and the
        // new screen shows the same total.
        SignActivity again = open(personalCenter().get(), R.id.tv_sign, SignActivity.class);
        waitForToast("今天已签到，明天再来吧");
        assertEquals(125, server.getState().userByPhone("13800138000").points);
        assertEquals("125", text(again, R.id.tv_points));
    }

    @Test
    public void aLostSessionFailsTheSignIn() throws Exception {
        logIn("13800138000");
        // The device stays logged in, but the server no longer knows the session, so the sign-in
        // request is refused and the points stay at 120.
        dropSession(server.getState());
        open(personalCenter().get(), R.id.tv_sign, SignActivity.class);
        waitForToast("签到失败");
        assertEquals(120, server.getState().userByPhone("13800138000").points);
    }

    @Test
    public void everyPlatformSharesTheInviteFromTheServer() throws Exception {
        logIn("13800138000");
        ShareActivity share = open(personalCenter().get(), R.id.invite_friends, ShareActivity.class);
        // Lets the invite info arrive before any tap; without it a tap only asks for the info
        // again, as the next test shows.
        settle();
        for (int platform : new int[]{R.id.qq, R.id.wx, R.id.wxq, R.id.qzone, R.id.sina}) {
            // Cleared before each platform, so each `waitForToast` sees the toast from this tap
            // and not from an earlier one.
            ShadowToast.reset();
            share.findViewById(platform).performClick();
            waitForToast("分享成功");
        }
    }

    @Test
    public void withoutTheInviteInfoATapOnlyAsksForItAgain() throws Exception {
        logIn("13800138000");
        dropSession(server.getState());
        ShareActivity share = open(personalCenter().get(), R.id.invite_friends, ShareActivity.class);
        waitForToast("沒有获取到分享信息，请稍后再试");
        ShadowToast.reset();
        share.findViewById(R.id.qq).performClick();
        share.getSupportFragmentManager().executePendingTransactions();
        // With no invite info, the tap puts up the loading dialog while it asks again, and the
        // repeated failure gives the same toast.
        assertNotNull(share.getSupportFragmentManager().findFragmentByTag("loading"));
        waitForToast("沒有获取到分享信息，请稍后再试");
        settle();
        // Exactly one toast after the reset: the failed retry. No share toast appears, because the
        // tap shared nothing.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aNetworkErrorOnTheInviteInfoClosesTheLoadingDialog() throws Exception {
        logIn("13800138000");
        SearchResultTest.Outage outage = new SearchResultTest.Outage("invite_user");
        try {
            ShareActivity share = open(personalCenter().get(), R.id.invite_friends, ShareActivity.class);
            waitForToast("沒有获取到分享信息，请稍后再试");
            share.getSupportFragmentManager().executePendingTransactions();
            // Pending transactions are run first, so a dismissal that is still queued is applied
            // before the lookup.
            assertNull(share.getSupportFragmentManager().findFragmentByTag("loading"));
        } finally {
            outage.end();
        }
    }
}
