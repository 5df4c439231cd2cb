/*
 * Lists the circles a user has joined, opened from the main menu. The first page holds ten rows,
 * and binding the last row loads the next page. Tapping a row opens that circle's detail. With no
 * one logged in, the same menu entry starts the log-in screen instead.
 */
package com.telvivo.sztw;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvivo.sztw.activity.CircleDetailActivity;
import com.telvivo.sztw.activity.CircleMyActivity;
import com.telvivo.sztw.activity.LoginActivity;
import com.telvivo.sztw.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.State;

import static com.telvivo.sztw.CircleAllTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * My joined circles from the home menu, with their counts, paged (J-FORUM-17); the log-in screen
 * when no one is logged in.
 */
public class CircleMyTest extends AppHarness {

    private static CircleMyActivity openMine() {
        // Each call builds a new MainActivity and clicks its menu entry; open then builds the
        // CircleMyActivity that click asked for.
        shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).clickMenuItem(R.id.action_circle_my);
        return open(CircleMyActivity.class);
    }

    @Test
    public void myCirclesShowTheirCountsPageByPageAndARowOpensTheCircle() throws Exception {
        State state = server.getState();
        synchronized (state) {
            for (int i = 1; i <= 10; i++) {
                // Ten extra circles, ids 101 to 110, each with member 1, the user who logs in
                // next.
                State.Circle c = new State.Circle();
                c.id = 100 + i;
                c.name = "人像小组" + i;
                c.members.add(1);
                // Times run from 19 minutes ago (i = 1) to 10 minutes ago (i = 10), so 人像小组10 is
                // the newest and lists first.
                c.time = System.currentTimeMillis() - (20 - i) * 60000L;
                state.circles.add(c);
            }
        }
        logIn("13800138000");
        RecyclerView list = (RecyclerView) openMine().findViewById(R.id.recyclerView);
        CircleAllTest.waitRows(list, 10);
        assertEquals("人像小组10", text(row(list, 0), R.id.tv_circle_name));
        row(list, 9);
        // Binding row 9 loads the next page: the user's three older circles, giving 10 + 3 = 13
        // rows. Row 12 is circle 1, which the click opens.
        CircleAllTest.waitRows(list, 13);
        assertEquals("器材交流 人像约拍", text(row(list, 10), R.id.tv_circle_name) + " " + text(row(list, 11), R.id.tv_circle_name));
        View circle = row(list, 12);
        assertEquals(Arrays.asList("风光摄影圈", "分享山川湖海的风光作品", "成员 4", "帖子 4"), Arrays.asList(text(circle, R.id.tv_circle_name),
                text(circle, R.id.tv_circle_subject), text(circle, R.id.tv_circle_number), text(circle, R.id.tv_circle_card_count)));
        circle.performClick();
        assertEquals(1, open(CircleDetailActivity.class).getIntent().getIntExtra("circleId", -1));
    }

    @Test
    public void withNoOneLoggedInTheLogInScreenOpens() throws Exception {
        openMine();
        // The log-in screen is started asynchronously, so this polls until the application has a
        // started activity queued before open checks it.
        waitFor("the log-in screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        open(LoginActivity.class);
    }
}
