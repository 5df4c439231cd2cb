/*
 * Exercises the log-in screen: password log-in from the personal center, the log-in prompt reached
 * from the mall's cart button, refusals from the server and from the device, and the third-party
 * buttons. Tests open LoginActivity through another screen's click or build it directly. They read
 * the outcome from MyApplication.userInfo, the server's user list and toasts.
 */
package com.telvivo.sztw;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ScrollView;

import com.telvivo.sztw.activity.LoginActivity;
import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.activity.MallActivity;
import com.telvivo.sztw.datastructs.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.State;

import static com.telvivo.sztw.PersonalCenterTest.*;
import static org.junit.Assert.*;

/**
 * The log-in screen: by phone and password from the personal center, with its loading dialog, its
 * refusals, from a fragment's log-in snackbar, and the third-party log-in (J-ACC-22, J-ACC-23,
 * J-CORE-6, J-CORE-9).
 */
public class LoginTest extends AppHarness {

    /**
     * Fills both fields and presses log-in; callers then wait for a toast or for the screen to
     * finish.
     */
    static void typeAndLogIn(LoginActivity login, String phone, String password) {
        type(login, R.id.et_account, phone);
        type(login, R.id.et_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void logInFromThePersonalCenterWhileTheLoadingDialogShows() throws Exception {
        // Three lines of signature make the page taller once logged in.
        server.getState().userByPhone("13800138000").signature = "爱摄影\n爱生活\n爱旅行";
        // Paused, as it is once the log-in screen covers it; resuming it later makes it show the
        // new user.
        ActivityController<MainActivity> main = personalCenter().pause();
        final LoginActivity login = open(main.get(), R.id.unlogin_layout, LoginActivity.class);
        typeAndLogIn(login, "13800138000", "sztw1234");
        // Commits the dialog's fragment now, so it can be found by its tag right away.
        login.getSupportFragmentManager().executePendingTransactions();
        final DialogFragment loading = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("loading");
        assertTrue(loading.getDialog().isShowing());
        waitFor("the log-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once the screen is closing and its loading dialog has been removed.
                return login.isFinishing() && !loading.isAdded();
            }
        });

        main.resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.login_layout).getVisibility());
        assertEquals("小明", text(main.get(), R.id.tv_nicName));
        settle();
        ((ScrollView) main.get().findViewById(R.id.myScrollView)).scrollTo(0, 10000);
        // The longer page is scrolled far past its end, where the toolbar must be fully opaque.
        assertEquals(1f, main.get().findViewById(R.id.toolbar_pc).getAlpha(), 0f);
    }

    @Test
    public void theLogInSnackbarOfAFragmentOpensTheLogInScreen() throws Exception {
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the home tiles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.layout_dis_1) != null;
            }
        });
        MallActivity mall = open(home, R.id.layout_dis_1, MallActivity.class);
        // The cart tap is made while logged out, which brings up the log-in snackbar.
        mall.findViewById(R.id.cart_btn).performClick();
        settle();
        tapLogInAction(mall);
    }

    @Test
    public void wrongPasswordUnknownPhoneAndMalformedInputEachShowTheirMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogIn(login, "13800138000", "wrong123");
        // Server refusals come back asynchronously, so these wait for the toast.
        waitForToast("密码不正确");
        typeAndLogIn(login, "13100131000", "sztw1234");
        waitForToast("用户不存在");

        int sent = server.getRequestCount();
        // A malformed phone or password is refused on the device: the toast is there at once and
        // the request count does not change.
        typeAndLogIn(login, "12345", "sztw1234");
        assertEquals("手机号码不正确", toast());
        typeAndLogIn(login, "13800138000", "12");
        assertEquals("密码格式不正确", toast());
        settle();
        assertEquals(sent, server.getRequestCount());
        // No refusal leaves anyone logged in.
        assertNull(MyApplication.userInfo);
    }

    @Test
    public void thirdPartyLogInCreatesTheUserOnceAndThenFindsIt() throws Exception {
        State state = server.getState();
        int users = state.users.size();
        // The first pass creates the user; the second, with the same button, must find it, so the
        // list grows by one only.
        for (int time = 0; time < 2; time++) {
            // Clears the session so the second pass really logs in again.
            MyApplication.userInfo = null;
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.qq).performClick();
            waitFor("the third-party log-in", finishing(login));
            assertEquals(users + 1, state.users.size());
            State.User created = state.users.get(users);
            assertTrue(created.third.startsWith("1:qq_") && created.username.startsWith("QQ用户"));
            assertEquals(created.id, MyApplication.userInfo.getId());
        }
        int[] others = {R.id.wx, R.id.sina};
        for (int i = 0; i < others.length; i++) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(others[i]).performClick();
            waitFor("the third-party log-in", finishing(login));
            // The next two buttons each add a new user, whose third value starts with 2 and then
            // 3.
            assertEquals(2 + i, Integer.parseInt(state.users.get(users + 1 + i).third.split(":")[0]));
        }
    }
}
