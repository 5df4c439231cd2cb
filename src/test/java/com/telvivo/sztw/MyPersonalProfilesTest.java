/*
 * Tests of the profile screen: avatar from the album through cropping, user name, gender wheel,
 * signature, and a lost session. openProfile logs in, opens the personal center, pauses it and
 * opens the profile from its avatar; tests later resume main to check that the personal center
 * shows the change. openForResult only peeks at the started-for-result intent, and returnResult
 * consumes it, so the two are called in that order once per row. Server-side checks read the user
 * through user().
 */
package com.telvivo.sztw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.telvivo.sztw.activity.ForgetPwdActivity;
import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.activity.MyPersonalProfilesActivity;
import com.telvivo.sztw.activity.SelectImgActivity;
import com.telvivo.sztw.activity.SignatureActivity;
import com.telvivo.sztw.activity.UserNameActivity;
import com.telvivo.sztw.datastructs.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.State;

import static com.telvivo.sztw.PersonalCenterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile screen, opened from the personal center: avatar, user name, gender and signature,
 * each saved on the server and shown (J-ACC-27 to J-ACC-30, J-CORE-16, J-CORE-20).
 */
public class MyPersonalProfilesTest extends AppHarness {

    private ActivityController<MainActivity> main;
    private MyPersonalProfilesActivity profile;

    private void openProfile() throws Exception {
        logIn("13800138000");
        // Main is paused here so that resuming it later lets the personal center reload the
        // changed profile.
        main = personalCenter().pause();
        profile = open(main.get(), R.id.civ_head_portrait, MyPersonalProfilesActivity.class);
    }

    private State.User user() {
        return server.getState().userByPhone("13800138000");
    }

    /** Opens the screen a row of the profile starts for a result. */
    private <T extends Activity> T openForResult(int row, Class<T> screen) {
        profile.findViewById(row).performClick();
        // peekNextStartedActivityForResult leaves the entry in place, so that returnResult can
        // take it afterwards.
        return Robolectric.buildActivity(screen, shadowOf(profile).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Hands the result of that screen back to the profile. */
    private void returnResult(Activity screen) {
        // getNextStartedActivityForResult consumes the entry that openForResult only peeked at.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void aNewAvatarFromTheAlbumIsUploadedAndShownHereAndInThePersonalCenter() throws Exception {
        openProfile();
        ShadowActivity shadow = shadowOf(profile);
        profile.findViewById(R.id.user_header).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_photo).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SelectImgActivity.class.getName(), pick.getComponent().getClassName());
        String path = profile.getCacheDir() + "/album/a.jpg";
        // Simulates the album screen's answer with one path in imgPaths; the file is never read
        // because the crop result below is built directly.
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("imgPaths", new ArrayList<String>(Arrays.asList(path))));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The profile follows the pick with a system crop request on the picked file's uri; its
        // result carries a 100 by 100 bitmap in data, which is then uploaded.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("file://" + path, crop.getData().toString());
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitForToast("头像修改成功");
        assertTrue(user().user_pic.startsWith("/uploads/head-1"));
        waitForImage((ImageView) profile.findViewById(R.id.iv_head_portrait), 100);

        // Resuming main must bring the new avatar into the personal center too.
        main.resume();
        waitForImage((ImageView) main.get().findViewById(R.id.civ_head_portrait), 100);
    }

    @Test
    public void aNumericUserNameIsSavedOnTheServerAndKeptAfterARestart() throws Exception {
        openProfile();
        UserNameActivity edit = openForResult(R.id.user_name, UserNameActivity.class);
        assertEquals("小明", text(edit, R.id.et_user_name));
        // A name of only a space is refused with a toast, and the screen stays open.
        type(edit, R.id.et_user_name, " ");
        shadowOf(edit).clickMenuItem(R.id.action_sure);
        assertEquals("用户名不能为空", toast());
        type(edit, R.id.et_user_name, "2024");
        shadowOf(edit).clickMenuItem(R.id.action_sure);
        // The name screen finishes at once; saving to the server happens in the profile after
        // returnResult.
        assertTrue(edit.isFinishing());

        returnResult(edit);
        waitForToast("保存成功");
        assertEquals("2024", text(profile, R.id.name));
        assertEquals("2024", user().username);
        restartApp();
        assertEquals("2024", MyApplication.userInfo.getUsername());
    }

    @Test
    public void theGenderPickedOnTheWheelIsSavedAndShownInThePersonalCenter() throws Exception {
        openProfile();
        assertEquals("男", text(profile, R.id.gender));
        profile.findViewById(R.id.user_gender).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((NumberPicker) wheel.findViewById(R.id.wheel_emotion)).setValue(1);
        wheel.findViewById(R.id.btn_wheel_ok).performClick();
        waitForToast("保存成功");
        assertEquals("女", text(profile, R.id.gender));
        assertEquals(2, user().sex);

        main.resume();
        ImageView gender = (ImageView) main.get().findViewById(R.id.iv_gender);
        // The personal center's gender icon must switch to the drawable for the new value.
        assertEquals(R.drawable.gerenzhongxin_xingbie, shadowOf(gender.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theSignatureIsCheckedSavedShownAndKeptAfterARestart() throws Exception {
        openProfile();
        SignatureActivity edit = openForResult(R.id.user_sign, SignatureActivity.class);
        assertEquals("爱摄影，爱生活", text(edit, R.id.editText));
        // A single character is refused; the counter is checked only after a valid text is typed.
        type(edit, R.id.editText, "拍");
        shadowOf(edit).clickMenuItem(R.id.action_sure);
        assertEquals("签名字符不能少于2个", toast());
        type(edit, R.id.editText, "只拍风景");
        assertEquals("9", text(edit, R.id.hintNum));
        shadowOf(edit).clickMenuItem(R.id.action_sure);
        // The signature screen saves before closing, so the test waits for it to finish, unlike
        // the name screen.
        waitFor("the signature screen to close", finishing(edit));

        returnResult(edit);
        assertEquals("只拍风景", text(profile, R.id.sign));
        assertEquals("只拍风景", user().signature);
        restartApp();
        assertEquals("只拍风景", MyApplication.userInfo.getSignature());
    }

    @Test
    public void theSignatureSavesWithoutTheCachedUserOrAfterLeavingAndALostSessionRefusesIt() throws Exception {
        logIn("13800138000");
        // With the cached user cleared, the screen is built on its own; after the save, userInfo
        // must hold the new signature again.
        MyApplication.userInfo = null;
        SignatureActivity edit = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        type(edit, R.id.editText, "只拍风景");
        shadowOf(edit).clickMenuItem(R.id.action_sure);
        waitFor("the signature screen to close", finishing(edit));
        assertEquals("只拍风景", MyApplication.userInfo.getSignature());

        ActivityController<SignatureActivity> left = Robolectric.buildActivity(SignatureActivity.class).setup();
        type(left.get(), R.id.editText, "拍人像");
        shadowOf(left.get()).clickMenuItem(R.id.action_sure);
        // The screen is destroyed before the answer arrives; the server must still store the
        // signature, and after settle the cache follows it.
        left.pause().stop().destroy();
        waitFor("the new signature on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "拍人像".equals(user().signature);
            }
        });
        settle();
        assertEquals("拍人像", MyApplication.userInfo.getSignature());

        // With the session dropped, the save is refused: the screen stays open, and both the
        // server and the cache keep the previous signature.
        dropSession(server.getState());
        edit = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        type(edit, R.id.editText, "拍风光");
        shadowOf(edit).clickMenuItem(R.id.action_sure);
        waitForToast("登录已失效，请重新登录");
        assertFalse(edit.isFinishing());
        assertEquals("拍人像", user().signature);
        assertEquals("拍人像", MyApplication.userInfo.getSignature());
    }

    @Test
    public void aLostSessionRefusesTheChangesAndTheRowOpensThePasswordReset() throws Exception {
        openProfile();
        dropSession(server.getState());
        // The gender save fails on the lost session with a retry toast, and the label stays
        // unchanged.
        profile.findViewById(R.id.user_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_wheel_ok).performClick();
        waitForToast("请重新保存");
        assertEquals("男", text(profile, R.id.gender));
        // The password row opens the password reset screen.
        open(profile, R.id.user_pwd, ForgetPwdActivity.class);
    }
}
