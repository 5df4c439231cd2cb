/*
 * Tests reporting card 1 from its detail screen. open() logs in, uses CardDetailTest's helpers to
 * reach the detail, taps report in the more menu and builds the report activity from the intent
 * that tap started. It keeps the controller so a test can destroy the screen mid-request. The
 * report-type screen is built by hand from the for-result intent, and its result is fed back the
 * way the system would deliver it.
 */
package com.telvivo.sztw;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telvivo.sztw.activity.CardDetailActivity;
import com.telvivo.sztw.activity.CardReportActivity;
import com.telvivo.sztw.activity.CardReportTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reporting a card from its more menu: a report type from the server's list, the report stored
 * (J-FORUM-9, J-CORE-17); empty content, a failed request, a failure key, leaving before the answer.
 */
public class CardReportTest extends AppHarness {
    /**
     * Set by open() and used only to destroy the report screen while its request is in flight.
     */
    private ActivityController<CardReportActivity> controller;

    /** 小明 opens card 1's more menu (no essence offer: not his circle) and taps 举报. */
    private CardReportActivity open() throws Exception {
        logIn("13800138000");
        CardDetailActivity detail = CardDetailTest.open(CardDetailTest.home(server.getState()));
        CardDetailTest.waitText(screen(detail), CardDetailTest.CARD);
        shadowOf(detail).clickMenuItem(R.id.action_showMenu);
        Dialog menu = dialog(R.id.tv_report);
        // The essence option is hidden because the logged-in user does not own the card's circle.
        assertFalse(menu.findViewById(R.id.tv_operation_card).isShown());
        menu.findViewById(R.id.tv_report).performClick();
        Intent intent = nextStarted();
        assertEquals(1, intent.getIntExtra("post_id", -1));
        controller = Robolectric.buildActivity(CardReportActivity.class, intent).setup();
        return controller.get();
    }

    private static void commit(CardReportActivity report, String content) {
        ((TextView) report.findViewById(R.id.et_content)).setText(content);
        report.findViewById(R.id.btn_commit).performClick();
    }

    @Test
    public void aReportWithATypeFromTheServersListIsStored() throws Exception {
        CardReportActivity report = open();
        report.findViewById(R.id.layout_report_type).performClick();
        ShadowActivity.IntentForResult request = shadowOf(report).getNextStartedActivityForResult();
        CardReportTypeActivity types = Robolectric.buildActivity(CardReportTypeActivity.class, request.intent).setup().get();
        final RecyclerView list = (RecyclerView) types.findViewById(R.id.recyclerView);
        waitFor("the report types", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All five types from the server must be laid out before their texts are read.
                return list.getChildCount() == 5;
            }
        });
        assertEquals(Arrays.asList("广告", "色情低俗", "政治敏感", "人身攻击", "其他"), texts(list, R.id.tv_report_type));
        // Tapping the second row chooses type id 2, as the stored report confirms.
        list.getChildAt(1).performClick();
        assertTrue(types.isFinishing());
        // The type screen's result code and intent are handed back, since no real activity stack
        // passes them.
        shadowOf(report).receiveResult(request.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("色情低俗", ((TextView) report.findViewById(R.id.tv_report_type)).getText().toString());

        commit(report, "标题党");
        waitForToast("举报成功，请等待管理员处理");
        assertTrue(report.isFinishing());
        State.Report stored = server.getState().reports.get(0);
        // Post 1, user 1, type 2 and the typed content.
        assertEquals(Arrays.<Object>asList(1, 1, 2, "标题党"), Arrays.<Object>asList(stored.post_id, stored.user_id,
                stored.type_id, stored.content));
    }

    @Test
    public void emptyContentAFailedRequestAndAFailureKeyStoreNothing() throws Exception {
        State state = server.getState();
        CardReportActivity report = open();
        commit(report, "");
        waitForToast("举报内容为空");

        synchronized (state) {
            // With the card gone the server refuses the report, which gives a different toast from
            // the network failure caused by cutOff below.
            state.posts.remove(State.byId(state.posts, 1));
        }
        commit(report, "广告");
        waitForToast("举报失败");

        CardDetailTest.cutOff();
        commit(report, "广告");
        waitForToast("举报失败,请重试");
        assertFalse(report.isFinishing());
        // None of the three attempts closes the screen or stores a report.
        assertTrue(state.reports.isEmpty());
    }

    @Test
    public void leavingBeforeTheAnswerArrivesIsNoCrash() throws Exception {
        State state = server.getState();
        commit(open(), "广告");
        // The server has the report; its answer reaches the screen only when the looper runs.
        for (int i = 0; i < 1000 && state.reports.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // The screen is destroyed before the answer is delivered; settle then runs the pending
        // callbacks against it, and the test passes if none of them throws.
        controller.destroy();
        settle();
        assertEquals(1, state.reports.size());
    }
}
