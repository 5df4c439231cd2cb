/*
 * Tests the shopping cart list against the server's cart rows. openCart reaches the cart through
 * MallTest.startMall and the mall's cart button, waitForRows waits on the ListView's adapter, and
 * row maps a list position to its child view after settling. Checks and quantity changes stay on
 * the screen and reach the server only when settling; the tests verify this through the request
 * count and the state's rows. swipeDelete feeds a synthetic drag to uncover a row's menu, and
 * confirm taps a dialog's positive button. shown and gone build polling conditions for waitFor.
 * These helpers are package-visible so other test classes can use them.
 */
package com.telvivo.sztw;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivo.sztw.activity.LoginActivity;
import com.telvivo.sztw.activity.MallActivity;
import com.telvivo.sztw.activity.PayingActivity;
import com.telvivo.sztw.activity.SearchResultActivity;
import com.telvivo.sztw.activity.SearchableActivity;
import com.telvivo.sztw.activity.ShoppingCartActivity;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.model.SettleResultVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.State;

import static org.junit.Assert.*;

/**
 * The cart: rows and paging, checking and quantities, deleting through the swipe menu, settling
 * into an order (J-SHOP-16 to J-SHOP-19, J-CORE-21); the helpers of the order screens' tests.
 */
public class ShoppingCartTest extends AppHarness {

    /** The cart as a user opens it: the home feed's mall tile, then the mall's cart button. */
    static ShoppingCartActivity openCart() throws Exception {
        // startMall receives true as it stands; the cart screen is then built from the intent the
        // mall's cart button started.
        MallActivity mall = MallTest.startMall(true);
        mall.findViewById(R.id.cart_btn).performClick();
        return Robolectric.buildActivity(ShoppingCartActivity.class, nextStarted()).setup().get();
    }

    static ListView waitForRows(Activity cart, final int n) throws Exception {
        final ListView list = (ListView) cart.findViewById(R.id.listview);
        waitFor(n + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may still be null before the first answer, hence the null check
                // before counting.
                return list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() > 0;
            }
        });
        return list;
    }

    static View row(ListView list, int position) throws Exception {
        settle();
        // ListView children cover only the laid-out rows, so the position is offset by the first
        // visible one; a row outside that range gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The texts of the shown views with this id under root, as "[a, b]". */
    static String all(View root, int id) {
        // List.toString gives the bracketed form compared with literals such as "[1]".
        return texts(root, id).toString();
    }

    /** Waits for the confirm dialog, checks its message and taps 确定. */
    static void confirm(String message) throws Exception {
        // Settles first so the dialog opened by the last tap is the latest one.
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Swipes a row to the left and taps the delete button its menu uncovers. */
    private static void swipeDelete(ListView list, int position) throws Exception {
        View row = row(list, position);
        // Touches go at the row's vertical centre, in list coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Four events at t, t+20, t+40 and t+60 ms: a down 20 px from the right edge, a move to
        // 120 px from it, a move to x 40, and an up at x 40 (index min(3, 2) = 2).
        float[] xs = {list.getWidth() - 20, list.getWidth() - 120, 40};
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xs[Math.min(i, 2)], y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        ViewGroup menu = (ViewGroup) row.findViewById(R.id.swipe_menu);
        // The menu must be uncovered before its first child, the delete button, is tapped.
        assertTrue(menu.isShown());
        menu.getChildAt(0).performClick();
    }

    private static State.CartRow cartRow(State state, int id) {
        // Read under the state's lock; the delete tests rely on byId returning null once the row
        // is gone.
        synchronized (state) {
            return State.byId(state.carts, id);
        }
    }

    @Test
    public void cartShowsValidAndInvalidRowsAndPagesByThirty() throws Exception {
        logIn("13800138000");
        State state = server.getState();
        synchronized (state) {
            // Thirty rows for user 1 and good 9, each 200 + i minutes old, so they sort after the
            // user's three existing rows. That makes 33 rows: a first page of 30 and a second page
            // of 3.
            for (int i = 0; i < 30; i++) {
                State.CartRow c = new State.CartRow();
                c.id = State.nextId(state.carts);
                c.user_id = 1;
                c.good_id = 9;
                c.time = state.now() - (200 + i) * 60000L;
                state.carts.add(c);
            }
        }
        ShoppingCartActivity cart = openCart();
        ListView list = waitForRows(cart, 30);
        View flash = row(list, 0);
        // Row 0 holds a good that is no longer valid, so it shows the lost label and image and has
        // no checkbox.
        assertEquals("[该商品已失效]", all(flash, R.id.loss_effect_text));
        assertEquals(View.VISIBLE, flash.findViewById(R.id.loss_effect_img).getVisibility());
        assertEquals(View.GONE, flash.findViewById(R.id.check).getVisibility());
        View tripod = row(list, 1);
        assertTrue(tripod.findViewById(R.id.check).isShown());
        assertEquals("[碳纤维三脚架]", all(tripod, R.id.name));
        // The tripod row shows price 1 and quantity 2.
        assertEquals("[1]", all(tripod, R.id.money));
        assertEquals("[2]", all(tripod, R.id.num_edit));
        assertEquals("[50mm F1.8 定焦镜头]", all(row(list, 2), R.id.name));

        // A failed second page: the retry shows the first again and the second then loads.
        SearchResultTest.Outage outage = new SearchResultTest.Outage("pageNum=2");
        // Selecting the last loaded row asks for page 2, which meets the 503.
        list.setSelection(29);
        View noNet = MallTest.overlay(cart, R.id.no_net_layout);
        waitShown(noNet);
        outage.end();
        noNet.findViewById(R.id.btn).performClick();
        waitFor("the reload", gone(MallTest.overlay(cart, R.id.loading_layout)));
        // At least 30 because the retry refills the first page before page 2 is asked for again.
        assertTrue(list.getAdapter().getCount() >= 30);
        list.setSelection(29);
        // Page 2 then adds the remaining three rows.
        waitForRows(cart, 33);
        list.setSelection(32);
        // The last row is the oldest added row.
        assertEquals("[双肩摄影包]", all(row(list, 32), R.id.name));
    }

    @Test
    public void checkingRowsAndChangingQuantitiesUpdateTheTotalWithoutARequest() throws Exception {
        logIn("13800138000");
        ShoppingCartActivity cart = openCart();
        ListView list = waitForRows(cart, 3);
        // The request count before the edits; it must be unchanged at the end.
        int requests = server.getRequestCount();
        row(list, 1).findViewById(R.id.check).performClick();
        // Row 1 at price 1 × quantity 2 gives 2.0; one more tap on add gives 3 × 1 = 3.0.
        assertEquals("¥2.0", text(cart, R.id.price_text));
        assertEquals("结算（1）", text(cart, R.id.btn_submit_shopping_cart));
        row(list, 1).findViewById(R.id.add_btn).performClick();
        assertEquals("¥3.0", text(cart, R.id.price_text));
        assertEquals("[3]", all(row(list, 1), R.id.num_edit));

        cart.findViewById(R.id.check_all).performClick();
        // Check-all counts only the two valid rows: 3.0 plus the lens at 1 × 1 gives 4.0, and the
        // lost row is not counted.
        assertEquals("¥4.0", text(cart, R.id.price_text));
        assertEquals("结算（2）", text(cart, R.id.btn_submit_shopping_cart));
        row(list, 2).findViewById(R.id.minus_btn).performClick();
        // At quantity 1, minus is refused and the quantity stays 1.
        assertEquals("行行好吧,宝贝不能再减啦...", ShadowToast.getTextOfLatestToast());
        assertEquals("[1]", all(row(list, 2), R.id.num_edit));

        row(list, 1).findViewById(R.id.minus_btn).performClick();
        row(list, 2).findViewById(R.id.check).performClick();
        assertFalse(((CheckBox) cart.findViewById(R.id.check_all)).isChecked());
        // Tripod back to 2 and the lens unchecked: 2 × 1 = 2.0 for one row.
        assertEquals("¥2.0", text(cart, R.id.price_text));
        assertEquals("结算（1）", text(cart, R.id.btn_submit_shopping_cart));
        settle();
        assertEquals(requests, server.getRequestCount());
        // Cart row id 2 still has quantity 2 on the server because the edits stayed local.
        assertEquals(2, cartRow(server.getState(), 2).number);
    }

    @Test
    public void aRowIsDeletedThroughItsSwipeMenuAndAFailedDeleteIsToldAndKept() throws Exception {
        logIn("13800138000");
        ShoppingCartActivity cart = openCart();
        ListView list = waitForRows(cart, 3);
        // Position 1 is the tripod row, cart row id 2, which the next assertions check is gone.
        swipeDelete(list, 1);
        confirm("确定要删除该商品吗?");
        waitForRows(cart, 2);
        assertNull(cartRow(server.getState(), 2));
        assertEquals("[50mm F1.8 定焦镜头]", all(row(list, 1), R.id.name));
        // The count is saved: a restarted app still knows it.
        MyApplication.userInfo = null;
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(2, MyApplication.userInfo.getCart_number());

        // Deleted meanwhile on another device: the server refuses.
        synchronized (server.getState()) {
            // Removes cart row id 1, the lens now at position 1, behind the app's back, so the
            // server refuses the next delete.
            server.getState().carts.remove(cartRow(server.getState(), 1));
        }
        swipeDelete(list, 1);
        confirm("确定要删除该商品吗?");
        waitForToast("删除失败,请稍后再试...");
        // After the refused delete, both rows stay in the list.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void settleSavesTheQuantitiesMakesAnOrderOfTheCheckedRowsAndOpensPaying() throws Exception {
        logIn("13800138000");
        ShoppingCartActivity cart = openCart();
        ListView list = waitForRows(cart, 3);
        cart.findViewById(R.id.btn_submit_shopping_cart).performClick();
        // With nothing checked, settling is refused at once with a toast.
        assertEquals("请勾选相关商品", ShadowToast.getTextOfLatestToast());

        row(list, 1).findViewById(R.id.check).performClick();
        row(list, 1).findViewById(R.id.add_btn).performClick();
        row(list, 2).findViewById(R.id.add_btn).performClick();
        cart.findViewById(R.id.btn_submit_shopping_cart).performClick();
        waitFor("the paying screen", finishing(cart));
        Intent paying = nextStarted();
        assertEquals(PayingActivity.class.getName(), paying.getComponent().getClassName());
        SettleResultVO settle = (SettleResultVO) paying.getSerializableExtra("settle");
        // Price 3: the checked tripod at 1 × 3. The unchecked lens raised to 2 is saved but not
        // ordered.
        assertEquals("3", settle.getPrice());
        State state = server.getState();
        synchronized (state) {
            State.Order order = state.orderByNumber(settle.getOrderId());
            assertEquals(1, order.status);
            // The order's first line is good 7 at quantity 3, and its cart row id 2 is removed.
            assertEquals(Arrays.asList(7, 3), Arrays.asList(order.lines.get(0).good_id, order.lines.get(0).number));
            assertNull(State.byId(state.carts, 2));
            // The unchecked row stays, with its quantity saved.
            assertEquals(2, State.byId(state.carts, 1).number);
        }
        assertEquals(0, MyApplication.userInfo.getCart_number());
    }

    @Test
    public void settleRefusesAnEmptyCartAndTheServersRefusalsAndTheCartWithoutASessionLogsIn() throws Exception {
        // Search results open the cart without asking for a session.
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class,
                new Intent().putExtra("SEARCH_TYPE", "SEARCH_GOOD")).setup().get();
        search.searchEdit.setText("三脚架");
        search.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, nextStarted()).setup().get();
        results.findViewById(R.id.cart_btn).performClick();
        // A cart built without a session starts the log-in screen once the looper runs.
        Robolectric.buildActivity(ShoppingCartActivity.class, nextStarted()).setup();
        settle();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn("13800138000");
        ShoppingCartActivity cart = openCart();
        ListView list = waitForRows(cart, 3);
        cart.findViewById(R.id.check_all).performClick();
        State state = server.getState();
        synchronized (state) {
            // Setting goods 7 and 4 to status 2 after the list loaded makes the settle answer that
            // nothing can be settled; the cart stays open with its three rows.
            State.byId(state.goods, 7).good_status = 2;
            State.byId(state.goods, 4).good_status = 2;
        }
        cart.findViewById(R.id.btn_submit_shopping_cart).performClick();
        waitForToast("没有可结算的商品");
        assertFalse(cart.isFinishing());
        assertEquals(3, list.getAdapter().getCount());

        // A user with no cart rows; the adapter being set is the sign that the empty answer
        // arrived.
        logIn("13700137000");
        ShoppingCartActivity empty = openCart();
        final ListView none = (ListView) empty.findViewById(R.id.listview);
        waitFor("an empty cart", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return none.getAdapter() != null;
            }
        });
        empty.findViewById(R.id.btn_submit_shopping_cart).performClick();
        // An empty cart is refused at once with a toast.
        assertEquals("没有商品", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Conditions on isShown, which is true only while the view and all of its ancestors are
     * visible and attached.
     */
    static Callable<Boolean> shown(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.isShown();
            }
        };
    }

    static Callable<Boolean> gone(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !view.isShown();
            }
        };
    }
}
