/*
 * Robolectric tests for the orders screen's unpaid and paid tabs against the server's State. They
 * check listing with goods, paging, deletion through a confirm dialog, empty states, and recovery
 * after a failed second page. openOrders records each controller it builds in BUILT, and the
 * @After step destroys them so that their fragments leave the event bus before the next test. The
 * static helpers (openOrders, page, rows, orderId, addOrders, destroyBuilt) are also used by the
 * paying screen's tests.
 */
package com.telvivo.sztw;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.activity.MyOrderActivity;
import com.telvivo.sztw.fragment.NonPaymentFragment;
import com.telvivo.sztw.fragment.PaidFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.State;

import static com.telvivo.sztw.ShoppingCartTest.*;
import static org.junit.Assert.*;

/**
 * My orders: the unpaid and paid tabs, paged, with their goods; deleting an order (J-SHOP-21,
 * J-SHOP-23, J-CORE-21); the helpers of the paying screen's tests.
 */
public class MyOrderTest extends AppHarness {

    /** Screens a test built: destroyed after it, so their pages leave the event bus. */
    static final List<ActivityController<?>> BUILT = new ArrayList<ActivityController<?>>();

    @After
    public void destroyScreens() {
        // destroyBuilt is static so that other test classes that open orders can tear down in the
        // same way.
        destroyBuilt();
    }

    static void destroyBuilt() {
        for (ActivityController<?> screen : BUILT) {
            // Runs pause, stop and destroy in lifecycle order; the list is cleared afterwards so
            // that no controller is destroyed twice.
            screen.pause().stop().destroy();
        }
        BUILT.clear();
    }

    /** My orders as a user opens them: the personal center's row. */
    static MyOrderActivity openOrders() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_personal_center).performClick();
        // settle lets the switch to the personal center tab finish before its order row is tapped.
        settle();
        main.get().findViewById(R.id.my_order).performClick();
        ActivityController<MyOrderActivity> orders = Robolectric.buildActivity(MyOrderActivity.class, nextStarted()).setup();
        BUILT.add(orders);
        return orders.get();
    }

    /**
     * Returns the root view of a fragment of this type, or throws an AssertionError naming the
     * type when none is attached yet.
     */
    static View page(MyOrderActivity orders, Class<? extends Fragment> type) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The list of a tab, once it holds n rows. */
    static RecyclerView rows(MyOrderActivity orders, Class<? extends Fragment> type, final int n) throws Exception {
        final RecyclerView list = (RecyclerView) page(orders, type).findViewById(R.id.recyclerView);
        waitFor(n + " orders", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requires an exact item count plus at least one bound child, so that row() can
                // read laid-out views.
                return list.getAdapter().getItemCount() == n && list.getChildCount() > 0;
            }
        });
        return list;
    }

    /**
     * Maps a State id to the order number string that the rows display.
     */
    static String orderId(State state, int id) {
        synchronized (state) {
            return State.byId(state.orders, id).order_id;
        }
    }

    /** Adds orders of 1, 2 ... n 人次 of one good to a user, older than the seeded ones. */
    static void addOrders(State state, int user, int status, int n) {
        synchronized (state) {
            for (int i = 1; i <= n; i++) {
                State.Line line = new State.Line();
                // Order i holds i 人次 of good 16 at money i, so its total is ￥i.
                line.good_id = 16;
                line.number = i;
                line.money = i;
                State.Order o = state.createOrder(State.byId(state.users, user), new ArrayList<State.Line>(Arrays.asList(line)));
                o.status = status;
                // Order i is placed (5000 + i) minutes ago: i = 1 is 5001 minutes old and i = 10
                // is 5010, older than the seeded orders, so in a newest-first list the added
                // orders follow the seeded ones in the order 1 to n.
                o.time = state.now() - (5000 + i) * 60000L;
            }
        }
    }

    private static void delete(RecyclerView list, int position) throws Exception {
        row(list, position).findViewById(R.id.btn_delete_order).performClick();
        confirm("确定要删除该订单么？");
    }

    @Test
    public void theTabsListUnpaidAndPaidOrdersWithTheirGoodsAndThePaidTabPages() throws Exception {
        State state = server.getState();
        // Ten paid orders for user 1: the paid tab shows 10 on its first page and 12 after paging
        // (2 seeded plus 10); the last row is the oldest order, with 10 人次.
        addOrders(state, 1, 2, 10);
        logIn("13800138000");
        MyOrderActivity orders = openOrders();
        RecyclerView unpaid = rows(orders, NonPaymentFragment.class, 2);
        View flash = row(unpaid, 0);
        // The first unpaid row is an order whose good is invalid: the invalid marker shows, and
        // there is no pay button or total.
        assertEquals("[订单号：" + orderId(state, 4) + "]", all(flash, R.id.order_number));
        assertEquals("[(已失效) 便携闪光灯]", all(flash, R.id.mall_name));
        assertTrue(flash.findViewById(R.id.order_invalid).isShown());
        assertFalse(flash.findViewById(R.id.btn_pay).isShown());
        assertFalse(flash.findViewById(R.id.total_money).isShown());
        View film = row(unpaid, 1);
        assertEquals("[复古胶片相机, 64GB 高速存储卡]", all(film, R.id.mall_name));
        assertEquals("[购买 5 人次, 购买 2 人次]", all(film, R.id.mall_purchase_count));
        assertEquals("[￥5, ￥2]", all(film, R.id.order_money_good));
        assertEquals("[共 7 人次]", all(film, R.id.total_purchase_count));
        assertEquals("[合计：￥7]", all(film, R.id.total_money));
        assertTrue(film.findViewById(R.id.btn_pay).isShown());

        orders.findViewById(R.id.tab_paid).performClick();
        RecyclerView paid = rows(orders, PaidFragment.class, 10);
        View cover = row(paid, 0);
        assertEquals("[订单号：" + orderId(state, 2) + "]", all(cover, R.id.order_number));
        assertEquals("[相机防雨罩]", all(cover, R.id.mall_name));
        assertEquals("[合计：￥20]", all(cover, R.id.total_money));
        assertFalse(cover.findViewById(R.id.btn_pay).isShown());
        // Touching row 9 loads the second page.
        row(paid, 9);
        rows(orders, PaidFragment.class, 12);
        assertEquals("[购买 10 人次]", all(row(paid, 11), R.id.mall_purchase_count));
    }

    @Test
    public void anOrderIsDeletedThroughTheDialogAlsoPastTheFirstPageAndOneGoneIsRefused() throws Exception {
        State state = server.getState();
        // Unpaid totals 2 seeded plus 9 added, which is 11; paid totals 2 plus 10, which is 12.
        addOrders(state, 1, 1, 9);
        addOrders(state, 1, 2, 10);
        logIn("13800138000");
        MyOrderActivity orders = openOrders();
        RecyclerView unpaid = rows(orders, NonPaymentFragment.class, 10);
        row(unpaid, 9);
        rows(orders, NonPaymentFragment.class, 11);
        // Row 10 is the oldest unpaid order, the one with 9 人次, so afterwards only the order with
        // 8 人次 remains of the pair checked.
        delete(unpaid, 10);
        waitForToast("订单已删除");
        rows(orders, NonPaymentFragment.class, 10);
        assertEquals(Arrays.asList(true, false), added(state, 1, 8, 9));

        orders.findViewById(R.id.tab_paid).performClick();
        RecyclerView paid = rows(orders, PaidFragment.class, 10);
        row(paid, 9);
        rows(orders, PaidFragment.class, 12);
        // Row 11 is the paid order with 10 人次.
        delete(paid, 11);
        rows(orders, PaidFragment.class, 11);
        assertEquals(Arrays.asList(true, false), added(state, 2, 9, 10));

        synchronized (state) {
            // The order is removed on the server only, so the app's delete is answered with the
            // not-found toast and the list keeps its 10 rows.
            state.orders.remove(State.byId(state.orders, 3));
        }
        delete(unpaid, 1);
        waitForToast("订单不存在");
        assertEquals(10, unpaid.getAdapter().getItemCount());
    }

    @Test
    public void noOrdersShowNoDataAndDeletingTheLastOrderShowsIt() throws Exception {
        State state = server.getState();
        // User 3 has one unpaid order and no paid ones; deleting it empties both tabs, and the
        // order with id 5 is gone from the State.
        addOrders(state, 3, 1, 1);
        logIn("13700137000");
        MyOrderActivity orders = openOrders();
        waitFor("no paid orders", shown(page(orders, PaidFragment.class).findViewById(R.id.no_data_layout)));
        delete(rows(orders, NonPaymentFragment.class, 1), 0);
        waitFor("no unpaid orders", shown(page(orders, NonPaymentFragment.class).findViewById(R.id.no_data_layout)));
        assertNull(State.byId(state.orders, 5));
    }

    @Test
    public void aFailedSecondPageEndsItsLoadSoRetryThenPagesOnInBothTabs() throws Exception {
        State state = server.getState();
        addOrders(state, 1, 1, 9);
        addOrders(state, 1, 2, 10);
        logIn("13800138000");
        // Fails every request that carries pageNum=2, so scrolling each tab to row 9 shows its
        // no-network view.
        SearchResultTest.Outage outage = new SearchResultTest.Outage("pageNum=2");
        MyOrderActivity orders = openOrders();
        View[] noNet = new View[2];
        for (int tab = 0; tab < 2; tab++) {
            Class<? extends Fragment> type = tab == 0 ? NonPaymentFragment.class : PaidFragment.class;
            orders.findViewById(tab == 0 ? R.id.tab_non_payment : R.id.tab_paid).performClick();
            row(rows(orders, type, 10), 9);
            noNet[tab] = page(orders, type).findViewById(R.id.no_net_layout);
            waitShown(noNet[tab]);
        }
        outage.end();
        // After the outage ends, the tabs are revisited in reverse; retry reloads page 1, then
        // touching row 9 loads page 2: 11 unpaid rows, 12 paid rows.
        for (int tab = 1; tab >= 0; tab--) {
            Class<? extends Fragment> type = tab == 0 ? NonPaymentFragment.class : PaidFragment.class;
            orders.findViewById(tab == 0 ? R.id.tab_non_payment : R.id.tab_paid).performClick();
            noNet[tab].findViewById(R.id.btn).performClick();
            waitFor("the reload", gone(page(orders, type).findViewById(R.id.loading_layout)));
            row(rows(orders, type, 10), 0);
            row(rows(orders, type, 10), 9);
            rows(orders, type, tab == 0 ? 11 : 12);
        }
    }

    /** Whether 小明 still has the added order of each number of 人次, of this status. */
    private static List<Boolean> added(State state, int status, int... numbers) {
        // For each number, checks whether any order of this status has a first line of good 16
        // with that many 人次; it does not filter by user.
        List<Boolean> found = new ArrayList<Boolean>();
        synchronized (state) {
            for (int n : numbers) {
                boolean any = false;
                for (State.Order o : state.orders) {
                    any |= o.status == status && o.lines.get(0).good_id == 16 && o.lines.get(0).number == n;
                }
                found.add(any);
            }
        }
        return found;
    }
}
