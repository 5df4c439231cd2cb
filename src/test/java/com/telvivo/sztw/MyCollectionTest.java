/*
 * Robolectric tests of the collection screen, together with helpers for swipe-menu ListViews that
 * the address tests import. rows polls until the adapter reports the expected count and, for a
 * nonzero count, at least one row has been laid out. pageAfterAnOutage makes the second page fail
 * once and then loads it again. swipeDelete swipes a row with a finger to reveal its menu and taps
 * the menu's first button, and confirm accepts the dialog that follows.
 */
package com.telvivo.sztw;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.activity.MyCollectionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.State;

import static android.os.Looper.getMainLooper;
import static com.telvivo.sztw.ParticipationRecordTest.openFromPersonalCenter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My collection from the personal center: followed goods, paged, invalid ones marked (J-SHOP-30),
 * and removing one through its swipe menu and the confirm dialog (J-SHOP-31).
 */
public class MyCollectionTest extends AppHarness {

    /** Waits until the swipe-menu list shows this many rows (all laid out when they fit). */
    static ListView rows(final View screen, final int count) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count of zero needs no children. Otherwise the adapter count could match
                // before layout has given getChildAt any row to return.
                return list.getAdapter() != null && list.getCount() == count && (count == 0 || list.getChildCount() > 0);
            }
        });
        return list;
    }

    /** As ParticipationRecordTest.pageAfterAnOutage, for a swipe-menu list. */
    static ListView pageAfterAnOutage(View screen, int rows) throws Exception {
        ListView list = rows(screen, 10);
        // Clearing toasts first makes the wait below match only the toast from this failed
        // request.
        ShadowToast.reset();
        // Requests whose query has pageNum=2 fail while the outage lasts. The finally ends it even
        // if the toast never comes, so later steps and tests have the network back.
        SearchResultTest.Outage outage = new SearchResultTest.Outage("pageNum=2");
        try {
            // Scrolling to the tenth row triggers the load of the next page.
            list.setSelection(9);
            waitForToast("网络连接失败，请检查网络");
        } finally {
            outage.end();
        }
        assertTrue(ParticipationRecordTest.uncovered(list));
        // Scrolling back to the top and then down again asks for the same page a second time, and
        // this time it loads.
        list.setSelection(0);
        settle();
        list.setSelection(9);
        return rows(screen, rows);
    }

    /** Swipes the shown row at this position open with a finger and taps its delete button. */
    static void swipeDelete(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The gesture runs along the row's vertical middle, starting 20 px inside the right edge.
        // Twenty moves of 30 px each end 620 px left of the edge, where the up event lands after
        // 300 ms of event time.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 20, y, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, list.getWidth() - 20 - i * 30, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, list.getWidth() - 620, y, 0));
        ViewGroup menu = (ViewGroup) row.findViewById(R.id.swipe_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(0).performClick();
        // Idling the main looper runs the work the click posted before anyone looks for the
        // dialog.
        shadowOf(getMainLooper()).idle();
    }

    /** Checks the confirm dialog shows this message and taps 确定. */
    static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // showsText searches the dialog's whole view tree for the message.
        assertTrue(showsText(dialog.getWindow().getDecorView(), message));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void followedGoodsArePagedAndOnlyValidOnesOpen() throws Exception {
        // 小明 follows nine more goods: twelve rows, two pages (便携闪光灯 is off sale).
        State state = server.getState();
        synchronized (state) {
            // Nine goods join the three already followed, making twelve. Each time is a minute ago
            // plus the good's id in ms, so higher ids are newer.
            for (int good : new int[]{1, 3, 4, 5, 7, 8, 9, 10, 11}) {
                State.Follow f = new State.Follow();
                f.id = State.nextId(state.follows);
                f.user_id = 1;
                f.good_id = good;
                f.time = state.now() - 60000 + good;
                state.follows.add(f);
            }
        }
        MyCollectionActivity collection = openFromPersonalCenter("13800138000", R.id.my_collection, MyCollectionActivity.class);
        ListView list = rows(screen(collection), 10);
        assertEquals(Arrays.asList("手持云台稳定器", "可调 ND 滤镜"), texts(list, R.id.name).subList(0, 2));
        list = pageAfterAnOutage(screen(collection), 12);
        list.setSelection(11);
        shadowOf(getMainLooper()).idle();
        List<String> names = texts(list, R.id.name);
        // After scrolling to the end, the last three rows are the oldest follows.
        assertEquals(Arrays.asList("便携闪光灯", "85mm F1.4 人像镜头", "全画幅微单机身"), names.subList(names.size() - 3, names.size()));
        // Only the good off sale is marked, and tapping it opens nothing.
        assertEquals(Arrays.asList("失效"), texts(list, R.id.loss_effect_img));
        // With the list at its end, the third-last shown child is the off-sale good, at position
        // count - 3.
        View offSale = list.getChildAt(list.getChildCount() - 3);
        assertTrue(offSale.findViewById(R.id.loss_effect_img).isShown());
        list.performItemClick(offSale, list.getCount() - 3, 0);
        // Tapping the invalid good starts no activity.
        assertNull(nextStarted());
        list.performItemClick(list.getChildAt(list.getChildCount() - 1), list.getCount() - 1, 0);
        // The last row, the oldest follow, opens good 2, and the id is passed as a String.
        assertEquals("2", started(GoodsDetailActivity.class).getStringExtra("good_id"));
    }

    @Test
    public void aSwipedRowIsRemovedAfterConfirmingUnlessTheServerNoLongerHasIt() throws Exception {
        MyCollectionActivity collection = openFromPersonalCenter("13800138000", R.id.my_collection, MyCollectionActivity.class);
        ListView list = rows(screen(collection), 3);
        State state = server.getState();
        synchronized (state) {
            // Follow 3 is removed on the server only, so the list still shows it at row 0.
            state.follows.remove(State.byId(state.follows, 3));
        }
        swipeDelete(list, 0);
        confirm("确定要删除该收藏么？");
        waitForToast("收藏不存在");
        // A refused removal keeps all three rows.
        assertEquals(3, list.getCount());

        // Row 1 is follow 2, and this time the removal goes through.
        swipeDelete(list, 1);
        confirm("确定要删除该收藏么？");
        rows(screen(collection), 2);
        assertEquals(Arrays.asList("便携闪光灯", "全画幅微单机身"), texts(list, R.id.name));
        synchronized (state) {
            assertNull(State.byId(state.follows, 2));
        }
    }
}
