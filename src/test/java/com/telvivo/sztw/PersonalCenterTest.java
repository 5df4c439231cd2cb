/*
 * Tests the main screen's personal center tab when logged in and logged out, and holds static
 * helpers shared with other account screens' tests. personalCenter builds the main activity and
 * switches to the tab; open, started and toast check where a tap leads. restartApp drops the
 * in-memory user so that the session has to come back from the preferences. waitForImage and
 * tapLogInAction wait for a loaded head image and walk through the log-in snackbar.
 */
package com.telvivo.sztw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.datastructs.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal center tab, logged in (after a restart of the app) and logged out (J-ACC-26); the
 * helpers of the account screens' tests.
 */
public class PersonalCenterTest extends AppHarness {

    static ActivityController<MainActivity> personalCenter() throws Exception {
        // setup runs the activity up to resumed, and settle lets the tab switch and its loading
        // finish before the caller looks at any view.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_personal_center).performClick();
        settle();
        return main;
    }

    /** Taps a row of a screen and opens the screen it starts, which must be the given one. */
    static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        // Only the started intent is checked; building the screen from it runs the target as if
        // the app had opened it.
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The short class name of the activity the app started last. */
    static String started() {
        // Relative to the app's package, so names read like ".activity.LoginActivity".
        return nextStarted().getComponent().getShortClassName();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A new process: the session comes back from the preferences alone. */
    static void restartApp() {
        // Clearing the in-memory user before onCreate means the session can only come from what
        // was saved in the preferences.
        MyApplication.userInfo = null;
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Waits until the image view shows a network image of this width. */
    static void waitForImage(final ImageView view, final int width) throws Exception {
        waitFor("an image " + width + " wide", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Until the network image arrives the view can hold some other drawable, so only a
                // bitmap of the given width counts.
                Bitmap shown = view.getDrawable() instanceof BitmapDrawable
                        ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
                return shown != null && shown.getWidth() == width;
            }
        });
    }

    /** Checks the log-in snackbar shows and that its action 去登录 opens the log-in screen. */
    static void tapLogInAction(Activity activity) {
        assertTrue(showsText(screen(activity), "未登录，请先登录"));
        // The snackbar's action button has the design library's id, found from the screen's root.
        TextView action = (TextView) screen(activity).findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("去登录", action.getText().toString());
        action.performClick();
        assertEquals(".activity.LoginActivity", started());
    }

    @Test
    public void afterARestartShowsTheServersProfileAndEveryRowOpensItsScreen() throws Exception {
        logIn("13800138000");
        restartApp();
        MainActivity main = personalCenter().get();
        assertEquals(View.GONE, main.findViewById(R.id.unlogin_layout).getVisibility());
        assertEquals("小明", text(main, R.id.tv_nicName));
        assertEquals("学徒", text(main, R.id.tv_constellation));
        assertEquals("爱摄影，爱生活", text(main, R.id.tv_autograph));
        assertEquals(R.drawable.boy, shadowOf(((ImageView) main.findViewById(R.id.iv_gender)).getDrawable()).getCreatedFromResId());
        // The head portrait is the server's image, 240 pixels wide, not a placeholder.
        waitForImage((ImageView) main.findViewById(R.id.civ_head_portrait), 240);

        // Each row is matched by index with the screen name below, so the two arrays must keep the
        // same length and order.
        int[] rows = {R.id.civ_head_portrait, R.id.participation_record, R.id.sun_record, R.id.tv_sign, R.id.my_order,
                R.id.my_group, R.id.my_dynamics, R.id.my_collection, R.id.my_equipment, R.id.receiving_address,
                R.id.invite_friends, R.id.imgBtn_settings};
        String[] screens = {"MyPersonalProfiles", "ParticipationRecord", "SunOrderRecord", "Sign", "MyOrder",
                "CircleCreatedMy", "Message", "MyCollection", "MyEquipment", "MyAddress", "Share", "Settings"};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(".activity." + screens[i] + "Activity", started());
        }
    }

    @Test
    public void loggedOutARowAsksToLogInAndSettingsStillOpen() throws Exception {
        MainActivity main = personalCenter().get();
        // Logged out, the profile block is hidden, the mirror of the logged-in check on the other
        // layout.
        assertEquals(View.GONE, main.findViewById(R.id.login_layout).getVisibility());
        main.findViewById(R.id.my_order).performClick();
        settle();
        // Logged out, my order starts nothing and shows the log-in snackbar instead.
        assertNull(nextStarted());
        tapLogInAction(main);
        // Settings is the one row that opens even without a session.
        main.findViewById(R.id.imgBtn_settings).performClick();
        assertEquals(".activity.SettingsActivity", started());
    }
}
