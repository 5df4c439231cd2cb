/*
 * Tests the settings screen reached from the personal center. openSettings builds the personal
 * center through personalCenter, pauses it and keeps its controller in main, then opens settings
 * by tapping its button. Each test runs either logged out or after logIn and checks both the
 * screens and the server state, such as stored feedbacks and token lookups. The log-out test
 * resumes main afterwards, so main is only usable after openSettings.
 */
package com.telvivo.sztw;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.telvivo.sztw.activity.AboutActivity;
import com.telvivo.sztw.activity.AdviceActivity;
import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.activity.PolicyActivity;
import com.telvivo.sztw.activity.SettingsActivity;
import com.telvivo.sztw.datastructs.Constant;
import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.util.OtherUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.State;

import static com.telvivo.sztw.PersonalCenterTest.*;
import static org.junit.Assert.*;

/**
 * Settings from the personal center: the cache, log-out, feedback, about and policy (J-ACC-31 to
 * J-ACC-34, J-CORE-21).
 */
public class SettingsTest extends AppHarness {

    /**
     * Set by openSettings, so the log-out test can resume the same personal center afterwards.
     */
    private ActivityController<MainActivity> main;

    private SettingsActivity openSettings() throws Exception {
        main = personalCenter().pause();
        return open(main.get(), R.id.imgBtn_settings, SettingsActivity.class);
    }

    @Test
    public void loggedOutTheCacheIsClearedThroughItsDialogAndFeedbackAsksToLogIn() throws Exception {
        // Writes a 1024 × 1024-byte zero file into the app's cache path, so the size label reads 1
        // MB, possibly with decimals.
        File cache = new File(Constant.SZTW_CACHE_PATH, "cached.bin");
        cache.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cache);
        out.write(new byte[1024 * 1024]);
        out.close();
        SettingsActivity settings = openSettings();
        assertTrue(text(settings, R.id.cache_size).matches("1(\\.\\d+)?MB"));
        // While logged out, the log-out button is gone.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_logout).getVisibility());

        settings.findViewById(R.id.item_clear_cache).performClick();
        settle();
        // The latest dialog is the clear-cache confirmation; its positive button clears the cache.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要清除缓存吗?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("清除缓存成功", toast());
        assertEquals("0KB", text(settings, R.id.cache_size));
        assertFalse(cache.exists());

        AdviceActivity advice = open(settings, R.id.item_advice, AdviceActivity.class);
        type(advice, R.id.advice, "希望多上新镜头");
        advice.findViewById(R.id.btn).performClick();
        settle();
        // Sending feedback while logged out brings up the log-in prompt, whose action the shared
        // helper taps; no feedback reaches the server.
        tapLogInAction(advice);
        assertTrue(server.getState().feedbacks.isEmpty());
    }

    @Test
    public void logOutDropsTheTokenClearsTheSessionAndOpensTheLogInScreen() throws Exception {
        logIn("13800138000");
        SettingsActivity settings = openSettings();
        String token = OtherUtil.getToken(settings);
        State state = server.getState();
        // Before log-out, the token the app holds maps to user 1 on the server.
        assertEquals(1, state.userByToken(token).id);
        settings.findViewById(R.id.btn_logout).performClick();
        waitFor("the log-out", finishing(settings));
        // The started screen is the log-in screen, given as its name relative to the package.
        assertEquals(".activity.LoginActivity", PersonalCenterTest.started());
        assertNull(state.userByToken(token));
        // Log-out empties the token kept on the device as well as dropping it on the server.
        assertEquals("", OtherUtil.getToken(settings));
        // After a simulated restart, no user info is restored, and resuming the paused personal
        // center shows its logged-out layout.
        restartApp();
        assertNull(MyApplication.userInfo);
        main.resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.unlogin_layout).getVisibility());
    }

    @Test
    public void feedbackUnderTwoCharactersIsRefusedAndSentFeedbackIsStored() throws Exception {
        logIn("13800138000");
        AdviceActivity advice = open(openSettings(), R.id.item_advice, AdviceActivity.class);
        type(advice, R.id.advice, "好");
        // One character typed leaves 249 of the 250 allowed.
        assertEquals("剩余249个字", text(advice, R.id.text_hint));
        advice.findViewById(R.id.btn).performClick();
        // Read at once without waiting: the two-character rule runs before any request.
        assertEquals("意见反馈不能少于2个字哦~", toast());

        type(advice, R.id.advice, "希望多上新镜头");
        advice.findViewById(R.id.btn).performClick();
        waitForToast("我们已收到您的反馈~");
        assertTrue(advice.isFinishing());
        assertEquals(1, server.getState().feedbacks.size());
        State.Feedback stored = server.getState().feedbacks.get(0);
        assertEquals("希望多上新镜头", stored.content);
        // The feedback is stored against user 1, the logged-in user.
        assertEquals(1, stored.user_id);
    }

    @Test
    public void aboutShowsTheAppAndItsVersionAndPolicyItsTerms() throws Exception {
        SettingsActivity settings = openSettings();
        AboutActivity about = open(settings, R.id.item_about, AboutActivity.class);
        assertEquals("关于我们", text(about, R.id.tv_title));
        assertEquals("sztw", text(about, R.id.tv_app_name));
        assertEquals("版本 1.0", text(about, R.id.tv_version));

        // Opened from the same settings screen, which is still there after opening about.
        PolicyActivity policy = open(settings, R.id.item_policy, PolicyActivity.class);
        assertEquals("条款与政策", text(policy, R.id.tv_title));
        assertEquals(policy.getString(R.string.policy_content), text(policy, R.id.tv_policy));
    }
}
