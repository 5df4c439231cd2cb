/*
 * Robolectric tests of the address list, its add and edit screen, and the address block on the pay
 * screen, with the server's State checked after each change. The list is a swipe-menu ListView, so
 * it is read through the helpers from MyCollectionTest, and row unwraps the frame around each row.
 * Tapping a row starts UpdateAddressActivity in update mode. save fills the three fields and
 * presses the save menu item. returnTo waits for the edit screen to finish with RESULT_OK and then
 * hands that same intent back to the list as a result, which is the step that makes the list
 * reload. address reads a record by id under the State lock, so tests can check what the server
 * stored.
 */
package com.telvivo.sztw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivo.sztw.activity.MyAddressActivity;
import com.telvivo.sztw.activity.PayingActivity;
import com.telvivo.sztw.activity.UpdateAddressActivity;
import com.telvivo.sztw.model.SettleResultVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.State;

import static com.telvivo.sztw.MyCollectionTest.confirm;
import static com.telvivo.sztw.MyCollectionTest.pageAfterAnOutage;
import static com.telvivo.sztw.MyCollectionTest.rows;
import static com.telvivo.sztw.MyCollectionTest.swipeDelete;
import static com.telvivo.sztw.ParticipationRecordTest.openFromPersonalCenter;
import static com.telvivo.sztw.ParticipationRecordTest.waitFinishing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 小明's addresses from the personal center and the pay screen, the default marked (J-SHOP-35);
 * adding (J-SHOP-36), editing and setting the default (J-SHOP-37), deleting (J-SHOP-38).
 */
public class MyAddressTest extends AppHarness {

    /**
     * The seeded default address and the second address, as the pay screen shows them.
     */
    private static final String HOME = "广东省深圳市南山区科技园路1号";
    private static final String OFFICE = "广东省深圳市福田区深南大道100号";

    private static MyAddressActivity openList() throws Exception {
        return openFromPersonalCenter("13800138000", R.id.receiving_address, MyAddressActivity.class);
    }

    /** The content of a shown row (inside its swipe-menu frame). */
    private static View row(ListView list, int position) {
        // getChildAt takes a child index, not an adapter position, so the first visible position
        // is subtracted. Child 0 of that frame is the row's own layout.
        return ((ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition())).getChildAt(0);
    }

    /** Taps a row and opens the edit screen it starts; its intent goes to intent[0]. */
    private static UpdateAddressActivity edit(ListView list, int position, Intent[] intent) {
        // The same position is passed as both the item position and the id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        // The started intent is kept for returnTo, and its type extra selects edit mode rather
        // than add mode.
        intent[0] = started(UpdateAddressActivity.class);
        assertEquals("update", intent[0].getStringExtra("type"));
        return Robolectric.buildActivity(UpdateAddressActivity.class, intent[0]).setup().get();
    }

    private static void save(Activity screen, String name, String mobile, String address) {
        ((TextView) screen.findViewById(R.id.name)).setText(name);
        ((TextView) screen.findViewById(R.id.mobile)).setText(mobile);
        ((TextView) screen.findViewById(R.id.address)).setText(address);
        // The fields are set before the save action, because validation reads them when save runs.
        shadowOf(screen).clickMenuItem(R.id.action_save);
    }

    /** Waits until the edit screen closes with RESULT_OK and hands that to the list. */
    private static void returnTo(MyAddressActivity list, Intent intent, Activity edit) throws Exception {
        // The result is delivered by hand: receiveResult passes the original intent and RESULT_OK
        // to the list, standing in for the return from the closed screen.
        waitFinishing(edit);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
    }

    private State.Address address(int id) {
        // Reads under the same lock the server takes. It gives null when no address has the id,
        // which the delete tests rely on.
        synchronized (server.getState()) {
            return State.byId(server.getState().addresses, id);
        }
    }

    @Test
    public void aNewAddressNeedsNamePhoneAndAddressThenListsFirst() throws Exception {
        MyAddressActivity addresses = openList();
        // The seeded user starts with two addresses.
        ListView list = rows(screen(addresses), 2);
        shadowOf(addresses).clickMenuItem(R.id.action_add);
        Intent intent = started(UpdateAddressActivity.class);
        assertEquals("add", intent.getStringExtra("type"));
        UpdateAddressActivity add = Robolectric.buildActivity(UpdateAddressActivity.class, intent).setup().get();
        // In add mode, neither the set-default button nor the delete button is shown.
        assertFalse(add.findViewById(R.id.default_btn).isShown() || add.findViewById(R.id.delete).isShown());
        // Each case gives a name, a mobile, an address and the toast expected. In order, the cases
        // are an empty name, a ten-digit mobile and an empty address.
        String[][] refused = {{"", "13912345678", "北京", "请输入姓名"}, {"小红", "1391234567", "北京", "请输入正确的手机号"},
                {"小红", "13912345678", "", "请输入收货地址"}};
        for (String[] input : refused) {
            save(add, input[0], input[1], input[2]);
            assertEquals(input[3], ShadowToast.getTextOfLatestToast());
        }

        save(add, "小红", "13912345678", "北京市朝阳区建国路88号");
        returnTo(addresses, intent, add);
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
        // The new record gets id 4 and belongs to user 1.
        assertEquals(Arrays.<Object>asList(1, "13912345678"), Arrays.<Object>asList(address(4).user_id, address(4).telephone));
        rows(screen(addresses), 3);
        // The new address is listed first.
        assertEquals(Arrays.asList("小红", "13912345678"), Arrays.asList(texts(list, R.id.name).get(0), texts(list, R.id.mobile).get(0)));
    }

    @Test
    public void anEditAfterPagingReloadsTheFirstPage() throws Exception {
        // Ten more addresses of 小明: twelve, two pages; 地址10 is the newest.
        State state = server.getState();
        // Ten more addresses make twelve, which is two pages of ten. Times are a minute before now
        // plus i ms, so address 10 is the newest and its telephone ends in i - 1 = 9. nextId gives
        // ids 4 to 13, so that address is id 13, as checked after the save.
        synchronized (state) {
            for (int i = 1; i <= 10; i++) {
                State.Address a = new State.Address();
                a.id = State.nextId(state.addresses);
                a.user_id = 1;
                a.username = "地址" + i;
                a.telephone = "1390000000" + (i - 1);
                a.detail = "测试路" + i + "号";
                a.time = state.now() - 60000 + i;
                state.addresses.add(a);
            }
        }
        MyAddressActivity addresses = openList();
        // The second page loads only after one failed attempt. The list then scrolls back to the
        // top, so row 0 is shown before it is tapped.
        ListView list = pageAfterAnOutage(screen(addresses), 12);
        list.setSelection(0);
        settle();
        Intent[] intent = new Intent[1];
        UpdateAddressActivity edit = edit(list, 0, intent);
        View form = screen(edit);
        assertEquals(Arrays.asList("地址10", "13900000009", "测试路10号"),
                Arrays.asList(text(form, R.id.name), text(form, R.id.mobile), text(form, R.id.address)));
        // Only the name and the mobile change.
        save(edit, "地址十", "13900000010", "测试路10号");
        returnTo(addresses, intent[0], edit);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000010", address(13).telephone);
        // After RESULT_OK the list shows ten rows again. It reloads from page one instead of
        // keeping the twelve it had, and the edited record is first.
        assertEquals("地址十", texts(rows(screen(addresses), 10), R.id.name).get(0));
    }

    @Test
    public void aDefaultSetFromThePayScreensAddressListShowsThere() throws Exception {
        // The pay screen of 小明's unpaid order 4, as his orders open it.
        logIn("13800138000");
        // The settle extra the pay screen expects carries order 4's order_id and a price.
        SettleResultVO settle = new SettleResultVO();
        synchronized (server.getState()) {
            settle.setOrderId(State.byId(server.getState().orders, 4).order_id);
            settle.setPrice("3");
        }
        ActivityController<PayingActivity> paying = Robolectric.buildActivity(PayingActivity.class, new Intent().putExtra("settle", settle)).setup();
        final View pay = screen(paying.get());
        // The pay screen fills its address block with the user's default after it opens, so the
        // test polls for it.
        waitFor("the default address", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(pay, R.id.address).equals(HOME);
            }
        });
        assertEquals(Arrays.asList("小明", "13800138000"), Arrays.asList(text(pay, R.id.name), text(pay, R.id.mobile)));

        pay.findViewById(R.id.address_layout).performClick();
        // Tapping the address block starts the address list, and its intent is used to build that
        // list.
        MyAddressActivity addresses = Robolectric.buildActivity(MyAddressActivity.class, started(MyAddressActivity.class)).setup().get();
        final ListView list = rows(screen(addresses), 2);
        Intent[] intent = new Intent[1];
        UpdateAddressActivity edit = edit(list, 0, intent);
        // Setting the default needs no save: the edit screen closes by itself with RESULT_OK.
        edit.findViewById(R.id.default_btn).performClick();
        returnTo(addresses, intent[0], edit);
        waitFor("the new default marked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Row 0 is the office address, id 2, and it alone may carry the default icon now.
                return row(list, 0).findViewById(R.id.default_cion).isShown() && !row(list, 1).findViewById(R.id.default_cion).isShown();
            }
        });
        assertTrue(address(2).is_default);
        // The pay screen is paused and resumed so that it can load the default again.
        paying.pause().resume();
        waitFor("the new default on the pay screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(pay, R.id.address).equals(OFFICE);
            }
        });
        assertEquals("小明（公司）", text(pay, R.id.name));
    }

    @Test
    public void theListMarksTheDefaultAndAddressesAreDeletedFromItAndFromTheEditScreen() throws Exception {
        final MyAddressActivity addresses = openList();
        ListView list = rows(screen(addresses), 2);
        // Row 0 is the newer, non-default address. Row 1 is the default, which also gets the
        // violet background.
        assertEquals(Arrays.asList("小明（公司）", "13800138000", OFFICE, "小明", "13800138000", HOME), Arrays.asList(
                text(row(list, 0), R.id.name), text(row(list, 0), R.id.mobile), text(row(list, 0), R.id.address),
                text(row(list, 1), R.id.name), text(row(list, 1), R.id.mobile), text(row(list, 1), R.id.address)));
        assertFalse(row(list, 0).findViewById(R.id.default_cion).isShown());
        assertTrue(row(list, 1).findViewById(R.id.default_cion).isShown());
        assertEquals(addresses.getResources().getColor(R.color.color_violet), ((ColorDrawable) row(list, 1).getBackground()).getColor());
        // A delete from the list goes through the confirm dialog. Afterwards one row is left and
        // id 2 is gone from the State.
        swipeDelete(list, 0);
        confirm("确定要删除该地址么？");
        rows(screen(addresses), 1);
        assertEquals(Arrays.asList("小明"), texts(list, R.id.name));
        assertNull(address(2));

        Intent[] intent = new Intent[1];
        UpdateAddressActivity edit = edit(list, 0, intent);
        // A delete from the edit screen closes it with RESULT_OK. The list is then empty and shows
        // no_data_layout instead of rows.
        edit.findViewById(R.id.delete).performClick();
        returnTo(addresses, intent[0], edit);
        waitFor("the no-data view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return addresses.findViewById(R.id.no_data_layout).isShown();
            }
        });
        assertNull(address(1));
    }

    @Test
    public void changesToAnAddressTheServerNoLongerHasAreRefused() throws Exception {
        MyAddressActivity addresses = openList();
        ListView list = rows(screen(addresses), 2);
        UpdateAddressActivity edit = edit(list, 0, new Intent[1]);
        // The record being edited is removed on the server only. address(2) takes the same lock
        // again inside this block, which works because Java monitors are reentrant.
        synchronized (server.getState()) {
            server.getState().addresses.remove(address(2));
        }
        // Save, set-default and swipe-delete each get the same not-found toast. ShadowToast.reset
        // between them makes each wait look for a fresh toast.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        waitForToast("地址不存在");
        ShadowToast.reset();
        edit.findViewById(R.id.default_btn).performClick();
        waitForToast("地址不存在");
        // A refused change leaves the edit screen open.
        assertFalse(edit.isFinishing());

        ShadowToast.reset();
        swipeDelete(list, 0);
        confirm("确定要删除该地址么？");
        waitForToast("地址不存在");
        // A refused delete leaves both rows in the list.
        assertEquals(2, list.getCount());
    }
}
