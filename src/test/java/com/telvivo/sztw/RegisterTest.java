/*
 * Drives the register and password-reset screens against the test server whose state
 * `server.getState()` exposes. Each test opens a screen, taps the code button through tapGetCode,
 * then fills and submits the form through submit. submit picks the fields and the button from the
 * screen's class. Codes come from the server state: either the one the app asked for
 * (getLastSmsCode) or one planted with sendSms, so a test can hand in a right, wrong or aged code.
 * Toasts and waitFor polls check each outcome, and has reads a user under the state's lock so the
 * polling loops see the server's writes.
 */
package com.telvivo.sztw;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import com.telvivo.sztw.activity.ForgetPwdActivity;
import com.telvivo.sztw.activity.LoginActivity;
import com.telvivo.sztw.activity.PolicyActivity;
import com.telvivo.sztw.activity.RegisterActivity;
import com.telvivo.sztw.datastructs.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import standin.State;

import static com.telvivo.sztw.LoginTest.typeAndLogIn;
import static com.telvivo.sztw.PersonalCenterTest.*;
import static org.junit.Assert.*;

/**
 * The two SMS-code screens of the log-in screen: register, and reset the password then log in with
 * the new one; the code, its countdown, the refusals, and the loading dialog after a network error
 * (J-ACC-24, J-ACC-25, J-CORE-13).
 */
public class RegisterTest extends AppHarness {
    private static final String NEW = "13100131000";
    private static final String USER = "13900139000";

    /**
     * Taps 获取验证码 for a phone. A new process has no countdown running, but its flag is static:
     * the countdown of a former test in this JVM is cleared first, as an app restart would.
     */
    private static void tapGetCode(Activity activity, String phone) throws Exception {
        // Reflection reaches the nested MsgHandler by its binary name with `$`. Passing null as
        // the receiver works only because the field is static. Without this reset, a tap in a
        // later test of the same JVM would meet the one-minute refusal.
        Field running = Class.forName("com.telvivo.sztw.util.OtherUtil$MsgHandler").getDeclaredField("mCountdowning");
        running.setAccessible(true);
        running.setBoolean(null, false);
        type(activity, R.id.et_account, phone);
        activity.findViewById(R.id.btn_getVerifiCode).performClick();
    }

    /**
     * Builds and sets up a fresh log-in screen, then hands it to the harness's open with the row
     * to tap and the expected screen class; the result is typed as that screen.
     */
    private static <T extends Activity> T openFromLogIn(int row, Class<T> screen) {
        return open(Robolectric.buildActivity(LoginActivity.class).setup().get(), row, screen);
    }

    /** Fills phone, code and password and taps the register or the reset button. */
    private static void submit(Activity activity, String phone, String code) {
        // Any screen that is not RegisterActivity is treated as the reset screen, so its
        // new-password field and finish button are used. Register always types sztw1234 and reset
        // always types newpass88; these are the passwords has and the log-in steps check later.
        boolean register = activity instanceof RegisterActivity;
        type(activity, R.id.et_account, phone);
        type(activity, R.id.et_verifiCode, code);
        type(activity, register ? R.id.et_pwd : R.id.et_new_pwd, register ? "sztw1234" : "newpass88");
        activity.findViewById(register ? R.id.btn_register : R.id.btn_finish).performClick();
    }

    /**
     * Returns a six-digit code that always differs from the given one: 123456, or 654321 when the
     * real code is 123456.
     */
    private static String wrong(String code) {
        return code.equals("123456") ? "654321" : "123456";
    }

    @Test
    public void registerWithTheSmsCodeAndItsCountdownThenLogIn() throws Exception {
        RegisterActivity activity = openFromLogIn(R.id.tv_register, RegisterActivity.class);
        tapGetCode(activity, NEW);
        final Button button = (Button) activity.findViewById(R.id.btn_getVerifiCode);
        // The button text turns into the countdown only once the request has gone through, so the
        // sent toast is checked after this wait.
        waitFor("the countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.getText().toString().matches("验证码 \\d+ 秒后失效");
            }
        });
        assertEquals("短信已发送", toast());
        // A second tap while the countdown runs is refused with the one-minute toast.
        button.performClick();
        assertEquals("一分钟内已发送过短信", toast());

        // Submits the code the server recorded for this phone from the tap above.
        submit(activity, NEW, server.getState().getLastSmsCode(NEW));
        waitForToast("注册成功");
        assertTrue(activity.isFinishing());
        // Keeps the button text of the finished screen, then logs in and settles twice so a second
        // can pass; the text must be unchanged.
        String shown = text(button);
        logIn(NEW);
        settle();
        settle();
        // The minute runs on, but the closed screen is no longer changed each second.
        assertEquals(shown, text(button));
    }

    @Test
    public void registerRefusesBadInputWrongOrExpiredCodesAndATakenPhone() throws Exception {
        RegisterActivity activity = openFromLogIn(R.id.tv_register, RegisterActivity.class);
        State state = server.getState();
        // A seven-digit number is refused and the toast is read at once, without waiting, so this
        // check happens without the server.
        tapGetCode(activity, "1380013");
        assertEquals("手机号码错误", toast());
        // A phone that already has a user is refused by the server, hence waitForToast.
        tapGetCode(activity, USER);
        waitForToast("手机号已注册");
        // An empty code fails the format check and the toast is read immediately.
        submit(activity, NEW, "");
        assertEquals("验证码格式错误", toast());

        // Plants a code for NEW directly in the server state, so the test knows the right code
        // without a tap.
        String code = state.sendSms(NEW, "10");
        submit(activity, NEW, wrong(code));
        waitForToast("校验失败,验证码错误");
        // Moves the send time back by the validity window plus one second, so the same correct
        // code now counts as expired.
        state.sms(NEW).sent -= State.SMS_VALID_MS + 1000;
        submit(activity, NEW, code);
        waitForToast("验证码过期了");
        // A valid code for an already registered phone still fails registration.
        submit(activity, USER, state.sendSms(USER, "10"));
        waitForToast("手机号码已经注册过");
        // None of the refused attempts created a user for NEW.
        assertNull(state.userByPhone(NEW));
        open(activity, R.id.policy, PolicyActivity.class);
    }

    @Test
    public void aNetworkErrorOnTheSmsRequestClosesTheLoadingDialog() throws Exception {
        RegisterActivity activity = openFromLogIn(R.id.tv_register, RegisterActivity.class);
        // Binding port 0 and closing at once leaves a port number with nothing listening. The
        // HTTPS proxy port property is pointed there so the SMS request ends in a network error.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        tapGetCode(activity, NEW);
        // Runs the pending fragment transaction so the loading dialog can be found by its tag at
        // once.
        activity.getSupportFragmentManager().executePendingTransactions();
        final DialogFragment loading = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("loading");
        assertTrue(loading.getDialog().isShowing());
        // Polls until the fragment is removed, that is, until the error path has dismissed it,
        // before the toast is read.
        waitFor("the loading dialog to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isAdded();
            }
        });
        assertEquals("网络连接失败，请检查网络", toast());
    }

    @Test
    public void leavingBeforeTheRegisterOrResetAnswers() throws Exception {
        State state = server.getState();
        // Screens are built directly rather than from the log-in screen so their controllers are
        // at hand to destroy.
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
        submit(register.get(), NEW, state.sendSms(NEW, "10"));
        // The server has handled each request; its answer reaches the screen only when the looper runs.
        for (int i = 0; i < 1000 && !has(state, NEW, "sztw1234"); i++) {
            Thread.sleep(10);
        }
        // Destroys the screen while its answer is still queued; the settle below delivers both
        // queued answers to destroyed screens, and the test must still pass.
        register.pause().stop().destroy();
        ActivityController<ForgetPwdActivity> reset = Robolectric.buildActivity(ForgetPwdActivity.class).setup();
        submit(reset.get(), USER, state.sendSms(USER, "20"));
        for (int i = 0; i < 1000 && !has(state, USER, "newpass88"); i++) {
            Thread.sleep(10);
        }
        reset.pause().stop().destroy();
        settle();
        assertTrue(has(state, NEW, "sztw1234") && has(state, USER, "newpass88"));
    }

    /** Whether the server holds a user of this phone with this password. */
    private static boolean has(State state, String phone, String password) {
        // Locks the state because the server writes it while this test polls from its own thread.
        synchronized (state) {
            State.User user = state.userByPhone(phone);
            return user != null && password.equals(user.password);
        }
    }

    @Test
    public void resetWithTheSmsCodeThenLogInWithTheNewPassword() throws Exception {
        ForgetPwdActivity activity = openFromLogIn(R.id.tv_forgetPwd, ForgetPwdActivity.class);
        tapGetCode(activity, USER);
        waitForToast("短信已发送");
        submit(activity, USER, server.getState().getLastSmsCode(USER));
        waitForToast("密码重置成功");
        assertTrue(activity.isFinishing());

        // The old password must now be refused.
        typeAndLogIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), USER, "sztw1234");
        waitForToast("密码不正确");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogIn(again, USER, "newpass88");
        // finishing(again) is the condition that the log-in screen closes, meaning the log-in went
        // through.
        waitFor("the log-in with the new password", finishing(again));
        assertEquals("阿花", MyApplication.userInfo.getUsername());
    }

    @Test
    public void resetRefusesAnUnknownPhoneAMissingOrWrongCode() throws Exception {
        ForgetPwdActivity activity = openFromLogIn(R.id.tv_forgetPwd, ForgetPwdActivity.class);
        State state = server.getState();
        tapGetCode(activity, NEW);
        waitForToast("手机号未注册");
        // No code has been sent to USER yet, because the earlier tap was for the unregistered NEW,
        // so the server answers that none was sent.
        submit(activity, USER, "123456");
        waitForToast("没有对该手机号发送过验证码");
        String code = state.sendSms(USER, "20");
        // A code now exists for USER, so a different one is reported as wrong.
        submit(activity, USER, wrong(code));
        waitForToast("验证码有误");
        // USER's code offered for NEW: the unknown phone is what gets refused.
        submit(activity, NEW, code);
        waitForToast("手机号未注册");
        // No refused attempt changed USER's password.
        assertEquals("sztw1234", state.userByPhone(USER).password);
    }
}
