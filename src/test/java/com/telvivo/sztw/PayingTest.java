/*
 * Tests paying for an unpaid order from the my-orders list, once with Alipay and once with WeChat.
 * The pay task's and WeChat API's static payers decide what each provider answers, and the order
 * state the server holds is checked afterwards. pay() taps a row's pay button and builds the
 * paying screen from the intent that tap started. waitForAddress waits for the default address,
 * which has to show before paying can succeed. The @After method puts the static payers and
 * WeChat's installed API value back as they were, so no test's answers carry into the next.
 */
package com.telvivo.sztw;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.telvivo.sztw.activity.MyAddressActivity;
import com.telvivo.sztw.activity.MyOrderActivity;
import com.telvivo.sztw.activity.PayingActivity;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.fragment.NonPaymentFragment;
import com.telvivo.sztw.fragment.PaidFragment;
import com.telvivo.sztw.util.PreferencesUtils;
import com.telvivo.sztw.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.StandInWXAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.State;

import static com.telvivo.sztw.MyOrderTest.*;
import static com.telvivo.sztw.ShoppingCartTest.*;
import static org.junit.Assert.*;

/**
 * Paying an order from its row in my orders, with Alipay and WeChat: the stand-ins answer unpaid
 * unless the test pays (J-SHOP-20, J-SHOP-22, J-CORE-10, J-CORE-11); no method, no address, an
 * old WeChat, a failed or cancelled request, a lost session.
 */
public class PayingTest extends AppHarness {

    /**
     * Saved when the test instance is built, so the teardown can undo the old-WeChat case, which
     * lowers this shared static value.
     */
    private final int wechatApi = StandInWXAPI.installedApi;
    private MyOrderActivity orders;

    @After
    public void unpaidAgain() {
        // Null payers make both providers answer unpaid again for the next test.
        PayTask.payer = null;
        StandInWXAPI.payer = null;
        StandInWXAPI.installedApi = wechatApi;
        destroyBuilt();
    }

    /** Opens my orders and taps 立即支付 on the unpaid row. */
    private ActivityController<PayingActivity> pay(int row) throws Exception {
        // The row index counts within the unpaid tab's list, so the same index can point at a
        // different order once an earlier order has been paid and has left the list.
        row((RecyclerView) page(orders, NonPaymentFragment.class).findViewById(R.id.recyclerView), row)
                .findViewById(R.id.btn_pay).performClick();
        // The tap only records an intent; building the activity from that intent and adding it to
        // BUILT is what puts the paying screen on and gets it torn down later.
        Intent intent = nextStarted();
        assertEquals(PayingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PayingActivity> paying = Robolectric.buildActivity(PayingActivity.class, intent).setup();
        BUILT.add(paying);
        return paying;
    }

    private static void waitForAddress(PayingActivity pay) throws Exception {
        // The address block appears only after the server's default address has loaded; until then
        // paying stops with the choose-an-address toast.
        waitFor("the default address", shown(pay.findViewById(R.id.address_main)));
        assertEquals("小明", text(pay, R.id.name));
    }

    private int status(int order) {
        // The server thread changes orders while the app pays, so reads take the state's own lock,
        // as the tests do when they edit it.
        synchronized (server.getState()) {
            return State.byId(server.getState().orders, order).status;
        }
    }

    private static Callable<Boolean> noProgress(final PayingActivity pay) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen shows its progress as a fragment tagged "loading", so no such
                // fragment means the request has ended one way or another.
                return pay.getSupportFragmentManager().findFragmentByTag("loading") == null;
            }
        };
    }

    @Test
    public void bothStandInsGetTheServersPayDataAndTheirUnpaidAnswersLeaveTheOrderUnpaid() throws Exception {
        logIn("13800138000");
        orders = openOrders();
        // One-element arrays let the anonymous payers hand back what they received, because they
        // can only capture final locals.
        final String[] given = new String[1];
        PayTask.payer = new PayTask.Payer() {
            @Override
            public boolean pay(String orderInfo) {
                given[0] = orderInfo;
                // Returning false is the unpaid answer, which the app reports as a failed payment.
                return false;
            }
        };
        final PayReq[] sent = new PayReq[1];
        StandInWXAPI.payer = new StandInWXAPI.Payer() {
            @Override
            public boolean pay(PayReq req) {
                sent[0] = req;
                return false;
            }
        };
        PayingActivity pay = pay(1).get();
        // Row 1 pays order 3, whose amount is 7, so the Alipay data below carries total_fee 7.00.
        assertEquals("￥7", text(pay, R.id.extra_money));
        waitForAddress(pay);
        assertEquals("13800138000", text(pay, R.id.mobile));
        assertEquals("广东省深圳市南山区科技园路1号", text(pay, R.id.address));
        pay.findViewById(R.id.rl_pay_alipay).performClick();
        assertTrue(((CheckBox) pay.findViewById(R.id.checkbox2)).isChecked());
        pay.findViewById(R.id.btn).performClick();
        waitForToast("支付失败");
        String order = orderId(server.getState(), 3);
        // The server builds the order string, so the order number it sends must reach the pay task
        // unchanged.
        assertTrue(given[0].contains("out_trade_no=\"" + order + "\"&subject="));
        assertTrue(given[0].contains("total_fee=\"7.00\""));
        // Asking for pay data records the chosen method on the server even though nothing is paid.
        assertEquals("alipay", State.byId(server.getState().orders, 3).pay_method);

        pay.findViewById(R.id.rl_pay_wxpay).performClick();
        // The two methods share one choice: picking WeChat clears the Alipay check box.
        assertFalse(((CheckBox) pay.findViewById(R.id.checkbox2)).isChecked());
        pay.findViewById(R.id.btn).performClick();
        waitForToast("正常调起支付");
        PayReq req = sent[0];
        // The prepay id is "wx", then the order number, then "7"; the second test takes the order
        // number back out of it.
        assertEquals(Arrays.asList("WECHAT_APP_ID", "1900000000", "wx" + order + "7", "Sign=WXPay", "data"),
                Arrays.asList(req.appId, req.partnerId, req.prepayId, req.packageValue, req.extData));
        // Only the shape is checked: 16 lowercase hex digits of nonce, a 10-digit timestamp and 32
        // uppercase hex digits of signature.
        assertTrue(req.nonceStr.matches("[0-9a-f]{16}") && req.timeStamp.matches("\\d{10}") && req.sign.matches("[0-9A-F]{32}"));
        // The WeChat API reports its answer by starting the app's WeChat pay entry screen, which
        // toasts the result and closes itself.
        Intent result = nextStarted();
        assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        settle();
        // After a failed WeChat payment the paying screen stays open, so the user can try again.
        assertFalse(pay.isFinishing());
        assertEquals(1, status(3));
        assertEquals("wechat", State.byId(server.getState().orders, 3).pay_method);
        // The order is still unpaid, so the unpaid tab keeps both of its rows.
        assertEquals(2, rows(orders, NonPaymentFragment.class, 2).getAdapter().getItemCount());
    }

    @Test
    public void paidWithAlipayOrThroughWeChatsEntryScreenPayingClosesAndTheOrderMovesToThePaidTab() throws Exception {
        final State state = server.getState();
        // Together with the seeded orders, the paid tab starts with two rows and the unpaid tab
        // with three.
        addOrders(state, 1, 1, 1);
        logIn("13800138000");
        orders = openOrders();
        rows(orders, PaidFragment.class, 2);
        // The provider tells the server of the payment before the app hears of it.
        PayTask.payer = new PayTask.Payer() {
            @Override
            public boolean pay(String orderInfo) {
                // The order number is pulled out of out_trade_no, and markPaid's result becomes
                // the provider's answer, so the answer is true only when the server really marked
                // the order paid.
                return state.markPaid(orderInfo.replaceAll(".*out_trade_no=\"(\\d+)\".*", "$1"));
            }
        };
        StandInWXAPI.payer = new StandInWXAPI.Payer() {
            @Override
            public boolean pay(PayReq req) {
                // The first 14 digits after "wx" are the order number; the trailing digits after
                // it are dropped.
                return state.markPaid(req.prepayId.replaceAll("wx(\\d{14})\\d+", "$1"));
            }
        };
        ActivityController<PayingActivity> paying = pay(1);
        PayingActivity pay = paying.get();
        waitForAddress(pay);
        pay.findViewById(R.id.rl_pay_alipay).performClick();
        pay.findViewById(R.id.btn).performClick();
        waitForToast("支付成功");
        assertTrue(pay.isFinishing());
        // Status 2 is paid, where the first test leaves order 3 at status 1.
        assertEquals(2, status(3));
        assertEquals("[订单号：" + orderId(state, 3) + "]", all(row(rows(orders, PaidFragment.class, 3), 0), R.id.order_number));
        rows(orders, NonPaymentFragment.class, 2);
        // Taken out of BUILT because it is destroyed by hand here, before a second paying screen
        // is opened.
        BUILT.remove(paying);
        paying.pause().stop().destroy();

        // With order 3 gone from the unpaid tab, row 1 is now order 5.
        pay = pay(1).get();
        waitForAddress(pay);
        pay.findViewById(R.id.rl_pay_wxpay).performClick();
        pay.findViewById(R.id.btn).performClick();
        waitForToast("正常调起支付");
        // Delivering WeChat's answer is enough: the entry screen toasts success and the paying
        // screen finishes.
        Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted()).setup();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertEquals(2, status(5));
        // What remains: order 4 alone unpaid, and four paid rows.
        assertEquals("[订单号：" + orderId(state, 4) + "]", all(rows(orders, NonPaymentFragment.class, 1), R.id.order_number));
        rows(orders, PaidFragment.class, 4);
    }

    @Test
    public void noMethodNoAddressAnOldWeChatAFailedOrCancelledRequestAndALostSessionAreHandled() throws Exception {
        State state = server.getState();
        logIn("13800138000");
        // With no default address the paying screen offers to add one, which checks that an
        // address is asked for before payment starts.
        synchronized (state) {
            for (State.Address a : state.addresses) {
                a.is_default = false;
            }
        }
        orders = openOrders();
        ActivityController<PayingActivity> paying = pay(1);
        PayingActivity pay = paying.get();
        settle();
        assertTrue(pay.findViewById(R.id.add_address).isShown());
        // The checks run in order: first the payment method, then the address.
        pay.findViewById(R.id.btn).performClick();
        assertEquals("请选择您的支付方式", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.rl_pay_alipay).performClick();
        pay.findViewById(R.id.btn).performClick();
        assertEquals("请选择送货地址", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.address_layout).performClick();
        assertEquals(MyAddressActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Back from the address screen with a default address chosen there.
        synchronized (state) {
            State.byId(state.addresses, 2).is_default = true;
        }
        // Pausing and resuming makes the screen load the address again, the way it does on coming
        // back from the address screen.
        paying.pause().resume();
        waitFor("the chosen address", shown(pay.findViewById(R.id.address_main)));
        assertEquals("广东省深圳市福田区深南大道100号", text(pay, R.id.address));

        // With this installed API value the app shows its WeChat-too-old toast and starts nothing.
        StandInWXAPI.installedApi = 570425344;
        pay.findViewById(R.id.rl_pay_wxpay).performClick();
        pay.findViewById(R.id.btn).performClick();
        waitForToast("您的微信版本过低【不支持支付】，请升级");
        assertNull(nextStarted());

        // No network: the progress goes.
        ServerSocket silent = new ServerSocket(0);
        silent.close();
        System.setProperty("https.proxyPort", String.valueOf(silent.getLocalPort()));
        paying.pause().resume();
        waitFor("the progress to go", noProgress(pay));
        // So does the progress of a failed WeChat or Alipay order request.
        pay.findViewById(R.id.btn).performClick();
        waitFor("the progress to go", noProgress(pay));
        pay.findViewById(R.id.rl_pay_alipay).performClick();
        pay.findViewById(R.id.btn).performClick();
        waitFor("the progress to go", noProgress(pay));

        // A request that gets no answer is cancelled with its progress.
        silent = new ServerSocket(0);
        System.setProperty("https.proxyPort", String.valueOf(silent.getLocalPort()));
        pay.findViewById(R.id.rl_pay_alipay).performClick();
        pay.findViewById(R.id.btn).performClick();
        settle();
        ((DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("loading")).getDialog().cancel();
        settle();
        final boolean[] cancelled = new boolean[1];
        // The filter always returns false, so it cancels nothing itself; it only visits the queued
        // requests to find the Alipay one already marked cancelled.
        MyApplication.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                cancelled[0] |= request.getUrl().contains("/user/alipayPay?") && request.isCanceled();
                return false;
            }
        });
        silent.close();
        assertTrue(cancelled[0]);

        // The server is reachable again, so only the empty token below makes the request fail.
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        PreferencesUtils.putString(pay, PreferencesUtils.KEY_TOKEN, "");
        paying.pause().resume();
        waitFor("the progress to go", noProgress(pay));
        // Losing the session clears the progress but leaves the paying screen open.
        assertFalse(pay.isFinishing());
    }
}
